/*
 * Returns a new VoiceMatchUtilsProxy, wrapping a new VoiceMatchUtilsImpl, on every call, so no
 * instance is shared between callers.
 */
package fm.taolue.letu.voicematcher;

import android.content.Context;

/**
 * 获取VoiceMatchUtils对象
 *
 */
public class VoiceMatchUtilsFactory {
	public static VoiceMatchUtils getVoiceMatchUtilsInstance(Context context, VoiceMatchListener listener) {
		return new VoiceMatchUtilsProxy(context, listener);
	}
}
