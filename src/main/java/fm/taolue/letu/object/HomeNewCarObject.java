/*
 * Describes one car article on the home page as plain strings exactly as the server reply gives
 * them.
 */
package fm.taolue.letu.object;

import java.io.Serializable;

/**
 * 首页最新车型及汽车养护文章，随 NewHomeData 写入缓存，所以必须可序列化
 * 
 */
public class HomeNewCarObject implements Serializable {
	/**
	 * Changing this makes home data cached earlier unreadable.
	 */
	private static final long serialVersionUID = 2694301857416683219L;
	/** 文章ID，数字字符串 */
	private String id;
	/** 标题 */
	private String title;
	/** 描述 */
	private String desc;
	/** 标签 */
	private String tag;
	/** 标签链接 */
	private String tagurl;
	/** 最后更新时间，秒 */
	private String lastUpdate;
	/** 缩略图地址 */
	private String thumb;

	/**
	 * The id is a numeric string, so parse it before any numeric comparison; compared as text,
	 * "10" sorts before "9".
	 */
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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * tag and tagurl go together: the label, and the page that label opens.
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTagurl() {
		return tagurl;
	}

	public void setTagurl(String tagurl) {
		this.tagurl = tagurl;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	/**
	 * The time is text in seconds, so parse it and multiply by 1000 before using it with
	 * millisecond clocks. For example, "1500000000" becomes 1500000000000 ms.
	 */
	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
