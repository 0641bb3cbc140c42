/*
 * Maps one category JSON object onto a Category. The name comes from "name", or else from "title",
 * or stays unset if neither key is present. id and preadd are numeric strings, and preset is true
 * only when preadd parses to 1.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.Category;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryBuilder implements JSONBuilder<Category> {

	public Category build(JSONObject jsonObject) throws JSONException {
		Category category = new Category();
		category.setApiUrl(jsonObject.getString("api"));
		category.setCoverUrl(jsonObject.getString("thumb"));
		category.setDescription(jsonObject.getString("description"));
		if(jsonObject.has("name")){
			category.setName(jsonObject.getString("name"));
		}else if(jsonObject.has("title")){
			category.setName(jsonObject.getString("title"));
		}
		category.setId(Integer.parseInt(jsonObject.getString("id")));
		category.setPreset(Integer.parseInt(jsonObject.getString("preadd")) == 1);

		// radiosum is optional. Any exception, whether a missing key or a non-integer value, is
		// swallowed, and the track count keeps its default.
		try {
			category.setTrackNum(jsonObject.getInt("radiosum"));
		} catch (Exception e) {
		}

		return category;
	}

}
