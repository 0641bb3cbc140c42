/*
 * VoiceRecognition subtype for stock queries, holding the spoken answer text and the address of a
 * line chart image.
 */
package fm.taolue.letu.object;

/**
 * 股票识别
 * 
 */
public class StockRecognition extends VoiceRecognition {
	/** 回答内容 */
	private String answerText;
	/** 线形图地址 */
	private String chartImgUrl;

	/**
	 * Both fields are plain strings with no checks and stay null until they are set.
	 */
	public String getAnswerText() {
		return answerText;
	}

	public void setAnswerText(String answerText) {
		this.answerText = answerText;
	}

	public String getChartImgUrl() {
		return chartImgUrl;
	}

	public void setChartImgUrl(String chartImgUrl) {
		this.chartImgUrl = chartImgUrl;
	}

}
