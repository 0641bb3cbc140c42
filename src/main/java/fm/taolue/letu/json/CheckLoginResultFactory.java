/*
 * Parses a login-check response into an UpdateExpiresResult through CheckLoginResultBuilder. It
 * returns null for empty input or when the JSON is malformed or missing r or msg.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.user.UpdateExpiresResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckLoginResultFactory {

	public static UpdateExpiresResult createResult(String jsonStr) {
		UpdateExpiresResult result = null;
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject object = new JSONObject(jsonStr);
				CheckLoginResultBuilder builder = new CheckLoginResultBuilder();
				result = builder.build(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

}
