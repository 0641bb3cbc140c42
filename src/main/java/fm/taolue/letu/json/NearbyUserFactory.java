/*
 * Builds the nearby-users list by running NearbyUserBuilder over each element of the response's
 * list array, keeping array order. Empty text gives null; an empty array gives an empty list.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.social.PostObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyUserFactory {
	static public List<PostObject> getNearyUsers(String jsonText) {
		List<PostObject> nearbyUsers = null;
		if (TextUtils.isEmpty(jsonText)) {

		} else {
			nearbyUsers = new ArrayList<PostObject>();
			try {
				JSONObject jsonObject = new JSONObject(jsonText);
				JSONArray jsonList = jsonObject.getJSONArray("list");
				NearbyUserBuilder postBuilder = new NearbyUserBuilder();
				for (int i = 0; i < jsonList.length(); i++) {
					JSONObject itemObject = jsonList.getJSONObject(i);
					PostObject postObject = postBuilder.build(itemObject);
					nearbyUsers.add(postObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A failure on any element throws away the items already built, so the caller gets
				// null instead of a short list.
				nearbyUsers = null;
			}
		}
		return nearbyUsers;
	}
}
