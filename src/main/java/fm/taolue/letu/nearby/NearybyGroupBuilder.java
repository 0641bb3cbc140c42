/*
 * Maps one group JSON object to a full GroupObject, including its member list. It serves the
 * single-group and nearby-group parsers. The keys "id", "title", "place", "label", "logo",
 * "description", "confid", "createuser", "password", "createtime" and "memberlist" are required,
 * and a missing one throws JSONException. "latitude", "longitude", "memberCount" and "createfrom"
 * are optional and left unset when absent.
 */
package fm.taolue.letu.nearby;

import android.text.TextUtils;

import fm.taolue.letu.json.JSONBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearybyGroupBuilder implements JSONBuilder<GroupObject> {

    @Override
    public GroupObject build(JSONObject json) throws JSONException {
        GroupObject groupObject = new GroupObject();
        groupObject.setId(json.getString("id"));
        groupObject.setName(json.getString("title"));
        groupObject.setPlace(json.getString("place"));
        groupObject.setLabel(json.getString("label"));
        groupObject.setLogo(json.getString("logo"));
        groupObject.setDescription(json.getString("description"));
        // getDouble also accepts a numeric string, so "31.2" and 31.2 both parse, while a
        // non-numeric value throws.
        if (json.has("latitude")) {
            groupObject.setLatitude(json.getDouble("latitude"));
        }
        if (json.has("longitude")) {
            groupObject.setLongitude(json.getDouble("longitude"));
        }

        groupObject.setConfId(json.getString("confid"));
        if (json.has("memberCount")) {
            groupObject.setMemberCount(json.getString("memberCount"));
        }

        groupObject.setCreatorId(json.getString("createuser"));
        if (json.has("createfrom")) {
            groupObject.setCreatorPlatform(json.getString("createfrom"));
        }
        groupObject.setPassword(json.getString("password"));
        groupObject.setCreateTime(json.getString("createtime"));

        // The member list is first read as a string, so an empty-string value gives an empty list.
        // An array value turns into its non-empty JSON text and is then parsed as an array. For
        // example, "memberlist": "" gives no members, and "memberlist": [{...},{...}] gives two.
        if(TextUtils.isEmpty(json.getString("memberlist"))){
            groupObject.setMembers(new ArrayList<GroupMember>());
        }else{
            JSONArray memberArray = json.getJSONArray("memberlist");
            GroupMemeberBuilder memeberBuilder = new GroupMemeberBuilder();
            List<GroupMember> groupMembers = new ArrayList<GroupMember>();
            // Each member goes through GroupMemeberBuilder, so a member missing a required key
            // makes the whole group fail.
            for (int i = 0; i < memberArray.length(); i++) {
                groupMembers.add(memeberBuilder.build(memberArray.getJSONObject(i)));
            }
            groupObject.setMembers(groupMembers);
        }
        return groupObject;
    }
}
