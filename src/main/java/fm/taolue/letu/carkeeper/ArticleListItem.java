/*
 * Holds one row of an article list: its id, title and summary, one photo url, and two time
 * strings, all kept as received.
 */
package fm.taolue.letu.carkeeper;

import java.io.Serializable;

/**
 * 文章列表中的一条; kept in ArticleListObject, which is cached to a file, so it must be
 * serializable.
 */
public class ArticleListItem implements Serializable {
	/**
	 * Kept fixed so cached article lists still read back after compatible changes to this class.
	 */
	private static final long serialVersionUID = -3041851442527673923L;
	/** 文章ID */
	private int id;
	/** 标题 */
	private String title;
	/** 摘要 */
	private String desc;
	/** 图片地址 */
	private String photo;
	/** 发布时间 */
	private String createtime;
	/** 最后更新时间 */
	private String lastUpdate;

	/**
	 * This id is an int, unlike the String id of ArticleItem, so an id that was never set reads as
	 * 0.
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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
}
