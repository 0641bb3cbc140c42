/*
 * Turns one JSON object into an InsurancePhoneObject by reading its name, mobile and thumb
 * strings; a missing key makes getString throw JSONException, which reaches the caller.
 */
package fm.taolue.letu.drivingmode;

import fm.taolue.letu.json.JSONBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class InsurancePhoneBuilder implements JSONBuilder<InsurancePhoneObject>{

	@Override
	public InsurancePhoneObject build(JSONObject jsonObject) throws JSONException {
		InsurancePhoneObject insurancePhoneObject = new InsurancePhoneObject();
		insurancePhoneObject.setName(jsonObject.getString("name"));
		insurancePhoneObject.setMobile(jsonObject.getString("mobile"));
		insurancePhoneObject.setThumb(jsonObject.getString("thumb"));
		return insurancePhoneObject;
	}

}
