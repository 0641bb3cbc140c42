/*
 * Treats the whole JSON string as one car content record, passing the top-level object straight to
 * CarContentBuilder; on a JSON error it prints the stack trace and returns null.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.carkeeper.CarContentObject;

import org.json.JSONException;
import org.json.JSONObject;

public class CarContentFactory {
	public static CarContentObject getCarConent(String json){
		CarContentBuilder carContentBuilder;
		JSONObject jsonArray;
		CarContentObject carContentObject = null;
		try {
			carContentBuilder = new CarContentBuilder();
			JSONObject jsonObject = new JSONObject(json);
			jsonArray = jsonObject;
			carContentObject = carContentBuilder.build(jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return carContentObject;
	}
}
