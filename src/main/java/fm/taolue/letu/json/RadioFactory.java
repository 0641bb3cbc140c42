/*
 * Parses the list array of a JSON string into Radio objects with RadioBuilder.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.object.Radio;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioFactory {
	/**
	 * Returns null for empty input or when any entry throws JSONException, so one bad station
	 * drops the whole list. An empty array gives an empty list.
	 */
	public static List<Radio> getRadioList(String json){
		List<Radio> radioList = null;
		if (TextUtils.isEmpty(json)){
			return radioList;
		}
		radioList = new ArrayList<Radio>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			RadioBuilder radioBuilder = new RadioBuilder();
			int n = jsonArray.length();
			for (int i=0;i<n;i++){
				radioList.add(radioBuilder.build(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			radioList = null;
			e.printStackTrace();
		}
		return radioList;
	}
}
