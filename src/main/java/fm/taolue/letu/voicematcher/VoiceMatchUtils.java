/*
 * Entry points for voice matching; results go to the listener supplied when the instance was
 * created.
 */
package fm.taolue.letu.voicematcher;

/**
 * 对外公开的方法
 * 
 */
public interface VoiceMatchUtils {
	void voiceMatch(String code);

	void getRadioActivityAllList();
}
