/*
 * Builds a HomeAudioData from a raw JSON string, which is parsed twice: once here for the name and
 * engname fields, and once by Track2CategoryFactory.getHomeAudioList to produce the recommended
 * list. Empty or null input gives null.
 */
package fm.taolue.letu.object;

import android.text.TextUtils;

import fm.taolue.letu.json.Track2CategoryFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAudioDataFactory {

	public static HomeAudioData getHomeAudioData(String jsonStr) {
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}
		HomeAudioData homeAudioData = new HomeAudioData();
		// A bad string or a missing key is only printed, and the partly filled object is still
		// returned, so callers must handle null fields.
		try {
			JSONObject obj = new JSONObject(jsonStr);

			homeAudioData.setName(obj.getString("name"));
			homeAudioData.setEngname(obj.getString("engname"));

			List<HomeAudioObject> homeAudioObjects = Track2CategoryFactory
					.getHomeAudioList(jsonStr);
			homeAudioData.setRecommendCategory(homeAudioObjects);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return homeAudioData;
	}

}
