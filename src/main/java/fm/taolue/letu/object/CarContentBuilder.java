/*
 * Fills a CarContentObject from one JSON object, reading title, author, addTime, from, desc,
 * content, shareLink and photo as required strings.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.carkeeper.CarContentObject;
import fm.taolue.letu.json.JSONBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class CarContentBuilder implements  JSONBuilder<CarContentObject>{
	@Override
	public CarContentObject build(JSONObject jsonObject) throws JSONException {
		// Key lookup is case-sensitive, so the JSON must use addTime and shareLink exactly as
		// written; any missing key aborts the whole build with JSONException.
		CarContentObject carContentObject = new CarContentObject();
		carContentObject.setTitle(jsonObject.getString("title"));
		carContentObject.setAuthor(jsonObject.getString("author"));
		carContentObject.setAddTime(jsonObject.getString("addTime"));
		carContentObject.setFrom(jsonObject.getString("from"));
		carContentObject.setDesc(jsonObject.getString("desc"));
		carContentObject.setContent(jsonObject.getString("content"));
		carContentObject.setShareLink(jsonObject.getString("shareLink"));
		carContentObject.setPhoto(jsonObject.getString("photo"));
		return carContentObject;
	}
}
