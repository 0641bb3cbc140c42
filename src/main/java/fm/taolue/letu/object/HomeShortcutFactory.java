/*
 * Parses a JSON string and turns each object in its "fList" array into a HomeShortcutObject
 * through HomeShortcutBuilder, collecting them into a HomeShortcutData. Empty input gives null;
 * parse failures are printed, and the data is returned without a list.
 */
package fm.taolue.letu.object;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeShortcutFactory {
	public static HomeShortcutData getHomeShort(String jsonStr, String deviceId,
			String token) {
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}

		HomeShortcutData homeShortcutData = new HomeShortcutData();
		// The list is built ahead of time but only attached after the whole loop finishes, so a
		// failure partway leaves the data's list null.
		List<HomeShortcutObject> homeShortcutObjects = new ArrayList<HomeShortcutObject>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);

			// 快捷方式
			JSONArray jsonArray = jsonObj.getJSONArray("fList");
			// An empty "fList" also leaves the list null instead of empty.
			if (null != jsonArray && jsonArray.length() > 0) {
				HomeShortcutBuilder builder = new HomeShortcutBuilder();
				for (int i = 0; i < jsonArray.length(); ++i) {
					JSONObject obj = jsonArray.getJSONObject(i);

					HomeShortcutObject obj2 = builder.build(obj);
					if (null != obj2)
						homeShortcutObjects.add(obj2);
				}
				homeShortcutData.setHomeShortcutObjects(homeShortcutObjects);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return homeShortcutData;
	}
}
