/*
 * A cache entry holding a list of ArticleListItem objects, with the caching behaviour coming from
 * CacheData.
 */
package fm.taolue.letu.carkeeper;

import fm.taolue.letu.object.CacheData;

import java.util.List;

public class ArticleListObject extends CacheData{
	private List<ArticleListItem> articleListItems;
	
	public List<ArticleListItem> getArticleListItems() {
		return articleListItems;
	}
	public void setArticleListItems(List<ArticleListItem> articleListItems) {
		this.articleListItems = articleListItems;
	}

	
	
}
