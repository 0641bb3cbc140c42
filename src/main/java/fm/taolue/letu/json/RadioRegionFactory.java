/*
 * Parses the regionlist array of a JSON string into RadioRegion objects, one per entry, through
 * RadioRegionBuilder.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.object.RadioRegion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioRegionFactory {
	/**
	 * Returns null for empty input, a missing regionlist key or any bad entry, discarding regions
	 * already parsed. An empty array yields an empty list.
	 */
	public static List<RadioRegion> getRegionList(String json){
		List<RadioRegion> regionList = null;
		if (TextUtils.isEmpty(json)){
			return regionList;
		}
		regionList = new ArrayList<RadioRegion>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONArray("regionlist");
			RadioRegionBuilder RadioRegionBuilder = new RadioRegionBuilder();
			int n = jsonArray.length();
			for (int i=0;i<n;i++){
				regionList.add(RadioRegionBuilder.build(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			regionList = null;
			e.printStackTrace();
		}
		return regionList;
	}
}
