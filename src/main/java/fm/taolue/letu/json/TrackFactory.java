/*
 * Parses a track list response, building each "list" element with TrackBuilder.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.object.Track;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackFactory {
	
	public static List<Track> getTrackList(String result) {
		List<Track> trackList = null;
		
		// Null or empty input gives null, as does any JSONException while parsing or building, so
		// one bad entry loses the whole list; an empty "list" gives an empty list.
		if(TextUtils.isEmpty(result)) {
			trackList = null;
		} else {
			trackList = new ArrayList<Track>();
			
			try {
			    JSONObject jsonObject = new JSONObject(result);
			    
			    JSONArray jsonArrayList = jsonObject.getJSONArray("list");
			    TrackBuilder trackBuilder = new TrackBuilder();
			    
			    int n = jsonArrayList.length(); 
			    for (int i = 0; i < n; i++) {
			        Track track = trackBuilder.build(jsonArrayList.getJSONObject(i));
			        trackList.add(track);
			    }
			} catch (JSONException e) {
			    e.printStackTrace();
			    trackList = null;
			}
		}
		
		return trackList;
	}

}
