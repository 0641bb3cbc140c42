/*
 * Turns a recognition result into a LetuRecognition tagged with the LETU service, taking the
 * answer text from the first source found; semantic is required even when only the error block is
 * used.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.LetuRecognition;
import fm.taolue.letu.object.VoiceRecognition;

import org.json.JSONException;
import org.json.JSONObject;

public class LetuRecognitionXFeiBuilder implements VoiceRecognitionBuilder {

	@Override
	public LetuRecognition build(JSONObject jsonObject) throws JSONException {
		LetuRecognition letuRecognition = new LetuRecognition();
		JSONObject resultObject = jsonObject.getJSONObject("semantic");
		letuRecognition.setText(jsonObject.getString("text"));
		letuRecognition.setService(VoiceRecognition.Service.LETU);
		// A slots category wins, then error.message, then the fixed fallback reply; an error block
		// lacking a message leaves the answer unset.
		if (resultObject.has("slots")) letuRecognition.setAnswerText(resultObject.getJSONObject("slots").getString("category"));
		else if (jsonObject.has("error")){
			JSONObject errorObject = jsonObject.getJSONObject("error");
			if (errorObject.has("message")){
				letuRecognition.setAnswerText(errorObject.getString("message"));
			}
		}else{
            letuRecognition.setAnswerText("对不起，我暂时未能提供相关的信息。");
        }
		return letuRecognition;
	}

}
