/*
 * Reads the id and name strings of one JSON object into a CarModelObject; if either key is
 * missing, JSONException is thrown.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.json.JSONBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转为汽车型号对象
 * 
 */
public class CarModelBuilder implements JSONBuilder<CarModelObject> {

	@Override
	public CarModelObject build(JSONObject jsonObject) throws JSONException {
		CarModelObject modelObject = new CarModelObject();
		modelObject.setId(jsonObject.getString("id"));
		modelObject.setName(jsonObject.getString("name"));
		return modelObject;
	}

}
