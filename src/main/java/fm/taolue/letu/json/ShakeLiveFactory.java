/*
 * Parses the data array of a JSON string into ShakeLiveObject entries, copying each fd-prefixed
 * string field to its matching setter.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.object.ShakeLiveObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShakeLiveFactory {
	/**
	 * Returns null for empty input or on any JSONException, which is swallowed without logging, so
	 * one bad entry discards the whole list.
	 */
	public static List<ShakeLiveObject> getShakeLiveObjects(String json){
		List<ShakeLiveObject> objects = null;
		if (TextUtils.isEmpty(json)){
			return objects;
		}
		objects = new ArrayList<ShakeLiveObject>();
		try {
			JSONArray jsonArray = new JSONObject(json).getJSONArray("data");
			int n = jsonArray.length();
			for (int i=0;i<n;i++){
				ShakeLiveObject object = new ShakeLiveObject();
					object.setId(jsonArray.getJSONObject(i).getString("id"));
					object.setName(jsonArray.getJSONObject(i).getString("fdName"));
					object.setStartTime(jsonArray.getJSONObject(i).getString("fdStart"));
					object.setEndTime(jsonArray.getJSONObject(i).getString("fdEnd"));
				object.setPartnerId(jsonArray.getJSONObject(i).getString("fdPartnerID"));
				object.setTimes(jsonArray.getJSONObject(i).getString("fdTimes"));
					object.setLogo(jsonArray.getJSONObject(i).getString("fdLogo"));
					object.setUrl(jsonArray.getJSONObject(i).getString("fdURL"));
					// Only the exact string 0 turns login off; any other value, such as 1 or an
					// empty string, requires login.
					if(jsonArray.getJSONObject(i).getString("fdNeedlogin").equals("0")){
						object.setNeedLogin(false);
					}else{
						object.setNeedLogin(true);
					}
				// fdArea is optional and stays unset when absent; every other key read above is
				// required.
				if(jsonArray.getJSONObject(i).has("fdArea")){
					object.setFdArea(jsonArray.getJSONObject(i).getString("fdArea"));
				}
					objects.add(object);
			}
		} catch (JSONException e) {
			objects = null;
		}
		return objects;
	}
}
