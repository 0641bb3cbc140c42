/*
 * Maps one JSON object onto a new HomeNewCarObject by copying seven string keys. HomeNewCarFactory
 * calls it once per array entry.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.json.JSONBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeNewCarBuilder implements JSONBuilder<HomeNewCarObject> {

	@Override
	public HomeNewCarObject build(JSONObject obj) throws JSONException {
		HomeNewCarObject homeNewCarObject = new HomeNewCarObject();

		// getString throws JSONException when a key is absent or null, so every key from id to
		// thumb is required; the caller decides what a failure means.
		homeNewCarObject.setId(obj.getString("id"));
		homeNewCarObject.setTitle(obj.getString("title"));
		homeNewCarObject.setDesc(obj.getString("desc"));
		homeNewCarObject.setTag(obj.getString("tag"));
		homeNewCarObject.setTagurl(obj.getString("tagurl"));
		homeNewCarObject.setLastUpdate(obj.getString("lastUpdate"));
		homeNewCarObject.setThumb(obj.getString("thumb"));

		return homeNewCarObject;
	}

}
