/*
 * Builds the home carousel list from the response's poster array, each element parsed by AdBuilder
 * into an AdDomain whose target URL then gets user, source and token parameters. Elements keep
 * their array order; null is returned for empty text, a missing poster key or any parse failure.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.object.AdDomain;
import fm.taolue.letu.object.HomePosterData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePosterFactory {
	/**
	 * 返回首页轮播图
	 */
	public static HomePosterData getHomePosterData(String jsonText,String deviceId,String token) {
		HomePosterData homePosterData = null;
		if (TextUtils.isEmpty(jsonText)) {

		} else {
			homePosterData = new HomePosterData();
			try {
				JSONObject jsonObject = new JSONObject(jsonText);

				JSONArray jsonList = jsonObject.getJSONArray("poster");

				AdBuilder posterBuilder = new AdBuilder();
                List<AdDomain> posters = new ArrayList<>();
				int listSize = jsonList.length();
				for (int i = 0; i < listSize; i++) {
                    JSONObject itemObject = jsonList.getJSONObject(i);
                    AdDomain poster = posterBuilder.build(itemObject);
                    // Entries with no target URL are kept unchanged, and a null from the builder
                    // is added to the list as null too.
                    if (poster != null && !TextUtils.isEmpty(poster.getTargetUrl())) {
                        String jointeUrl = poster.getTargetUrl() + "&user=" + deviceId +
                                "&source=Android" + "&token=" + token;
                        poster.setTargetUrl(jointeUrl);
                    }
                    posters.add(poster);
				}
                homePosterData.setList(posters);
			} catch (JSONException e) {
				e.printStackTrace();
				homePosterData = null;
			}
		}
		return homePosterData;
	}
}
