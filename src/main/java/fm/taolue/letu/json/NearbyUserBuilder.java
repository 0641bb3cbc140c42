/*
 * Converts one nearby user's post item into a PostObject, copying eight string fields, two
 * coordinates as doubles and a robot flag; every key is required and a missing one throws
 * JSONException.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.social.PostObject;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyUserBuilder implements JSONBuilder<PostObject> {

	@Override
	public PostObject build(JSONObject jsonObject) throws JSONException {
		PostObject postObject = new PostObject();

		postObject.setId(jsonObject.getString("id"));
		postObject.setUserName(jsonObject.getString("nickname"));
		postObject.setUserAvatar(jsonObject.getString("profile"));
		postObject.setUserGender(jsonObject.getString("sex"));
		postObject.setContent(jsonObject.getString("content"));
		postObject.setTime(jsonObject.getString("commtime"));
		postObject.setAudioUrl(jsonObject.getString("voice"));
		postObject.setImageUrl(jsonObject.getString("image"));
		postObject.setLatitude(jsonObject.getDouble("latitude"));
		postObject.setLongitude(jsonObject.getDouble("longitude"));
		String isRobot = jsonObject.getString("robot");
		// Only the exact string "1" marks a robot; "0", "true" or an empty string all give false.
		if(isRobot.equals("1"))
			postObject.setRobot(true);
		else	
			postObject.setRobot(false);

		return postObject;
	}

}
