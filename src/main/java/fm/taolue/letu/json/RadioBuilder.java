/*
 * Builds a Radio from a station object and, when a program list is present, attaches its programs
 * with end times taken from the next program's start.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.object.Radio;
import fm.taolue.letu.object.RadioProgram;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioBuilder implements JSONBuilder<Radio> {

	@Override
	public Radio build(JSONObject jsonObject) throws JSONException {
		Radio radio = new Radio();
		// These six station keys are required and throw to the caller; errors in the program list
		// below are caught instead.
		radio.setId(jsonObject.getInt("id"));
		radio.setRegion(jsonObject.getString("region"));
		radio.setType(jsonObject.getString("category"));
		radio.setName(jsonObject.getString("name"));
		radio.setLiveUrl(jsonObject.getString("address"));
		radio.setChannel(jsonObject.getString("channel"));
		try {
			JSONArray jsonArray = null;
			// menulist wins. broadlist is used only when its string form is non-empty, and with
			// neither key the radio is returned without a program list.
			if (jsonObject.has("menulist")){
				jsonArray = jsonObject.getJSONArray("menulist");
			}
			else if (jsonObject.has("broadlist") && !TextUtils.isEmpty(jsonObject.getString("broadlist")))
				jsonArray = jsonObject.getJSONArray("broadlist");
			else{
				return radio;
			}
			List<RadioProgram> listObjects = new ArrayList<RadioProgram>();
			// Every program is seeded with the station's id, name and live URL, and a null cover.
			RadioProgramBuilder builder = new RadioProgramBuilder(radio.getId(), radio.getName(), radio.getLiveUrl(), null);
			int n = jsonArray.length();
			// Each program ends when the next starts, e.g. starts 08:00, 09:00 and 10:00 give ends
			// 09:00 and 10:00, and the last wraps round to 08:00.
			for (int i=0;i<n;i++){
				listObjects.add(builder.build(jsonArray.getJSONObject(i)));
				if (i > 0){
					listObjects.get(i-1).setEndTime(listObjects.get(i).getStartTime());
				}
			}
			if (n != 0){
				listObjects.get(n-1).setEndTime(listObjects.get(0).getStartTime());
			}
			radio.setRadioProgramList(listObjects);
		} catch (JSONException e) {
			//电台节目单的结果为null
			System.out.println(e.toString());
		}
		return radio;
	}

}
