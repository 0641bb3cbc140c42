/*
 * Parses the catelist array of a JSON string into RadioType objects, one per entry, through
 * RadioTypeBuilder.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.object.RadioType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioTypeFactory {
	/**
	 * Returns null for empty input, a missing catelist key or any bad entry, dropping types
	 * already parsed. An empty array gives an empty list.
	 */
	public static List<RadioType> getTypeList(String json){
		List<RadioType> typeList = null;
		if (TextUtils.isEmpty(json)){
			return typeList;
		}
		typeList = new ArrayList<RadioType>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONArray("catelist");
			RadioTypeBuilder radioTypeBuilder = new RadioTypeBuilder();
			int n = jsonArray.length();
			for (int i=0;i<n;i++){
				typeList.add(radioTypeBuilder.build(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			typeList = null;
			e.printStackTrace();
		}
		return typeList;
	}
}
