/*
 * Copies the carmodel, license and certify strings of one JSON object into a new AuthenObject; any
 * missing key throws JSONException to the caller.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.json.JSONBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json转认证信息
 */
public class AuthenBuilder implements JSONBuilder<AuthenObject> {

	@Override
	public AuthenObject build(JSONObject jsonObject) throws JSONException {
		AuthenObject authenObject = new AuthenObject();
		authenObject.setCarmodel(jsonObject.getString("carmodel"));
		authenObject.setLicense(jsonObject.getString("license"));
		authenObject.setCertify(jsonObject.getString("certify"));
		return authenObject;
	}

}
