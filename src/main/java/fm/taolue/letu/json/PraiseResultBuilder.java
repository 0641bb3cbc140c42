/*
 * Reads a praise result's code from key r and its message from msg; a missing key throws
 * JSONException.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.PraiseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class PraiseResultBuilder implements ResultBuilder {

	@Override
	public PraiseResult build(JSONObject jsonObject) throws JSONException {
		PraiseResult result = new PraiseResult();
		result.setCode(jsonObject.getInt("r"));
		result.setMsg(jsonObject.getString("msg"));
		return result;
	}

}
