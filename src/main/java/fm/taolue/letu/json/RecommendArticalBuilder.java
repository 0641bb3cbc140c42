/*
 * Builds an ArticialObject from JSON, collecting the url of each photo entry into a list of photo
 * URLs.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.ArticialObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendArticalBuilder implements JSONBuilder<ArticialObject> {

	@Override
	public ArticialObject build(JSONObject jsonObject) throws JSONException {
		ArticialObject object = new ArticialObject();
		object.setId(jsonObject.getInt("id"));
		object.setTitle(jsonObject.getString("title"));
		object.setDescription(jsonObject.getString("desc"));
		// photo must be an array of objects that each have url. An empty array gives an empty
		// list, and any missing key here or below throws to the caller.
		JSONArray jsonArray = jsonObject.getJSONArray("photo");
		List<String> photos = new ArrayList<String>();
		for (int i=0;i<jsonArray.length();i++){
			photos.add(jsonArray.getJSONObject(i).getString("url"));
		}
		object.setPhotoUrls(photos);
		object.setLastUpdate(jsonObject.getString("lastUpdate"));
		return object;
	}

}
