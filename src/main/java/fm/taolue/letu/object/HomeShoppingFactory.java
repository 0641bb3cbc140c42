/*
 * Turns a parsed JSON object into a HomeShoppingData: the name, engname and url fields, then one
 * HomeShoppingObject per "list" entry, built by HomeShoppingBuilder. A null object gives null, and
 * the reading follows the same order as the new-car factory.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.json.HomeShoppingBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeShoppingFactory {

	public static HomeShoppingData getHomeShoppingData(JSONObject obj) {
		if (null == obj)
			return null;

		HomeShoppingData homeShoppingData = new HomeShoppingData();
		try {
			homeShoppingData.setName(obj.getString("name"));
			homeShoppingData.setEngname(obj.getString("engname"));
			homeShoppingData.setUrl(obj.getString("url"));

			JSONArray carJsonArray = obj.getJSONArray("list");
			// With zero entries the shopping list is never set and stays null.
			if (null != carJsonArray && carJsonArray.length() > 0) {
				List<HomeShoppingObject> homeNewCarObjects = new ArrayList<HomeShoppingObject>();

				HomeShoppingBuilder builder = new HomeShoppingBuilder();
				for (int i = 0; i < carJsonArray.length(); ++i) {
					JSONObject carObj = carJsonArray.getJSONObject(i);

					HomeShoppingObject car = builder.build(carObj);
					homeNewCarObjects.add(car);
				}

				homeShoppingData.setHomeShoppingObjects(homeNewCarObjects);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return homeShoppingData;
	}

}
