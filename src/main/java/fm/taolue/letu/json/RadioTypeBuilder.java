/*
 * Builds a RadioType from the name key of a JSON object; a missing name throws JSONException.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.RadioType;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioTypeBuilder implements JSONBuilder<RadioType> {

	@Override
	public RadioType build(JSONObject jsonObject) throws JSONException {
		RadioType RadioType = new RadioType();
		RadioType.setName(jsonObject.getString("name"));
		return RadioType;
	}

}
