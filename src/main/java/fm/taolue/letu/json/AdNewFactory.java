/*
 * Parses only the focusPhoto array of an ad payload into AdData's index list, leaving the sidebar
 * and opening lists unset. Each non-empty target URL gets the same user, source and token
 * parameters as in AdFactory. Empty input returns null, and so does any JSONException.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.object.AdData;
import fm.taolue.letu.object.AdDomain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdNewFactory {
	public static AdData getAdData(String jsonStr, String deviceId, String token) {
		AdData adData = null;
		if (TextUtils.isEmpty(jsonStr))
			return adData;

		adData = new AdData();
		List<AdDomain> indexList = new ArrayList<AdDomain>();
		try {
			JSONObject object = new JSONObject(jsonStr);
			JSONArray jsonArrayList = object.getJSONArray("focusPhoto");
			AdDomain ad = null;
			AdBuilder adBuilder = new AdBuilder();
			for (int i = 0, n = jsonArrayList.length(); i < n; i++) {
				ad = adBuilder.build(jsonArrayList.getJSONObject(i));
				if (ad != null) {
					if (!TextUtils.isEmpty(ad.getTargetUrl())) {
						ad.setTargetUrl(ad.getTargetUrl() + "&user=" + deviceId
								+ "&source=Android&token=" + token);
					}
					indexList.add(ad);
				}
			}
			adData.setIndexList(indexList);
		} catch (JSONException e) {
			e.printStackTrace();
			adData = null;
		}
		return adData;
	}
}
