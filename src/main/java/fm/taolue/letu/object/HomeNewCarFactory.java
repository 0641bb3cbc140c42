/*
 * Turns a parsed JSON object into a HomeNewCarData: first the header fields name, engname and
 * moreUrl, then one HomeNewCarObject per entry of the "list" array, built by HomeNewCarBuilder. A
 * null object gives null.
 */
package fm.taolue.letu.object;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeNewCarFactory {

	public static HomeNewCarData getHomeNewCarData(JSONObject obj) {
		if (null == obj)
			return null;

		HomeNewCarData homeNewCarData = new HomeNewCarData();
		try {
			homeNewCarData.setName(obj.getString("name"));
			homeNewCarData.setEngname(obj.getString("engname"));
			homeNewCarData.setMoreUrl(obj.getString("moreUrl"));

			JSONArray carJsonArray = obj.getJSONArray("list");
			// An empty array leaves the data's list unset (null) rather than holding an empty
			// list.
			if (null != carJsonArray && carJsonArray.length() > 0) {
				List<HomeNewCarObject> homeNewCarObjects = new ArrayList<HomeNewCarObject>();

				HomeNewCarBuilder builder = new HomeNewCarBuilder();
				for (int i = 0; i < carJsonArray.length(); ++i) {
					JSONObject carObj = carJsonArray.getJSONObject(i);

					HomeNewCarObject homeNewCarObject = builder.build(carObj);
					homeNewCarObjects.add(homeNewCarObject);
				}

				homeNewCarData.setList(homeNewCarObjects);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return homeNewCarData;
	}

}
