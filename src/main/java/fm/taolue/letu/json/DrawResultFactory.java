/*
 * Parses a lucky-draw response into a LuckDrawObject, reading the error code and message first and
 * the prize fields only when a data object is present.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.object.LuckDrawObject;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawResultFactory {
	/**
	 * 返回抽奖结果对象.
	 * 
	 * @param jsonText
	 * @return 抽奖结果对象，失败返回null。
	 */
	static public LuckDrawObject getLuckDrawObject(String jsonText) {
		LuckDrawObject result = null;

		if (TextUtils.isEmpty(jsonText)) {

		} else {

			result = new LuckDrawObject();
			try {
				JSONObject jsonObject = new JSONObject(jsonText);
				result.setResultCode(jsonObject.getInt("errcode"));
				result.setMsg(jsonObject.getString("errmsg"));
				if (jsonObject.has("data")) {
					JSONObject dataObject = jsonObject.getJSONObject("data");
					result.setName(dataObject.getString("fdName"));
					result.setDescription(dataObject.getString("fdDescription"));
					result.setLeftTryNum(dataObject.getInt("fdLeft"));
				}
			} catch (JSONException e) {
				// Any missing required key, including the three inside data, discards the partly
				// filled object, so callers see null rather than half a result.
				result = null;
			}
		}

		return result;
	}
}
