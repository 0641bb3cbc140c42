/*
 * Parses the list array of a JSON string into Category objects, one per entry, through
 * CategoryBuilder.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.object.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecomendCategoryFactory {
	/**
	 * Returns null for empty input, a missing list key or any entry that throws JSONException,
	 * dropping categories already built. An empty array gives an empty list.
	 */
	public static List<Category> getCategoryList(String json){
		List<Category> categoryList = null;
		if (TextUtils.isEmpty(json)){
			return categoryList;
		}
		categoryList = new ArrayList<Category>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			CategoryBuilder categoryBuilder = new CategoryBuilder();
			int n = jsonArray.length();
			for (int i=0;i<n;i++){
				categoryList.add(categoryBuilder.build(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			categoryList = null;
			e.printStackTrace();
		}
		return categoryList;
	}
}
