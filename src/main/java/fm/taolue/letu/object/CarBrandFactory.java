/*
 * Parses the "list" array of a JSON string into CarBrandObject entries built by CarBrandBuilder.
 */
package fm.taolue.letu.object;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 汽车品牌集合
 * 
 */
public class CarBrandFactory {
	public static List<CarBrandObject> getCarBrandList(String json){
		CarBrandBuilder carBrandBuilder;
		CarBrandObject carBrandObject;
		JSONArray jsonArray;
		// This list is returned even on error: a JSON failure keeps the brands added before it,
		// and input that cannot be parsed gives an empty list.
		List<CarBrandObject> list = new ArrayList<CarBrandObject>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			jsonArray = jsonObject.getJSONArray("list");
			if (jsonArray != null) {
				carBrandBuilder = new CarBrandBuilder();
				for (int i = 0; i < jsonArray.length(); i++) {
					carBrandObject = carBrandBuilder.build(jsonArray.getJSONObject(i));
					list.add(carBrandObject);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
