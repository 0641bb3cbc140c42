/*
 * Parses a JSON string whose "list" array holds user records, building each one with
 * QueryUserBuilder into a new list.
 */
package fm.taolue.letu.nearby;

import android.text.TextUtils;

import fm.taolue.letu.user.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 查全部用户
 */
public class QueryUserFactory {

    public static List<User> getUsers(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Gives null, not an empty list, for empty input or any JSON error, so callers must check
        // for null; one bad record anywhere drops the whole list.
        List<User> users = null;
        try {
            users = new ArrayList<User>();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jArray = jsonObject.getJSONArray("list");
            QueryUserBuilder builder = new QueryUserBuilder();
            for (int i = 0; i < jArray.length(); i++) {
                users.add(builder.build(jArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            users = null;
        }
        return users;
    }
}
