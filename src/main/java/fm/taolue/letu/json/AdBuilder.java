/*
 * Maps one ad JSON object onto an AdDomain. Keys read with getString are required and throw
 * JSONException when absent, while location, sharethumb and needLogin are optional.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.AdDomain;

import org.json.JSONException;
import org.json.JSONObject;

public class AdBuilder implements JSONBuilder<AdDomain> {

	public AdDomain build(JSONObject jsonObject) throws JSONException {
		AdDomain ad = new AdDomain();
		ad.setId(jsonObject.getString("id"));
		if (jsonObject.has("location")) {
			ad.setLocation(jsonObject.getString("location"));
		}
		ad.setTitle(jsonObject.getString("title"));
		ad.setImgUrl(jsonObject.getString("thumb"));
		ad.setType(jsonObject.getString("type"));
		ad.setTargetUrl(jsonObject.getString("url"));
		ad.setTrackId(jsonObject.getString("radioid"));
		ad.setCategoryId(jsonObject.getString("proid"));
		ad.setDescription(jsonObject.getString("description"));
		if (jsonObject.has("sharethumb")) {
			ad.setShareThumb(jsonObject.getString("sharethumb"));
		}

		// Start and end arrive as strings of seconds and are stored as milliseconds. For example,
		// "1500" becomes 1500000. Non-numeric text throws NumberFormatException, not
		// JSONException.
		long startTime = Long.parseLong(jsonObject.getString("starttime")) * 1000;
		long endTime = Long.parseLong(jsonObject.getString("endtime")) * 1000;

		if(jsonObject.has("needLogin")) {
			// The raw value is compared as an object, so only the string "0" clears the flag. A
			// numeric 0 or any other value sets it to true.
			if(jsonObject.get("needLogin").equals("0")) {
				ad.setNeedLogin(false);
			} else {
				ad.setNeedLogin(true);
			}
		}
		ad.setStartTime(startTime);
		ad.setEndTime(endTime);
		return ad;
	}

}
