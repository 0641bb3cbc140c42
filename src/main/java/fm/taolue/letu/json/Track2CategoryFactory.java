/*
 * Converts list responses into category-based entries with CategoryBuilder. getTrackCategoryList
 * accepts two element shapes: a track wrapping a nested "category" object, or a bare category.
 * getHomeAudioList expects every element to be a track with its category nested. Both return null
 * for empty input or on any JSONException, discarding items already built.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.object.HomeAudioObject;
import fm.taolue.letu.object.Track2Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Track2CategoryFactory {

	public static List<Track2Category> getTrackCategoryList(String result) {
		List<Track2Category> categoryList = null;
		
		if(TextUtils.isEmpty(result)) {
			categoryList = null;
		} else {
			categoryList = new ArrayList<Track2Category>();
			
			try {
			    JSONObject jsonObject = new JSONObject(result);
			    
			    JSONArray jsonArrayList = jsonObject.getJSONArray("list");
			    CategoryBuilder builder = new CategoryBuilder();
			    
			    int n = jsonArrayList.length(); 
			    for (int i = 0; i < n; i++) {
			    	Track2Category track2Category = new Track2Category();
			    	// An element with a "category" key is a track: its id, title and thumb fill
			    	// the track fields, and the nested object becomes the category. Otherwise the
			    	// element itself is parsed as the category, and the track fields stay at their
			    	// defaults.
			    	if(jsonArrayList.getJSONObject(i).has("category")) {
			    		track2Category.setTrackId(jsonArrayList.getJSONObject(i).getString("id")); 
			    		track2Category.setTrackTitle(jsonArrayList.getJSONObject(i).getString("title"));
			    		track2Category.setTrackThumb(jsonArrayList.getJSONObject(i).getString("thumb"));
			    		track2Category.setCategory(builder.build(jsonArrayList.getJSONObject(i).getJSONObject("category")));
			    	} else {
			    		track2Category.setCategory(builder.build(jsonArrayList.getJSONObject(i)));
			    	}
			    	categoryList.add(track2Category);
			    }
			} catch (JSONException e) {
			    e.printStackTrace();
			    categoryList = null;
			}
		}
		
		return categoryList;
	}
	
	public static List<HomeAudioObject> getHomeAudioList(String result) {
		List<HomeAudioObject> categoryList = null;
		
		if(TextUtils.isEmpty(result)) {
			categoryList = null;
		} else {
			categoryList = new ArrayList<HomeAudioObject>();
			
			try {
			    JSONObject jsonObject = new JSONObject(result);
			    
			    JSONArray jsonArrayList = jsonObject.getJSONArray("list");
			    CategoryBuilder builder = new CategoryBuilder();
			    
			    int n = jsonArrayList.length(); 
			    for (int i = 0; i < n; i++) {
			    	HomeAudioObject track2Category = new HomeAudioObject();
			    	track2Category.setTrackId(jsonArrayList.getJSONObject(i).getString("id")); 
			    	track2Category.setTrackTitle(jsonArrayList.getJSONObject(i).getString("title"));
			    	track2Category.setSubtitle(jsonArrayList.getJSONObject(i).getString("subtitle"));
			    	track2Category.setTrackThumb(jsonArrayList.getJSONObject(i).getString("thumb"));
			    	// playtime is parsed as a float and truncated toward zero, e.g. "185.7" gives
			    	// 185. A non-numeric value throws NumberFormatException, which the
			    	// JSONException catch does not handle, so it propagates to the caller.
			    	track2Category.setPlaytime((int)Float.parseFloat(jsonArrayList.getJSONObject(i).getString("playtime")));
			    	track2Category.setTag(jsonArrayList.getJSONObject(i).getString("tag"));
			    	// Here "category" is required; an element without it throws JSONException and
			    	// the whole method returns null.
			    	track2Category.setCategory(builder.build(jsonArrayList.getJSONObject(i).getJSONObject("category")));
			    	categoryList.add(track2Category);
			    }
			} catch (JSONException e) {
			    e.printStackTrace();
			    categoryList = null;
			}
		}
		
		return categoryList;
	}

}
