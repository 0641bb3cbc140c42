/*
 * A voice recognition result for the weather service that adds the answer text.
 */
package fm.taolue.letu.object;

/**
 * 天气识别
 * 
 */
public class WeatherRecognition extends VoiceRecognition {
	/** 回答内容 */
	private String answerText;

	public String getAnswerText() {
		return answerText;
	}

	public void setAnswerText(String answerText) {
		this.answerText = answerText;
	}
}
