/*
 * Plain holder for one music-type card. It is set field by field and read when the card is shown
 * or when its playlist is fetched by id.
 */
package fm.taolue.letu.drivingmode;

import java.io.Serializable;

/**
 * 驾驶模式的一个音乐类型（播放列表卡片），随 DrivingMusicTypeData 写入缓存，所以必须可序列化
 * 
 */
public class DrivingMusicType implements Serializable {

	/**
	 * Left at 1; cached data written with this value reads back only as long as the value stays
	 * the same.
	 */
	private static final long serialVersionUID = 1L;
	/** 类型ID，用于获取该类型的播放列表 */
	private String id;
	/** 类型名称 */
	private String title;
	/** 封面图片地址 */
	private String thumb;
	/** 音频地址 */
	private String audioUrl;
	/** 时长，可能没有 */
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	/**
	 * May return null, since the field is optional.
	 */
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
