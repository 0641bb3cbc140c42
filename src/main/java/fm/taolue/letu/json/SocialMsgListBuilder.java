/*
 * Maps one message entry into a SocialMsgObject carrying the sender fields, the message and a
 * review flag, plus a small PostObject built from the same flat object's dyn-prefixed keys. Every
 * key is read with getString, so any missing key throws JSONException and SocialMsgListFactory
 * discards the whole list.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.social.PostObject;
import fm.taolue.letu.social.SocialMsgObject;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialMsgListBuilder implements JSONBuilder<SocialMsgObject> {

	@Override
	public SocialMsgObject build(JSONObject jsonObject) throws JSONException {
		SocialMsgObject msgObject = new SocialMsgObject();
		msgObject.setSenderName(jsonObject.getString("nickname"));
		msgObject.setSenderAvatar(jsonObject.getString("profile"));
		msgObject.setSenderGender(jsonObject.getString("sex"));
		msgObject.setSenderId(jsonObject.getString("userid"));
		msgObject.setSenderPlatform(jsonObject.getString("sitefrom"));
		msgObject.setContent(jsonObject.getString("content"));
		msgObject.setSendTime(jsonObject.getString("commtime"));
		msgObject.setMsgId(jsonObject.getString("commid"));

		// Only "0" means not reviewed; any other string counts as reviewed.
		if(jsonObject.getString("review").equals("0")) {
			msgObject.setReviewed(false);
		} else {
			msgObject.setReviewed(true);
		}
		
		// Add object
		PostObject postObject = new PostObject();
		// The referenced post is carried inline in the message entry, so only its id, content,
		// audio and image are available here.
		postObject.setId(jsonObject.getString("dynid"));
		postObject.setContent(jsonObject.getString("dyncontent"));
		postObject.setAudioUrl(jsonObject.getString("dynvoice"));
		postObject.setImageUrl(jsonObject.getString("dynimage"));
		msgObject.setPostObject(postObject);
		
		return msgObject;
	}

}
