/*
 * Singleton wrapping at most one MediaPlayer at a time. playVoice always stops and releases the
 * previous player first. Every way playback ends (end of file, player error, exception while
 * preparing, null path) runs stop and then the one registered completion listener. A direct call
 * to stop() releases the player without notifying the listener. setOnVoicePlayCompletionListener
 * replaces the listener rather than adding one.
 */
package fm.taolue.letu.im.common.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * 播放聊天中的语音消息：一次只放一条。
 */
public class MediaPlayTools {

	private static final String TAG = "MediaPlayTools";

	public interface OnVoicePlayCompletionListener {
		/** The voice played to its end, or could not be played. */
		void OnVoicePlayCompletion();
	}

	private static MediaPlayTools sInstance;

	/**
	 * Null whenever nothing is loaded; stop clears it before releasing.
	 */
	private MediaPlayer mediaPlayer;
	private OnVoicePlayCompletionListener completionListener;

	private MediaPlayTools() {
	}

	public static synchronized MediaPlayTools getInstance() {
		if (sInstance == null) {
			sInstance = new MediaPlayTools();
		}
		return sInstance;
	}

	public void setOnVoicePlayCompletionListener(OnVoicePlayCompletionListener listener) {
		this.completionListener = listener;
	}

	public boolean isPlaying() {
		try {
			// isPlaying can throw IllegalStateException for a player in an invalid state, which is
			// reported as not playing.
			return mediaPlayer != null && mediaPlayer.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	/**
	 * 播放语音文件，先停下正在放的。
	 *
	 * @param isEarpiece 从听筒放（否则从扬声器）
	 */
	public void playVoice(String path, boolean isEarpiece) {
		stop();
		if (path == null) {
			notifyCompletion();
			return;
		}
		MediaPlayer player = new MediaPlayer();
		mediaPlayer = player;
		try {
			// The stream type has to be chosen before prepare. STREAM_VOICE_CALL is the phone-call
			// stream, STREAM_MUSIC the ordinary media stream.
			player.setAudioStreamType(isEarpiece ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
			player.setDataSource(path);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
					notifyCompletion();
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stop();
					notifyCompletion();
					return true;
				}
			});
			// prepare is synchronous and blocks the calling thread until the file is ready; any
			// failure here lands in the catch below.
			player.prepare();
			player.start();
		} catch (Exception e) {
			Log.w(TAG, "cannot play " + path + ": " + e);
			stop();
			notifyCompletion();
		}
	}

	/**
	 * 停止播放（没有在放时什么也不做）。
	 */
	public void stop() {
		// Taking the field and nulling it before releasing means a second call, for example from a
		// completion callback after stop, finds null and releases nothing twice.
		MediaPlayer player = mediaPlayer;
		mediaPlayer = null;
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				// not started yet
			}
			// Release always runs, even when stop threw, so the native player is freed.
			player.release();
		}
	}

	private void notifyCompletion() {
		if (completionListener != null) {
			completionListener.OnVoicePlayCompletion();
		}
	}
}
