/*
 * Parses the "list" array of a JSON string into BlackListObject entries, built one at a time by
 * BlackListBuilder.
 */
package fm.taolue.letu.object;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 黑名单集合
 * 
 */
public class BlackListFactory {
	public static List<BlackListObject> getBlackList(String json){
		BlackListObject blackListObject;
		JSONArray jsonArray;
		// The list is created before parsing, so a JSON error returns the entries built up to that
		// point, or an empty list, never null.
		List<BlackListObject> list = new ArrayList<BlackListObject>();
		try {
			BlackListBuilder builder = new BlackListBuilder();
			JSONObject jsonObject = new JSONObject(json);
			jsonArray = jsonObject.getJSONArray("list");
			for(int i = 0;i<jsonArray.length();i++){
				blackListObject = builder.build(jsonArray.getJSONObject(i));
				list.add(blackListObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
