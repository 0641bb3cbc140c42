/*
 * Adds the answer text, holding the recognized category, to the fields inherited from
 * VoiceRecognition.
 */
package fm.taolue.letu.object;

/**
 * 乐途识别，回答内容为识别出的分类
 * 
 */
public class LetuRecognition extends VoiceRecognition {
	/** 回答内容 */
	private String answerText;

	public String getAnswerText() {
		return answerText;
	}

	public void setAnswerText(String answerText) {
		this.answerText = answerText;
	}
}
