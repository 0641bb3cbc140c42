/*
 * Maps one notification JSON object to a MsgObject, together with a PostObject stub that holds
 * only the related post's id, text and image. Every key is read with getString, so any missing key
 * throws a JSONException back to the caller.
 */
package fm.taolue.letu.carcircle;

import fm.taolue.letu.json.JSONBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class CarCircleMsgBuilder implements JSONBuilder<MsgObject> {
    @Override
    public MsgObject build(JSONObject json) throws JSONException {
        MsgObject msgObject = new MsgObject();
        msgObject.setSenderName(json.getString("nickname"));
        msgObject.setSenderAvatar(json.getString("profile"));
        msgObject.setSenderId(json.getString("userid"));
        msgObject.setContent(json.getString("content"));
        msgObject.setSendTime(json.getString("commtime"));
        msgObject.setMsgId(json.getString("commid"));
        msgObject.setType(json.getString("type"));
        // A review value of "0" means not reviewed; any other value counts as reviewed.
        if (json.getString("review").equals("0")) {
            msgObject.setReviewed(false);
        } else {
            msgObject.setReviewed(true);
        }
        PostObject postObject=new PostObject();
        postObject.setId(json.getString("dynid"));
        postObject.setContent(json.getString("dyncontent"));
        postObject.setImageUrl(json.getString("dynimage"));
        msgObject.setPostObject(postObject);
        return msgObject;
    }
}
