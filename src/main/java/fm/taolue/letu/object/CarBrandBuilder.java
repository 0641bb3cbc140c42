/*
 * Maps a JSON object with id, name, firstletter and logo onto a CarBrandObject; every key is
 * required, so a missing one throws JSONException.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.json.JSONBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转为汽车品牌对象
 * 
 */
public class CarBrandBuilder implements JSONBuilder<CarBrandObject>{

	@Override
	public CarBrandObject build(JSONObject jsonObject) throws JSONException {
		CarBrandObject carBrandObject = new CarBrandObject();
		carBrandObject.setId(jsonObject.getString("id"));
		carBrandObject.setName(jsonObject.getString("name"));
		carBrandObject.setFirstletter(jsonObject.getString("firstletter"));
		carBrandObject.setLogo(jsonObject.getString("logo"));
		return carBrandObject;
	}

}
