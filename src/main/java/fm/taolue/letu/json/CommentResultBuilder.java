/*
 * Reads only the result code r and msg into a CommentResult, and both keys are required.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.comment.CommentResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentResultBuilder implements ResultBuilder {

	@Override
	public CommentResult build(JSONObject jsonObject) throws JSONException {
		CommentResult result = new CommentResult();
		result.setCode(jsonObject.getInt("r"));
		result.setMsg(jsonObject.getString("msg"));
		return result;
	}
}
