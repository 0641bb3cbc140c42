/*
 * Parses a response listing all activities into RadioActivity objects, passing each element of the
 * data array to RadioActivityBuilder.
 */
package fm.taolue.letu.voicematcher;

import android.text.TextUtils;

import fm.taolue.letu.json.JSONBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioActivityFactory {

	/**
	 * Returns null for null or empty input or malformed JSON, an empty list when errcode is not 0,
	 * and otherwise one entry per data element in array order.
	 */
	public static List<RadioActivity> getRadioActivityList(String json) {
		List<RadioActivity> activityList=null;
		if(!TextUtils.isEmpty(json)){
			activityList=new ArrayList<RadioActivity>();
			JSONBuilder<RadioActivity> builder=new RadioActivityBuilder();
			try {
				JSONObject object = new JSONObject(json);
				int errcode = object.getInt("errcode");
				if (errcode == 0) {
					JSONArray jsonarray=object.getJSONArray("data");
					
					for (int i = 0, len = (jsonarray.length()); i < len; i++) {
						
						RadioActivity activity = builder.build(jsonarray.getJSONObject(i));
						if(activity!=null){
							activityList.add(activity);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Any entries parsed so far are discarded, so a parse error reaches callers as
				// null rather than as a truncated list.
				activityList=null;
			}
			
		}
		return activityList;
	}

}
