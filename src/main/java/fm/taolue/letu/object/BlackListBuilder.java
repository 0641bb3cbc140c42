/*
 * Builds one blacklist entry from JSON: the userid, nickname and profile strings plus the block
 * time.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.json.JSONBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转为黑名单对象
 *
 */
public class BlackListBuilder implements JSONBuilder<BlackListObject> {

	@Override
	public BlackListObject build(JSONObject jsonObject) throws JSONException {
		BlackListObject blackListObject = new BlackListObject();
		blackListObject.setUserid(jsonObject.getString("userid"));
		blackListObject.setNickname(jsonObject.getString("nickname"));
		blackListObject.setProfile(jsonObject.getString("profile"));
		// blacktime is a numeric string scaled by 1000, so "1500" becomes 1500000; a non-numeric
		// value throws NumberFormatException, which the callers' JSONException handlers do not
		// catch.
		long blacktime = Long.parseLong(jsonObject.getString("blacktime"))*1000;
		blackListObject.setBlacktime(blacktime);
		return blackListObject;
	}

}
