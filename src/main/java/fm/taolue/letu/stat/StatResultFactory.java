/*
 * Parses raw reply text into a StatResult through StatResultBuilder. It returns null for null or
 * empty text, and for text that fails to parse or lacks a field, so callers must check for null
 * before using the result.
 */
package fm.taolue.letu.stat;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广播统计工厂类
 *
 */
public class StatResultFactory {
    public static StatResult createResult(String jsonTxt) {
        StatResult result = null;
        if (!TextUtils.isEmpty(jsonTxt)) {
            try {
                JSONObject jObject = new JSONObject(jsonTxt);
                StatResultBuilder builder = new StatResultBuilder();
                result = builder.build(jObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
