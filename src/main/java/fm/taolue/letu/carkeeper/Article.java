/*
 * Data holder for one article section, filled through setters. It does not implement Serializable,
 * so it cannot be written to a file cache or put into an intent as it stands.
 */
package fm.taolue.letu.carkeeper;

import java.util.List;

/**
 * 车管家文章栏目: the section name, its "more" link and the articles in it.
 */
public class Article {
	/** 栏目名称 */
	private String name;
	/** "更多"链接 */
	private String moreUrl;
	/** 栏目中的文章 */
	private List<ArticleItem> list;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMoreUrl() {
		return moreUrl;
	}

	public void setMoreUrl(String moreUrl) {
		this.moreUrl = moreUrl;
	}

	public List<ArticleItem> getList() {
		return list;
	}

	public void setList(List<ArticleItem> list) {
		this.list = list;
	}
}
