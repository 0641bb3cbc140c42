/*
 * Adds the dialog answer text to the VoiceRecognition fields; the text is stored unchanged and may
 * be null.
 */
package fm.taolue.letu.object;

/**
 * 对话识别，服务由返回的 code 决定
 * 
 */
public class DialogRecognition extends VoiceRecognition {
	/** 回答内容 */
	private String answerText;

	public String getAnswerText() {
		return answerText;
	}

	public void setAnswerText(String answerText) {
		this.answerText = answerText;
	}
}
