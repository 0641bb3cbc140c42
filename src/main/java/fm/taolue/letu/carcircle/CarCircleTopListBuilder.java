/*
 * Turns one JSON object into an AdDomain, copying title, type, id, and "link" as the target URL;
 * getString throws JSONException if any key is missing.
 */
package fm.taolue.letu.carcircle;

import fm.taolue.letu.json.JSONBuilder;
import fm.taolue.letu.object.AdDomain;

import org.json.JSONException;
import org.json.JSONObject;

public class CarCircleTopListBuilder implements JSONBuilder<AdDomain>{

	@Override
	public AdDomain build(JSONObject json) throws JSONException {
		AdDomain adDomain = new AdDomain();
		adDomain.setTitle(json.getString("title"));
		adDomain.setType(json.getString("type"));
		adDomain.setId(json.getString("id"));
		adDomain.setTargetUrl(json.getString("link"));
		return adDomain;
	}

}
