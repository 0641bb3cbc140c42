/*
 * Serializable holder for one recommended article: numeric id, title, summary, image addresses and
 * last-update text, with setters and getters only.
 */
package fm.taolue.letu.object;

import java.io.Serializable;
import java.util.List;

/**
 * 推荐文章，随 ArticalData 写入缓存，所以必须可序列化
 * 
 */
public class ArticialObject implements Serializable {
	/**
	 * Changing this makes article lists cached earlier unreadable.
	 */
	private static final long serialVersionUID = 4187592035260481734L;
	/** 文章ID */
	private int id;
	/** 标题 */
	private String title;
	/** 摘要 */
	private String description;
	/** 图片地址 */
	private List<String> photoUrls;
	/** 最后更新时间 */
	private String lastUpdate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getPhotoUrls() {
		return photoUrls;
	}

	/**
	 * The list is stored by reference, and it must be of a serializable list type for the cache
	 * write to succeed.
	 */
	public void setPhotoUrls(List<String> photoUrls) {
		this.photoUrls = photoUrls;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	/**
	 * Kept as the string received; no date parsing happens here.
	 */
	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
}
