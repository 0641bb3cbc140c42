/*
 * Adds the answer text of an open question to the fields inherited from VoiceRecognition.
 */
package fm.taolue.letu.object;

/**
 * 开放问答识别
 * 
 */
public class OpenQARecognition extends VoiceRecognition {
	/** 回答内容 */
	private String answerText;

	public String getAnswerText() {
		return answerText;
	}

	public void setAnswerText(String answerText) {
		this.answerText = answerText;
	}
}
