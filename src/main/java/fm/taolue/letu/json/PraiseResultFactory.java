/*
 * Parses a JSON string into a PraiseResult through PraiseResultBuilder.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.object.PraiseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class PraiseResultFactory {
	public static PraiseResult createResult(String json){
		// Stays null for empty input and on JSONException, which is only printed, so callers must
		// check for null.
		PraiseResult result = null;
		if (!TextUtils.isEmpty(json)){
			try {
				JSONObject jsonObject = new JSONObject(json);
				PraiseResultBuilder builder = new PraiseResultBuilder();
				result = builder.build(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
