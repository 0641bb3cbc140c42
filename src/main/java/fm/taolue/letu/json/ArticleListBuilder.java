/*
 * Maps one article summary onto an ArticleListItem. getInt accepts the id either as a JSON number
 * or as a numeric string, while the other fields are read as strings.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.carkeeper.ArticleListItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleListBuilder implements JSONBuilder<ArticleListItem>{

	public ArticleListItem build(JSONObject jsonObject) throws JSONException {
		ArticleListItem articleListItem = new ArticleListItem();
		articleListItem.setId(jsonObject.getInt("id"));
		articleListItem.setTitle(jsonObject.getString("title"));
		articleListItem.setDesc(jsonObject.getString("desc"));
		articleListItem.setPhoto(jsonObject.getString("photo"));
		articleListItem.setCreatetime(jsonObject.getString("createtime"));
		return articleListItem;
	}

}
