/*
 * Base result of voice recognition: the recognized text plus the service it was routed to;
 * subclasses such as WeatherRecognition add that service's answer.
 */
package fm.taolue.letu.object;

/**
 * 语音识别结果的基类，保存识别出的文字和所属服务
 * 
 */
public class VoiceRecognition {
	/**
	 * 识别结果所属的服务
	 */
	public enum Service {
		/** 聊天 */
		CHAT,
		/** 天气 */
		WEATHER,
		/** 股票 */
		STOCK,
		/** 音乐 */
		MUSIC,
		/** 乐途 */
		LETU,
		/** 开放问答 */
		OPENQA
	}

	/** 识别出的文字 */
	private String text;
	/** 所属服务 */
	private Service service;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Null until setService is called; there is no default service.
	 */
	public Service getService() {
		return service;
	}

	public void setService(Service service) {
		this.service = service;
	}
}
