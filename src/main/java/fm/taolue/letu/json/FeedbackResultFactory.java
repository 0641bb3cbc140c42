/*
 * Parses feedback response text and delegates to FeedbackResultBuilder; null or empty text yields
 * null, and invalid JSON or a missing key prints the stack trace and also yields null.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.object.FeedbackResult;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackResultFactory {
	
	public static FeedbackResult createResult(String jsonText){
		
		FeedbackResult FeedbackResult = null;
		
		if(TextUtils.isEmpty(jsonText)){
			
		}
		else{
			try {
				JSONObject jsonObject = new JSONObject(jsonText);
				FeedbackResultBuilder resultBuilder = new FeedbackResultBuilder();
				FeedbackResult = resultBuilder.build(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return FeedbackResult;
	}
}
