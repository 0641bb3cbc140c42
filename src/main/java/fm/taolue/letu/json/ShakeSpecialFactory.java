/*
 * Parses the single data object of a JSON string into one ShakeLiveObject, using the same keys as
 * ShakeLiveFactory except fdPartnerID and fdTimes.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.object.ShakeLiveObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeSpecialFactory {
	public static ShakeLiveObject getShakeLiveObject(String json){
		ShakeLiveObject object = null;
		if (TextUtils.isEmpty(json)){
			return object;
		}
		object = new ShakeLiveObject();
		try {
			JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
			object.setId(jsonObject.getString("id"));
			object.setName(jsonObject.getString("fdName"));
			object.setStartTime(jsonObject.getString("fdStart"));
			object.setEndTime(jsonObject.getString("fdEnd"));
			object.setLogo(jsonObject.getString("fdLogo"));
			object.setUrl(jsonObject.getString("fdURL"));
			// Only the exact string 0 turns login off; fdArea below stays optional.
			if(jsonObject.getString("fdNeedlogin").equals("0")){
				object.setNeedLogin(false);
			}else{
				object.setNeedLogin(true);
			}
			if(jsonObject.has("fdArea")){
				object.setFdArea(jsonObject.getString("fdArea"));
			}
		} catch (JSONException e) {
			object = null;;
		}
		return object;
	}
}
