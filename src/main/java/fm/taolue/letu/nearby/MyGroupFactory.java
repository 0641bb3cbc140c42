/*
 * Parses a response whose top-level "list" array holds the user's groups, building each entry with
 * MyGroupBuilder. It returns null for null or empty content. It returns an empty list when the
 * array is empty.
 */
package fm.taolue.letu.nearby;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupFactory {

    public static List<GroupObject> getMyGroups(String content) {
        List<GroupObject> list = null;
        if (TextUtils.isEmpty(content)) {
            list = null;
            return list;
        }
        list = new ArrayList<GroupObject>();
        try {
            JSONObject json = new JSONObject(content);
            JSONArray jsonArray = json.getJSONArray("list");
            MyGroupBuilder builder = new MyGroupBuilder();
            for (int i = 0; i < jsonArray.length(); i++) {
                GroupObject objectGroup = builder.build(jsonArray
                        .getJSONObject(i));
                list.add(objectGroup);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list = null;
            return list;
        }
        return list;
    }
}
