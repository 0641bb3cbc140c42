package fm.taolue.letu.json;

import fm.taolue.letu.carkeeper.ArticleListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds ArticleListItems from the list array of a response. It returns an empty list, never null,
 * when parsing fails. Items built before a JSONException are kept, so a failure midway yields a
 * partial list.
 */
public class ArticleListFactory {

	public static List<ArticleListItem> getList(String jsonStr) {
		List<ArticleListItem> articleListItems = new ArrayList<ArticleListItem>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			for (int i = 0; i < jsonArray.length(); i++) {
				ArticleListBuilder articleListBuilder = new ArticleListBuilder();
				articleListItems.add(articleListBuilder.build(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return articleListItems;
	}
}
