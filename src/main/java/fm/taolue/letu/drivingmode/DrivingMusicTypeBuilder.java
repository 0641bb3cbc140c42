/*
 * Maps one JSON object of the category list to a DrivingMusicType. audiourl, title, id and thumb
 * are required, since getString throws JSONException when a key is missing; time is optional and
 * stays unset when absent.
 */
package fm.taolue.letu.drivingmode;

import fm.taolue.letu.json.JSONBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个类型对应的Builder
 * 
 */
public class DrivingMusicTypeBuilder implements JSONBuilder<DrivingMusicType> {

	@Override
	public DrivingMusicType build(JSONObject jsonObject) throws JSONException {
		DrivingMusicType item = new DrivingMusicType();
		item.setAudioUrl(jsonObject.getString("audiourl"));
		item.setTitle(jsonObject.getString("title"));
		item.setId(jsonObject.getString("id"));
		item.setThumb(jsonObject.getString("thumb"));
		if(jsonObject.has("time")){
			item.setTime(jsonObject.getString("time"));
		}
		return item;
	}

}
