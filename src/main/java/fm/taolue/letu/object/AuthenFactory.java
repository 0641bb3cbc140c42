/*
 * Parses a JSON string and builds an AuthenObject from its "list" object; on a JSON error it
 * prints the stack trace and returns null.
 */
package fm.taolue.letu.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证工厂
 */
public class AuthenFactory {
	/**
	 * 获得认证对象
	 */
	public static AuthenObject getAuthen(String json) {
		AuthenBuilder authenBuilder = new AuthenBuilder();
		AuthenObject authenObject = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			authenObject = authenBuilder.build(jsonObject.getJSONObject("list"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return authenObject;
	}
}
