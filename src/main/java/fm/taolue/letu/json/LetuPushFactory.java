/*
 * Decodes a push message into a LetuPushObject whose type decides the rest: link pushes carry a
 * URL, audio pushes carry a Track built from the same object. Any other type, a missing key or
 * unparsable JSON yields null, as does empty text.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.object.LetuPushObject;
import fm.taolue.letu.object.Track;

import org.json.JSONException;
import org.json.JSONObject;

public class LetuPushFactory {
	static public LetuPushObject getLetuPushObject(String jsonText) {
		LetuPushObject letuPushObject = null;

		if (TextUtils.isEmpty(jsonText)) {

		} else {

			letuPushObject = new LetuPushObject();

			try {
				JSONObject jsonObject = new JSONObject(jsonText);
				letuPushObject.setType(jsonObject.getString("type"));
				letuPushObject.setTitle(jsonObject.getString("title"));
				letuPushObject.setDescription(jsonObject.getString("description"));
				if (letuPushObject.getType().equals("link")) {
					letuPushObject.setUrl(jsonObject.getString("url"));
				} else if (letuPushObject.getType().equals("audio")) {
					Track track = new Track();
					// catId and audioId come as strings and go through Integer.parseInt, whose
					// NumberFormatException is not caught here and leaves this method.
					track.setCategoryId(Integer.parseInt(jsonObject.getString("catId")));
					track.setCategoryName(jsonObject.getString("catName"));
					// The push title and description double as the track's name and description.
					track.setName(jsonObject.getString("title"));
					track.setDescription(jsonObject.getString("description"));
					track.setHoster(jsonObject.getString("DJName"));
					track.setCoverUrl(jsonObject.getString("thumb"));
					track.setAudioUrl(jsonObject.getString("audioURL"));
					track.setSiteUrl(jsonObject.getString("shareURL"));
					track.setId(Integer.parseInt(jsonObject.getString("audioId")));
					letuPushObject.setTrack(track);
				} else {
					// 未知的推送类型
					letuPushObject = null;
				}
			} catch (JSONException e) {
				letuPushObject = null;
			}
		}

		return letuPushObject;
	}
}
