/*
 * Turns comment response text into a CommentResult by parsing it to a JSONObject and passing it to
 * CommentResultBuilder; null or empty text yields null, and a JSONException is printed and also
 * yields null.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.comment.CommentResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentResultFactory {
	
	public static CommentResult createResult(String jsonText){
		
		CommentResult commentResult = null;
		
		if(TextUtils.isEmpty(jsonText)){
			
		}
		else{
			try {
				JSONObject jsonObject = new JSONObject(jsonText);
				CommentResultBuilder resultBuilder = new CommentResultBuilder();
				commentResult = resultBuilder.build(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return commentResult;
	}

}
