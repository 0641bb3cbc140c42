/*
 * Turns a message list response into SocialMsgObjects, unescaping Java escape sequences in the
 * text before parsing and building each "list" element with SocialMsgListBuilder.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.social.SocialMsgObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialMsgListFactory {
	
	public static List<SocialMsgObject> getMsgList(String result) {
		List<SocialMsgObject> msgList = null;
		
		// A null or empty input gives null; a JSONException anywhere, even in one element, also
		// yields null rather than the items built so far.
		if(TextUtils.isEmpty(result)) {
			msgList = null;
		} else {
			msgList = new ArrayList<SocialMsgObject>();
			
			try {
				JSONObject jsonObject = new JSONObject(StringEscapeUtils.unescapeJava(result));
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				SocialMsgListBuilder builder = new SocialMsgListBuilder();
				for(int i = 0; i < jsonArray.length(); i++) {
					SocialMsgObject msgObject = builder.build(jsonArray.getJSONObject(i));
					msgList.add(msgObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msgList = null;
			}
		}
		
		return msgList;
	}

}
