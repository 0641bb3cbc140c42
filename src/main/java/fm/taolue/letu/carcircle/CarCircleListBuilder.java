/*
 * Turns one feed JSON object into a PostObject. nickname, profile, userid, id, dynType, isself,
 * content, commtime, likesum, commsum, islike, image and thumb are read with getString, so a
 * missing one throws JSONException out of build. The remaining flags are read only when present,
 * and the image lists are best effort.
 */
package fm.taolue.letu.carcircle;

import fm.taolue.letu.json.JSONBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarCircleListBuilder implements JSONBuilder<PostObject> {

	@Override
	public PostObject build(JSONObject json) throws JSONException {

		PostObject postObject = new PostObject();
		postObject.setUserName(json.getString("nickname"));
		postObject.setUserAvatar(json.getString("profile"));
		postObject.setUserId(json.getString("userid"));
		postObject.setId(json.getString("id"));
		postObject.setDynType(json.getString("dynType"));

		// "0" maps to false and any other string, such as "1", to true; each flag below follows
		// the same rule.
		if (json.getString("isself").equals("0")) {
			postObject.setSelf(false);
		} else {
			postObject.setSelf(true);
		}
		
		postObject.setContent(json.getString("content"));
		postObject.setTime(json.getString("commtime"));
		postObject.setLikeNum(json.getString("likesum"));
		postObject.setCommNum(json.getString("commsum"));

		// When an optional flag is absent, the PostObject keeps whatever default it already has.
		if (json.has("isfocus")) {
			if (json.getString("isfocus").equals("0")) {
				postObject.setFocus(false);
			} else {
				postObject.setFocus(true);
			}
		}
		
		if (json.has("isblack")) {
			if (json.getString("isblack").equals("0")) {
				postObject.setBlack(false);
			} else {
				postObject.setBlack(true);
			}
		}

		if (json.getString("islike").equals("0")) {
			postObject.setLiked(false);
		} else {
			postObject.setLiked(true);
		}
		
		if (json.has("iscertify")) {
			if (json.getString("iscertify").equals("0")) {
				postObject.setCertified(false);
			} else {
				postObject.setCertified(true);
			}
		}
		
		
		if (json.has("isad")) {
			if (json.getString("isad").equals("0")) {
				postObject.setAd(false);
			} else {
				postObject.setAd(true);
			}
		}
		
		if (json.has("isradio")) {
			if (json.getString("isradio").equals("0")) {
				postObject.setRadioOrg(false);
			} else {
				postObject.setRadioOrg(true);
			}
		}
		
	
		postObject.setImageUrl(json.getString("image"));
		postObject.setThumbnail(json.getString("thumb"));

		// Failures here are swallowed: a missing imagelist leaves both lists unset, while a bad
		// thumblist after a good imagelist keeps the images but sets no thumbnails; the post is
		// returned either way.
		try {

			JSONArray imagesArray = json.getJSONArray("imagelist");
			List<String> images = new ArrayList<String>();
			for (int i = 0; i < imagesArray.length(); i++) {
				images.add(imagesArray.getJSONObject(i).getString("url"));

			}

			postObject.setImagesUrl(images);

			JSONArray imagesArray1 = json.getJSONArray("thumblist");
			List<String> thumbnails = new ArrayList<String>();
			for (int i = 0; i < imagesArray1.length(); i++) {
				thumbnails.add(imagesArray1.getJSONObject(i).getString("url"));


			}
			
			postObject.setThumbnails(thumbnails);
  
			// Width and height are stored, as strings, only when there is exactly one thumbnail,
			// the case the adapter sizes from them.
			if (imagesArray1.length() == 1) {
				postObject.setThumbWidth(imagesArray1.getJSONObject(0).getString("width"));
				postObject.setThumbHeight(imagesArray1.getJSONObject(0).getString("height"));
			}

		} catch (JSONException ignored) {
		}

		return postObject;
	}
}
