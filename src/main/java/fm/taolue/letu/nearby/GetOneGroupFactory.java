/*
 * Parses one group from a JSON string with NearybyGroupBuilder. It returns null when the content
 * is null or empty, or when the JSON is malformed or lacks a key the builder requires.
 */
package fm.taolue.letu.nearby;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOneGroupFactory {

    public static GroupObject getOneGroup(String content) {
        GroupObject object = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                NearybyGroupBuilder builder = new NearybyGroupBuilder();
                object = builder.build(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }
        return object;
    }
}
