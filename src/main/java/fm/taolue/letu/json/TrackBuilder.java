/*
 * Builds a Track from one JSON entry, converting numeric fields that arrive as strings and taking
 * issuetime only when present. TrackFactory calls it for each list element.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.Track;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackBuilder implements JSONBuilder<Track> {
	
	@Override
	public Track build(JSONObject jsonObject) throws JSONException {
		Track track = new Track();
		track.setAudioUrl(jsonObject.getString("audio"));
		track.setCoverUrl(jsonObject.getString("thumb"));
		track.setDescription(jsonObject.getString("description"));
		track.setName(jsonObject.getString("title"));
		// sum, id and proid must be integer strings; a value like "12.0" or "" throws
		// NumberFormatException, not JSONException, so the factory's catch does not cover it.
		track.setPraiseCount(Integer.parseInt(jsonObject.getString("sum")));
		track.setId(Integer.parseInt(jsonObject.getString("id")));
		track.setShowTime(jsonObject.getString("issuedate"));
		// Duration keeps only the whole part of playtime, e.g. "245.9" becomes 245.
		float time = Float.parseFloat(jsonObject.getString("playtime"));
		track.setDuration((int)time);
		track.setCategoryId(Integer.parseInt(jsonObject.getString("proid")));
		track.setCategoryName(jsonObject.getString("proname"));
		track.setHoster(jsonObject.getString("hoster"));
		track.setSiteUrl(jsonObject.getString("url"));
		if(jsonObject.has("issuetime")) {
			track.setUpdateTime(jsonObject.getString("issuetime"));
		}
		return track;
	}

}
