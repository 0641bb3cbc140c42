/*
 * Forwards each VoiceMatchUtils call unchanged to a VoiceMatchUtilsImpl built in the constructor
 * with the same context and listener, so callers depend only on the interface.
 */
package fm.taolue.letu.voicematcher;

import android.content.Context;

/**
 * 代理类
 * 
 */
public class VoiceMatchUtilsProxy implements VoiceMatchUtils {
	private VoiceMatchUtils voiceMatchUtils;

	public VoiceMatchUtilsProxy(Context context, VoiceMatchListener listener) {
		voiceMatchUtils = new VoiceMatchUtilsImpl(context, listener);
	}

	@Override
	public void voiceMatch(String code) {
		voiceMatchUtils.voiceMatch(code);
	}

	@Override
	public void getRadioActivityAllList() {
		voiceMatchUtils.getRadioActivityAllList();
	}
}
