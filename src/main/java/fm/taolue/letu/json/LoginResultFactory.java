/*
 * Parses login response text and hands it to LoginResultBuilder; null or empty text yields null,
 * and invalid JSON or a missing required key prints the stack trace and yields null.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.user.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResultFactory {
	
	public static LoginResult createResult(String jsonText){
		
		LoginResult loginResult = null;
		
		if(TextUtils.isEmpty(jsonText)){
			
		}
		else{
			try {
				JSONObject jsonObject = new JSONObject(jsonText);
				LoginResultBuilder resultBuilder = new LoginResultBuilder();
				loginResult = resultBuilder.build(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return loginResult;
	}

}
