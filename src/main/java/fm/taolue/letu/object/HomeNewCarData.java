/*
 * Holds one home page column of car articles: titles in two languages, a link to more articles,
 * and the article list. It has no fetch time of its own.
 */
package fm.taolue.letu.object;

import java.io.Serializable;
import java.util.List;

/**
 * 首页最新车型（及汽车养护）栏目，随 NewHomeData 写入缓存，所以必须可序列化
 * 
 */
public class HomeNewCarData implements Serializable {
	/**
	 * Changing this makes home data cached earlier unreadable.
	 */
	private static final long serialVersionUID = -1784630529153497268L;
	/** 栏目名称 */
	private String name;
	/** 栏目英文名称 */
	private String engname;
	/** 更多链接 */
	private String moreUrl;
	/** 文章列表 */
	private List<HomeNewCarObject> list;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEngname() {
		return engname;
	}

	public void setEngname(String engname) {
		this.engname = engname;
	}

	public String getMoreUrl() {
		return moreUrl;
	}

	/**
	 * moreUrl leads to the full column; a null value is stored as is.
	 */
	public void setMoreUrl(String moreUrl) {
		this.moreUrl = moreUrl;
	}

	public List<HomeNewCarObject> getList() {
		return list;
	}

	/**
	 * The list is stored by reference. Every HomeNewCarObject in it is Serializable, so the list
	 * is written along with the home cache.
	 */
	public void setList(List<HomeNewCarObject> list) {
		this.list = list;
	}
}
