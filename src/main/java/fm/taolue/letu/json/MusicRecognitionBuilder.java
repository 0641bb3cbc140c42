/*
 * Builds a MusicRecognition tagged with the MUSIC service from the recognised text and the intent
 * object nested in semantic, both of which are required.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.MusicRecognition;
import fm.taolue.letu.object.VoiceRecognition;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicRecognitionBuilder implements VoiceRecognitionBuilder {

	@Override
	public MusicRecognition build(JSONObject jsonObject) throws JSONException {
		MusicRecognition letuRecognition = new MusicRecognition();
		letuRecognition.setText(jsonObject.getString("text"));
		letuRecognition.setService(VoiceRecognition.Service.MUSIC);
		JSONObject resultObject = jsonObject.getJSONObject("semantic");
		JSONObject slotsObject = resultObject.getJSONObject("intent");
		// keyword and song are optional and left unset when absent, so both may be missing.
		if (slotsObject.has("keyword")) letuRecognition.setKeyword(slotsObject.getString("keyword"));
		if (slotsObject.has("song")) letuRecognition.setSong(slotsObject.getString("song"));
		return letuRecognition;
	}

}
