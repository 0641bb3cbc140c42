/*
 * Builds an OPENQA voice recognition result from a JSON object. The recognised text comes from
 * text, and the answer comes from answer.text, else error.message, else a fixed fallback sentence.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.OpenQARecognition;
import fm.taolue.letu.object.VoiceRecognition;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenQARecognitionXFeiBuilder implements VoiceRecognitionBuilder {

	@Override
	public OpenQARecognition build(JSONObject jsonObject) throws JSONException {
		OpenQARecognition object = new OpenQARecognition();
		// Both answer and text are required; if either is missing, JSONException propagates to the
		// caller.
		JSONObject jsonAnswer = jsonObject.getJSONObject("answer");
		object.setText(jsonObject.getString("text"));
		object.setService(VoiceRecognition.Service.OPENQA);
		if (jsonAnswer.has("text")){
			object.setAnswerText(jsonAnswer.getString("text"));
		}else if (jsonObject.has("error")){
			JSONObject jsonError = jsonObject.getJSONObject("error");
			if (jsonError.has("message")){
				object.setAnswerText(jsonError.getString("message"));
			}
		}else{
			// Reached only when answer has no text and there is no error object.
			String defaultReleaseServiceMessage = "对不起，我暂时未能提供相关的信息。";
			object.setAnswerText(defaultReleaseServiceMessage);
		}
		return object;
	}
}
