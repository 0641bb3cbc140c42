/*
 * Maps one comment JSON object onto a Comment, with id parsed from a string. An empty playtime
 * leaves the duration unset, and non-numeric text throws NumberFormatException. The type decides
 * how content is read: "text" stores it as text, "url" stores it as an audio URL, and any other
 * type leaves both the comment type and the content unset.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.comment.Comment;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentBuilder implements JSONBuilder<Comment> {

	@Override
	public Comment build(JSONObject jsonObject) throws JSONException {
		Comment comment = new Comment();
		comment.setId(Integer.parseInt(jsonObject.getString("id")));
		comment.setTime(jsonObject.getString("inputtime"));
		comment.setUserName(jsonObject.getString("nickname"));
		comment.setUserPhotoUrl(jsonObject.getString("profile"));
		comment.setUserId(jsonObject.getString("userid"));

		String playtime = jsonObject.getString("playtime");
		if (!TextUtils.isEmpty(playtime))
			comment.setDuration(Integer.parseInt(playtime));

		String type = jsonObject.getString("type");

		if ("text".equals(type)) {
			comment.setCommentType(Comment.CommentType.TEXT);
			comment.setContent(jsonObject.getString("content"));
		} else if ("url".equals(type)) {
			comment.setCommentType(Comment.CommentType.VOICE);
			comment.setAudioUrl(jsonObject.getString("content"));
		}

		return comment;
	}

}
