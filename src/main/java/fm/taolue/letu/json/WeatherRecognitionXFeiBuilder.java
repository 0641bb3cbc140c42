/*
 * Builds a WeatherRecognition from a speech-service reply whose "data" object is required. The
 * answer is composed as one sentence from the forecast array when data has a result; otherwise
 * error.message or a fixed fallback message is used.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.VoiceRecognition;
import fm.taolue.letu.object.WeatherRecognition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherRecognitionXFeiBuilder implements VoiceRecognitionBuilder {

	/**
	 * 语义识别，查询天气 
	 * result 为7项的数组，取第2项的 city、weather、tempRange、wind 组成回答
	 */
	@Override
	public WeatherRecognition build(JSONObject jsonObject) throws JSONException {
		WeatherRecognition weatherRecognition = new WeatherRecognition();
		// data is read first, so a reply without it throws JSONException before any field is set,
		// and the factory returns null.
		JSONObject dataObject = jsonObject.getJSONObject("data");
        weatherRecognition.setText(jsonObject.getString("text"));
        weatherRecognition.setService(VoiceRecognition.Service.WEATHER);
        if(dataObject.has("result")) {
        	JSONArray answer = dataObject.getJSONArray("result");
        	StringBuilder weatherDetail = new StringBuilder();
        	// Any length other than 7 leaves the builder empty, so the answer text becomes an
        	// empty string, not the fallback message.
        	if(answer.length() == 7) {
        		// The cast needs element 1 to be a JSON object; anything else throws
        		// ClassCastException, which the factory does not catch.
        		JSONObject todayWeather = (JSONObject)answer.get(1); // today's weather
        		weatherDetail.append(todayWeather.getString("city")).append("今天的天气");
        		weatherDetail.append(todayWeather.getString("weather")).append(",温度");
        		weatherDetail.append(todayWeather.getString("tempRange")).append(","); //温度
        		weatherDetail.append(todayWeather.getString("wind"));
        	}
        	weatherRecognition.setAnswerText(weatherDetail.toString());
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
