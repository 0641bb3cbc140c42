/*
 * Maps one member JSON object to a GroupMember. The keys "userid", "sitefrom" and "thumb" are
 * required, and getString throws JSONException if any is missing, which also aborts the group
 * build that called it. "nickname" and "sex" are optional and left unset when absent.
 */
package fm.taolue.letu.nearby;

import fm.taolue.letu.json.JSONBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemeberBuilder implements JSONBuilder<GroupMember> {

    @Override
    public GroupMember build(JSONObject json) throws JSONException {
        GroupMember groupMember = new GroupMember();
        groupMember.setUserId(json.getString("userid"));
        groupMember.setSiteFrom(json.getString("sitefrom"));
        if(json.has("nickname")){
            groupMember.setName(json.getString("nickname"));
        }
        groupMember.setAvatar(json.getString("thumb"));
        if(json.has("sex")){
            groupMember.setGender(json.getString("sex"));
        }
        return groupMember;
    }
}
