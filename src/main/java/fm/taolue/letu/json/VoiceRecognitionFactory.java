package fm.taolue.letu.json;

import fm.taolue.letu.object.VoiceRecognition;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceRecognitionFactory {
	
	/**
	 * Create VoiceRecognition object according to the specified json string. The
	 * implementation will choose the best {@link VoiceRecognitionBuilder} 
	 * instance to build the result according to the 'service' field in the json object
	 * 
	 * @param result The specified json string
	 * @return {@link VoiceRecognition} The VoiceRecognition of built result or null if the json string is illegal. 
	 */
	public static VoiceRecognition createVoiceRecognition(String result) {
		VoiceRecognition voiceRecognition = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A missing service field throws here, so the method returns null.
			String service = jsonObject.getString("service");
			VoiceRecognitionBuilder builder = null;
			if(service.equals("cn.yunzhisheng.music")) {
				builder = new MusicRecognitionBuilder();
			} else if(service.equals("cn.yunzhisheng.stock")) {
				builder = new StockRecognitionBuilder();
			} else if(service.equals("cn.yunzhisheng.weather")) {
				builder = new WeatherRecognitionBuilder();
			} else {
				builder = new ChatRecognitionBuilder();
			}
			voiceRecognition = builder.build(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return voiceRecognition;
	}
	
}
