/*
 * Maps one group entry of the user's own group list to a GroupObject. The keys "id", "title",
 * "logo", "password", "createtime", "confid", "memberCount", "onlineCount" and "iscreate" are
 * required, and a missing one throws JSONException. "label", "description" and "isjoin" are
 * optional.
 */
package fm.taolue.letu.nearby;

import fm.taolue.letu.json.JSONBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupBuilder implements JSONBuilder<GroupObject> {

    @Override
    public GroupObject build(JSONObject json) throws JSONException {
        GroupObject groupObject = new GroupObject();
        groupObject.setId(json.getString("id"));
        groupObject.setName(json.getString("title"));
        groupObject.setLogo(json.getString("logo"));
        groupObject.setPassword(json.getString("password"));
        if (json.has("label")) {
            groupObject.setLabel(json.getString("label"));
        }
        if (json.has("description")) {
            groupObject.setDescription(json.getString("description"));
        }
        groupObject.setCreateTime(json.getString("createtime"));
        groupObject.setConfId(json.getString("confid"));
        groupObject.setMemberCount(json.getString("memberCount"));
        groupObject.setOnlineCount(json.getString("onlineCount"));


        // Only the exact string "1" counts as created; "0", "true" or any other value gives false.
        if (json.getString("iscreate").equals("1")) {
            groupObject.setIsCreate(true);
        } else {
            groupObject.setIsCreate(false);
        }

        // When "isjoin" is absent, setIsJoin is never called and the GroupObject keeps its own
        // default.
        if (json.has("isjoin")) {
            if (json.getString("isjoin").equals("1")) {
                groupObject.setIsJoin(true);
            } else {
                groupObject.setIsJoin(false);
            }
        }

        return groupObject;
    }
}
