/*
 * Parses an ad payload's indexlist, sidebarlist and startlist arrays into the index, sidebar and
 * opening lists of one AdData, with AdBuilder handling each entry. Every ad with a non-empty
 * target URL gets the device id, an Android source marker and the token appended as extra query
 * parameters. Empty input returns null. A JSONException from a missing array or a bad entry also
 * returns null, discarding any lists already parsed.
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

public class AdFactory {
	public static AdData getAdData(String jsonStr, String deviceId, String token) {
		AdData adData = null;
		if (TextUtils.isEmpty(jsonStr))
			return adData;

		adData = new AdData();
		List<AdDomain> indexList = new ArrayList<AdDomain>();
		List<AdDomain> sidebarList = new ArrayList<AdDomain>();
		List<AdDomain> openingList = new ArrayList<AdDomain>();

		try {
			JSONObject object = new JSONObject(jsonStr);
			JSONArray jsonArrayList = object.getJSONArray("indexlist");

			AdDomain ad = null;
			AdBuilder adBuilder = new AdBuilder();
			for (int i = 0, n = jsonArrayList.length(); i < n; i++) {
				ad = adBuilder.build(jsonArrayList.getJSONObject(i));
				if (ad != null) {
                    if (!TextUtils.isEmpty(ad.getTargetUrl())) {
						// The parameters are appended with "&", which assumes the target URL
						// already carries a query string. For example, "...?id=7" becomes
						// "...?id=7&user=D&source=Android&token=T".
						ad.setTargetUrl(ad.getTargetUrl() + "&user=" + deviceId
								+ "&source=Android&token=" + token);
					}
					indexList.add(ad);
				}
			}
			adData.setIndexList(indexList);

			jsonArrayList = object.getJSONArray("sidebarlist");
			for (int i = 0, n = jsonArrayList.length(); i < n; i++) {
				ad = adBuilder.build(jsonArrayList.getJSONObject(i));
				if (ad != null) {
                    if (!TextUtils.isEmpty(ad.getTargetUrl())) {
						ad.setTargetUrl(ad.getTargetUrl() + "&user=" + deviceId
								+ "&source=Android&token=" + token);
					}
					sidebarList.add(ad);
				}
			}
			adData.setSidebarList(sidebarList);

			// The startlist array feeds the opening list, not a list named after it.
			jsonArrayList = object.getJSONArray("startlist");
			for (int i = 0, n = jsonArrayList.length(); i < n; i++) {
				ad = adBuilder.build(jsonArrayList.getJSONObject(i));
				if (ad != null) {
                    if (!TextUtils.isEmpty(ad.getTargetUrl())) {
						ad.setTargetUrl(ad.getTargetUrl() + "&user=" + deviceId
								+ "&source=Android&token=" + token);
					}
					openingList.add(ad);
				}
			}
			adData.setOpeningList(openingList);
		} catch (JSONException e) {
			e.printStackTrace();
			adData = null;
		}
		return adData;
	}
}
