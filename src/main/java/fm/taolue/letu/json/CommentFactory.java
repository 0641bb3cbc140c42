package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.comment.Comment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds Comments from the list array via CommentBuilder. It returns null for empty input. A
 * JSONException from any entry also returns null, discarding the comments already built rather
 * than returning a partial list.
 */
public class CommentFactory {
	public static List<Comment> getCommentList(String jsonStr) {
		List<Comment> list = null;
		if (TextUtils.isEmpty(jsonStr))
			return list;

		list = new ArrayList<Comment>();

		try {
			JSONArray jsonArray = new JSONObject(jsonStr).getJSONArray("list");

			CommentBuilder categoryBuilder = new CommentBuilder();
			for (int n = jsonArray.length(), i = 0; i < n; i++) {
				list.add(categoryBuilder.build(jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}

		return list;
	}
}
