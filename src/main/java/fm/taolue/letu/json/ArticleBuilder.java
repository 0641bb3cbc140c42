/*
 * Builds an Article from its name, moreUrl and list array. Each list entry becomes an ArticleItem
 * with id, title, desc and the url field of every object in its photo array, in order. Any missing
 * key throws JSONException, which aborts the whole article rather than skipping the entry.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.carkeeper.Article;
import fm.taolue.letu.carkeeper.ArticleItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleBuilder implements JSONBuilder<Article>{

	public Article build(JSONObject jsonObject) throws JSONException {
		Article article = new Article();
		article.setName(jsonObject.getString("name"));
		article.setMoreUrl(jsonObject.getString("moreUrl"));
		JSONArray jsonArray = jsonObject.getJSONArray("list");
		List<ArticleItem> articleItems = new ArrayList<ArticleItem>();
		for (int i = 0; i < jsonArray.length(); i++) {
			ArticleItem articleItem = new ArticleItem();
			JSONObject articleJSON = jsonArray.getJSONObject(i);
			articleItem.setId(articleJSON.getString("id"));
			articleItem.setTitle(articleJSON.getString("title"));
			articleItem.setDesc(articleJSON.getString("desc"));
			List<String> photos = new ArrayList<String>();
			JSONArray photoArray = articleJSON.getJSONArray("photo");
			for (int j = 0; j < photoArray.length(); j++) {
				String photoUrl =  photoArray.getJSONObject(j).getString("url");
				photos.add(photoUrl);
			}
			articleItem.setPhoto(photos);
			articleItems.add(articleItem);
		}
		article.setList(articleItems);
		return article;
	}

}
