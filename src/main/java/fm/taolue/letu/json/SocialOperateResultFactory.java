/*
 * Parses the response of a social operation into a SocialResult through
 * SocialOperateResultBuilder, returning null for empty input or unparsable JSON.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.social.SocialOperateResultBuilder;
import fm.taolue.letu.social.SocialResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialOperateResultFactory {
	
	public static SocialResult createResult(String result) {
		SocialResult socialResult = null;
		if(!TextUtils.isEmpty(result)) {
			JSONObject publishResultObject;
			try {
				// Unlike the list factories, the text is parsed as-is, without Java unescaping.
				publishResultObject = new JSONObject(result);
				SocialOperateResultBuilder builder = new SocialOperateResultBuilder();
				socialResult = builder.build(publishResultObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return socialResult;
	}

}
