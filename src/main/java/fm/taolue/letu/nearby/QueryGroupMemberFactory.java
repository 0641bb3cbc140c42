/*
 * Builds a GroupObject from a JSON string: it reads the group's id, title and creator, then turns
 * each entry of the "memberlist" array into a GroupMember with GroupMemeberBuilder. Empty input or
 * any JSON error gives null instead of a partly filled object.
 */
package fm.taolue.letu.nearby;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryGroupMemberFactory {
    public static GroupObject getMembers(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        GroupObject result = null;
        result = new GroupObject();
        try {
            JSONObject jsonObject = new JSONObject(json);
            result.setId(jsonObject.getString("id"));
            result.setName(jsonObject.getString("title"));
            result.setCreatorId(jsonObject.getString("createuser"));
            JSONArray jArray = jsonObject.getJSONArray("memberlist");
            GroupMemeberBuilder builder = new GroupMemeberBuilder();
            List<GroupMember> members = new ArrayList<GroupMember>();
            for(int i=0; i<jArray.length();i++){
                members.add(builder.build(jArray.getJSONObject(i)));
            }
            result.setMembers(members);
        } catch (JSONException e) {
            // A missing key or bad member entry throws away everything already set, so the caller
            // gets null and never a half-built group.
            result = null;
        }
        return result;
    }
}
