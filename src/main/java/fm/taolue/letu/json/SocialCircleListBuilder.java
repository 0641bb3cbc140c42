/*
 * Maps one post object from the social circle feed into a PostObject, filling author, content,
 * voice and image fields, then an image URL list and a list of comment PostObjects.
 * SocialCircleListFactory calls build once for each element of its "list" array. A missing
 * top-level key throws JSONException to the caller. Failures in the image or comment section are
 * swallowed, so the post is still returned.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.social.PostObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialCircleListBuilder implements JSONBuilder<PostObject> {
	@Override
	public PostObject build(JSONObject jsonObject) throws JSONException {
		PostObject postObject = new PostObject();
		postObject.setUserName(jsonObject.getString("nickname"));
		postObject.setUserAvatar(jsonObject.getString("profile"));
		postObject.setUserGender(jsonObject.getString("sex"));
		postObject.setUserId(jsonObject.getString("userid"));
		postObject.setPlatform(jsonObject.getString("sitefrom"));
		postObject.setId(jsonObject.getString("dynid")); // dynamic id
		postObject.setContent(jsonObject.getString("content"));
		postObject.setTime(jsonObject.getString("commtime"));
		postObject.setAudioUrl(jsonObject.getString("voice")); // voice
		// voicetime is read with getInt, so org.json accepts a numeric string, but a non-numeric
		// value throws and aborts the whole post.
		postObject.setDuration(jsonObject.getInt("voicetime"));//voice time
		postObject.setImageUrl(jsonObject.getString("image")); // image
		
		// Images and comments share one try block. If "imagelist" is missing, comments are never
		// parsed. If the comment loop fails, comments stay unset while the images already set
		// remain, and the partial post is still returned.
		try {
			// add image
			JSONArray imagesArray = jsonObject.getJSONArray("imagelist");
			List<String> images = new ArrayList<String>();
			for(int i = 0; i < imagesArray.length(); i++) {
				images.add(imagesArray.getJSONObject(i).getString("url"));
			}
			postObject.setImagesUrl(images);
			
			// add comments
			JSONArray jsonArray = jsonObject.getJSONArray("commlist");
			List<PostObject> comments = new ArrayList<PostObject>();
			for(int i = 0; i < jsonArray.length(); i++) {
				PostObject comment = new PostObject();
				JSONObject jObj = jsonArray.getJSONObject(i);
				comment.setUserName(jObj.getString("nickname"));
				comment.setUserId(jObj.getString("userid"));
				comment.setPlatform(jObj.getString("sitefrom"));
				comment.setTarUserName(jObj.getString("tarnickname"));
				comment.setTarUserId(jObj.getString("taruserid"));
				comment.setTarPlatform(jObj.getString("tarsitefrom"));
				// Only the exact string "0" gives false; any other value, including an empty
				// string, gives true.
				if(jObj.getString("tarstatus").equals("0")) {
					comment.setTarStatus(false);
				} else {
					comment.setTarStatus(true);
				}
				comment.setContent(jObj.getString("content"));
				comments.add(comment);
			}
			postObject.setComments(comments);
		} catch (JSONException e) {
			//Discard Exception 
		}
		
		return postObject;
	}

}
