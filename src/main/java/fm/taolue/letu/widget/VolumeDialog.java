package fm.taolue.letu.widget;

import android.content.Context;

/**
 * 录音音量提示框: shown while a voice comment is recorded, with the volume (0-100) on its bar. It
 * is a VoiceDialog whose line reads as a recording hint.
 */
public class VolumeDialog extends VoiceDialog {

	public VolumeDialog(Context context, int theme) {
		super(context, theme);
		setStatus("正在录音，松开手指结束");
	}
}
