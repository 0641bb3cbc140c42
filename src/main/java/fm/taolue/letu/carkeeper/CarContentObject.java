/*
 * Holds one article's detail for display and sharing. Every field is a String set as received, and
 * content carries HTML rather than plain text.
 */
package fm.taolue.letu.carkeeper;

import java.io.Serializable;

/**
 * 文章详情; cached to a file by CarContentActivity, so it must be serializable.
 */
public class CarContentObject implements Serializable {
	/**
	 * Kept fixed so a cached article detail still deserializes after compatible changes to this
	 * class.
	 */
	private static final long serialVersionUID = -7346669868079417025L;
	/** 标题 */
	private String title;
	/** 作者 */
	private String author;
	/** 发布时间 */
	private String addTime;
	/** 来源 */
	private String from;
	/** 摘要 */
	private String desc;
	/** 正文 (HTML) */
	private String content;
	/** 分享链接 */
	private String shareLink;
	/** 图片地址 */
	private String photo;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * The HTML is stored unchanged, so whatever displays it must render it as HTML.
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
