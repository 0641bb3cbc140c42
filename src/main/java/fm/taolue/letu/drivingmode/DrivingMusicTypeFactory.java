/*
 * Parses the server's category response, which must be a top-level object whose "list" array holds
 * one entry per category, each built by DrivingMusicTypeBuilder. Empty input gives null, and an
 * empty array gives an empty list.
 */
package fm.taolue.letu.drivingmode;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表工厂
 * 
 */
public class DrivingMusicTypeFactory {

	/**
	 * 解析服务器返回的json数据
	 * 
	 * @param jsonString
	 * @return
	 */
	public static List<DrivingMusicType> getMusicTypeList(String jsonString) {
		List<DrivingMusicType> musicTypes = null;
		if (TextUtils.isEmpty(jsonString))
			return null;
		musicTypes = new ArrayList<DrivingMusicType>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			DrivingMusicTypeBuilder builder = new DrivingMusicTypeBuilder();
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				DrivingMusicType musicType = builder
						.build(jsonArray.getJSONObject(i));
				musicTypes.add(musicType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSONException throws away the partly built entries, so callers receive either
			// null or a complete list.
			musicTypes = null;
		}
		return musicTypes;
	}
}
