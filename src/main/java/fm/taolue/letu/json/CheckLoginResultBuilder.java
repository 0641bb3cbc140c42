/*
 * Reads result code r and msg, plus an optional t. t is in seconds and is stored in milliseconds
 * as the expiry, so 1500 becomes 1500000.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.user.UpdateExpiresResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckLoginResultBuilder implements ResultBuilder {

	public UpdateExpiresResult build(JSONObject jsonObject) throws JSONException {
		UpdateExpiresResult result = new UpdateExpiresResult();
		result.setCode(jsonObject.getInt("r"));
		result.setMsg(jsonObject.getString("msg"));
		if(jsonObject.has("t")) {
			long t = jsonObject.getLong("t");
			t *= 1000L;
			result.setExpires(t);
		}
		return result;
	}

}
