/*
 * Builds a RadioRegion holding only the name key of a JSON object; a missing name throws
 * JSONException.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.RadioRegion;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioRegionBuilder implements JSONBuilder<RadioRegion> {

	@Override
	public RadioRegion build(JSONObject jsonObject) throws JSONException {
		RadioRegion RadioRegion = new RadioRegion();
		RadioRegion.setName(jsonObject.getString("name"));
		return RadioRegion;
	}

}
