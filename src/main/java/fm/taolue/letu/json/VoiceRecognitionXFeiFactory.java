package fm.taolue.letu.json;

import fm.taolue.letu.object.VoiceRecognition;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceRecognitionXFeiFactory {
	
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
			VoiceRecognitionBuilder builder = null;
			// A parse or builder error is logged and yields null.
			JSONObject jsonObject = new JSONObject(result);
			// A missing service selects the chat builder. A present but unrecognised service
			// leaves builder null.
			if(jsonObject.has("service")) {
				String service = jsonObject.getString("service");
				if(service.equals("music")) {
					builder = new MusicRecognitionBuilder();
				} else if(service.equals("stock")) {
					builder = new StockRecognitionBuilder();
				} else if(service.equals("weather")) {
					builder = new WeatherRecognitionXFeiBuilder();
				} else if(service.equals("letu")) {
					builder = new LetuRecognitionXFeiBuilder();
				} else if(service.equals("openQA")) {
					builder = new OpenQARecognitionXFeiBuilder();
				}
			} else {
				builder = new ChatRecognitionBuilder();
			}
			// unknown services have no builder
			if(builder != null) {
				voiceRecognition = builder.build(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return voiceRecognition;
	}
	
}
