/*
 * Parses the "list" array of a JSON string into CarModelObject entries built by CarModelBuilder.
 */
package fm.taolue.letu.object;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 汽车型号集合
 * 
 */
public class CarModelFactory {
	public static List<CarModelObject> getCarModelList(String json){
		CarModelBuilder modelBuilder;
		CarModelObject modelObject;
		JSONArray jsonArray;
		// Never null: after a JSON error the list holds the models built before the failure,
		// possibly none.
		List<CarModelObject> list = new ArrayList<CarModelObject>();
		try {
			modelBuilder = new CarModelBuilder();
			JSONObject jsonObject = new JSONObject(json);
			jsonArray = jsonObject.getJSONArray("list");
			for(int i=0;i<jsonArray.length();i++){
				modelObject = modelBuilder.build(jsonArray.getJSONObject(i));
				list.add(modelObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
