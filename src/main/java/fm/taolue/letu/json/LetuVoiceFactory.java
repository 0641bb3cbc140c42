/*
 * Parses a voice search response into LetuVoiceData. The first element of list decides how the
 * whole list is read: an api key means every element is a Category, otherwise every element is a
 * Track and the program cover, count and description are read as well. The broadlist array is
 * always parsed into radios; missing it or any required key makes the result null.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.LetuVoiceData;
import fm.taolue.letu.object.Radio;
import fm.taolue.letu.object.Track;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LetuVoiceFactory {
	static public LetuVoiceData getLetuResult(String jsonString) {
		LetuVoiceData letuVoiceData = null;
		if (TextUtils.isEmpty(jsonString)) {

		} else {
			letuVoiceData = new LetuVoiceData();
			List<Track> trackList = new ArrayList<Track>();
			List<Category> categoryList = new ArrayList<Category>();
			List<Radio> radioList = new ArrayList<Radio>();
			boolean isOnlyTrack = false;
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONArray jsonList = jsonObject.getJSONArray("list");
				int listSize = jsonList.length();
				if (listSize > 0) {
					JSONObject object0 = jsonList.getJSONObject(0);

					// Only the first element is checked, so a mixed list is built entirely with
					// the builder chosen here.
					if (object0.has("api")) {
						CategoryBuilder categoryBuilder = new CategoryBuilder();
						for (int i = 0; i < listSize; i++) {
							JSONObject itemObject = jsonList.getJSONObject(i);
							Category category = categoryBuilder.build(itemObject);
							categoryList.add(category);
						}
						letuVoiceData.setCategoryList(categoryList);
					}
					else{
						isOnlyTrack = true;
						
						TrackBuilder trackBuilder = new TrackBuilder();
						for (int i = 0; i < listSize; i++) {
							JSONObject itemObject = jsonList.getJSONObject(i);
							Track track = trackBuilder.build(itemObject);
							trackList.add(track);
						}
						letuVoiceData.setTrackList(trackList);
					}
				}
				// Stays false for an empty list, so prothumb and the other program keys are then
				// not required.
				if(isOnlyTrack){
					letuVoiceData.setCategoryCover(jsonObject.getString("prothumb"));
					// radiosum arrives as a string; Integer.parseInt throws NumberFormatException,
					// not JSONException, if it is not a whole number.
					letuVoiceData.setCategorySum(Integer.parseInt(jsonObject.getString("radiosum")));
					letuVoiceData.setCategoryDescription(jsonObject.getString("prodesc"));
				}
				
				jsonList = jsonObject.getJSONArray("broadlist");
				RadioBuilder radioBuilder = new RadioBuilder();
				listSize = jsonList.length();
				for (int i = 0; i < listSize; i++) {
					JSONObject itemObject = jsonList.getJSONObject(i);
					radioList.add(radioBuilder.build(itemObject));
				}
				letuVoiceData.setRadioList(radioList);
			} catch (JSONException e) {
				letuVoiceData = null;
			}
		}
		return letuVoiceData;

	}
}
