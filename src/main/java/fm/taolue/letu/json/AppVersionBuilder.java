/*
 * Reads description, downloadUrl and versionCode into an AppVersion. versionCode is sent as a
 * string and parsed, so non-numeric text throws NumberFormatException.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.AppVersion;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionBuilder implements JSONBuilder<AppVersion> {

	public AppVersion build(JSONObject jsonObject) throws JSONException {
		AppVersion appVersion = new AppVersion();
		appVersion.setDescription(jsonObject.getString("description"));
		appVersion.setDownloadUrl(jsonObject.getString("downloadUrl"));
		appVersion.setVersionCode(Integer.parseInt(jsonObject.getString("versionCode")));
		return appVersion;
	}

}
