/*
 * Reads a login response into a LoginResult; r, msg, memberid, token and hasbindmobile are
 * required, while t is optional.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.user.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResultBuilder implements ResultBuilder {

	@Override
	public LoginResult build(JSONObject jsonObject) throws JSONException {
		LoginResult loginResult = new LoginResult();
		loginResult.setCode(jsonObject.getInt("r"));
		loginResult.setMsg(jsonObject.getString("msg"));
		if(jsonObject.has("t")){
			// t is multiplied by 1000, so 3600 becomes 3600000; without t no expiry is set.
			long expires = jsonObject.getLong("t")*1000;
			loginResult.setExpires(expires);
		}
		loginResult.setMemberid(jsonObject.getString("memberid"));
		loginResult.setToken(jsonObject.getString("token"));
		// Any value other than 0 counts as bound.
		if(jsonObject.getInt("hasbindmobile") == 0){
			loginResult.setHasBindPhone(false);
		}
		else{
			loginResult.setHasBindPhone(true);
		}
		return loginResult;
	}

}
