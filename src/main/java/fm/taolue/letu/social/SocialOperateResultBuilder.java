/*
 * Turns the JSON reply to a social operation into a SocialResult, taking its code from the integer
 * field "r" and its message from "msg". A missing or wrongly typed field makes getInt or getString
 * throw JSONException.
 */
package fm.taolue.letu.social;

import fm.taolue.letu.json.ResultBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialOperateResultBuilder implements ResultBuilder {

	@Override
	public SocialResult build(JSONObject jsonObj) throws JSONException {
		SocialResult sr = new SocialResult();
		sr.setCode(jsonObj.getInt("r"));
		sr.setMsg(jsonObj.getString("msg"));
		return sr;
	}

}
