/*
 * Turns a version-check response into an AppVersion through AppVersionBuilder. It returns null for
 * empty input or a JSONException. A NumberFormatException from versionCode is not caught here.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.object.AppVersion;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionFactory
{
	public static AppVersion getAppVersion(String jsonStr) {
		AppVersion appVersion = null;
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONObject object = new JSONObject(jsonStr);
				AppVersionBuilder appVersionBuilder = new AppVersionBuilder();
				appVersion = appVersionBuilder.build(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return appVersion;
	}
}
