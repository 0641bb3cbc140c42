/*
 * Builds a WeatherRecognition from a speech-service reply, tagged with the WEATHER service.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.VoiceRecognition;
import fm.taolue.letu.object.WeatherRecognition;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherRecognitionBuilder implements VoiceRecognitionBuilder {

	@Override
	public WeatherRecognition build(JSONObject jsonObject) throws JSONException {
		WeatherRecognition weatherRecognition = new WeatherRecognition();
        weatherRecognition.setText(jsonObject.getString("text"));
        weatherRecognition.setService(VoiceRecognition.Service.WEATHER);
        // The answer is chosen in order: general.text, else error.message, else a fixed fallback
        // message. If "error" exists without "message", the answer text is left unset rather than
        // falling back.
        if(jsonObject.has("general")) {
        	JSONObject answer = jsonObject.getJSONObject("general");
        	weatherRecognition.setAnswerText(answer.getString("text"));
        } else if(jsonObject.has("error")) {
        	JSONObject error = jsonObject.getJSONObject("error");
        	if (error.has("message")) {
        		weatherRecognition.setAnswerText(error.getString("message"));
        	}
        } else {
        	weatherRecognition.setAnswerText("对不起，我暂时未能提供相关的信息。");
        }
        return weatherRecognition;
	}

}
