/*
 * Collects what one share carries: a title, text, image, link and music address. It is not
 * Serializable, so it is not passed through a Bundle as a Serializable extra.
 */
package fm.taolue.letu.object;

/**
 * 分享内容
 * 
 */
public class ShareMsg {
	/** 标题 */
	private String title;
	/** 分享文字 */
	private String content;
	/** 图片地址 */
	private String imageUrl;
	/** 本地图片路径，存在时优先于图片地址 */
	private String imagePath;
	/** 链接地址 */
	private String siteUrl;
	/** 音乐地址 */
	private String musicUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * imageUrl is the only image source that can be filled, because imagePath has no setter.
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Nothing sets the local path yet, so this stays null.
	 */
	public String getImagePath() {
		return imagePath;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	/**
	 * siteUrl is the page the share links to; it is stored as given.
	 */
	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public String getMusicUrl() {
		return musicUrl;
	}

	/**
	 * musicUrl is stored as given and is not checked.
	 */
	public void setMusicUrl(String musicUrl) {
		this.musicUrl = musicUrl;
	}
}
