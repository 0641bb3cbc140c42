/*
 * Wraps the single track found under the list key of a JSON string into a one-element list.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.object.Track;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleTrackFactory {
	public static List<Track> getTrack(String json){
		List<Track> trackList = null;
		if (TextUtils.isEmpty(json)){
			return trackList;
		}
		trackList = new ArrayList<Track>();
		try {
			// Here list is an object, not an array. A missing or non-object value throws, and the
			// method returns null.
			JSONObject jsonObject = new JSONObject(json).getJSONObject("list");
			TrackBuilder trackBuilder = new TrackBuilder();
			trackList.add(trackBuilder.build(jsonObject));
		} catch (JSONException e) {
			trackList = null;
			e.printStackTrace();
		}
		return trackList;
	}
}
