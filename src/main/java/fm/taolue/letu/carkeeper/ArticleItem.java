/*
 * Data holder for one article in a section. Because photo is a list, an item may carry any number
 * of image urls, including none.
 */
package fm.taolue.letu.carkeeper;

import java.util.List;

/**
 * One article of an Article section, with the urls of its photos in order.
 */
public class ArticleItem {
	/** 文章ID */
	private String id;
	/** 标题 */
	private String title;
	/** 摘要 */
	private String desc;
	/** 图片地址 */
	private List<String> photo;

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

	/**
	 * Null when never set; callers get the list exactly as it was set.
	 */
	public List<String> getPhoto() {
		return photo;
	}

	public void setPhoto(List<String> photo) {
		this.photo = photo;
	}
}
