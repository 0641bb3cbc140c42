/*
 * Maps a dialog recognition JSON object to a DialogRecognition, choosing a service from its code
 * and an answer from its optional general block.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.DialogRecognition;
import fm.taolue.letu.object.VoiceRecognition;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogRecognitionBuilder implements VoiceRecognitionBuilder {

	@Override
	public DialogRecognition build(JSONObject jsonObject) throws JSONException {
		DialogRecognition letuRecognition = new DialogRecognition();
		letuRecognition.setText(jsonObject.getString("text"));
		String code = jsonObject.getString("code");
		VoiceRecognition.Service service;
		// Only the exact codes FORECAST and STOCK_INFO pick weather or stock; any other code, an
		// empty string included, falls back to chat.
		if (code.equals("FORECAST")) service = VoiceRecognition.Service.WEATHER;
		else if (code.equals("STOCK_INFO")) service = VoiceRecognition.Service.STOCK;
		else service = VoiceRecognition.Service.CHAT;
		letuRecognition.setService(service);
		if (jsonObject.has("general")) letuRecognition.setAnswerText(jsonObject.getJSONObject("general").getString("text"));
		else letuRecognition.setAnswerText("对不起，我暂时不能理解您所说的话。");
		return letuRecognition;
	}

}
