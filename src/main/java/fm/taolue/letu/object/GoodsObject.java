/*
 * Describes one recommended product, kept in the goods cache and shown with its single cover image
 * and link.
 */
package fm.taolue.letu.object;

import java.io.Serializable;

/**
 * 推荐商品，随 GoodsData 写入缓存，所以必须可序列化
 * 
 */
public class GoodsObject implements Serializable {
	/**
	 * Changing this makes goods cached earlier unreadable.
	 */
	private static final long serialVersionUID = -5130742986014283571L;
	/** 商品ID */
	private int id;
	/** 标题 */
	private String title;
	/** 描述 */
	private String description;
	/** 封面图片地址，只有一张 */
	private String photoUrls;
	/** 商品链接 */
	private String url;

	/**
	 * The id here is an int, unlike the string ids of HomeNewCarObject and HomePosterObject, so
	 * the two cannot be compared without converting one of them.
	 */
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

	public String getPhotoUrls() {
		return photoUrls;
	}

	public void setPhotoUrls(String photoUrls) {
		this.photoUrls = photoUrls;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * url is the product page; it is stored as given, and no check is made that it is a valid
	 * address.
	 */
	public void setUrl(String url) {
		this.url = url;
	}
}
