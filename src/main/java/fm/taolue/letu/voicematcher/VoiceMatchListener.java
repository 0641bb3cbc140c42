/*
 * Receives request outcomes from VoiceMatchUtilsImpl: the RecognizeRadio overload answers
 * voiceMatch, and the list overload answers getRadioActivityAllList.
 */
package fm.taolue.letu.voicematcher;

import java.util.List;

/**
 * 对外公开的回调方法
 * 
 */
public interface VoiceMatchListener {
	void onStart();
	void onFinish();
	void onFailure(String msg);

	void onMatchSuccess(RecognizeRadio radio);
	void onMatchSuccess(List<RadioActivity> activities);
}
