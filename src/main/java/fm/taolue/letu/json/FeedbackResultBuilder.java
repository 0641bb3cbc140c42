/*
 * Reads the required integer r and string msg from a feedback response into a new FeedbackResult;
 * either key missing throws JSONException to the caller.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.FeedbackResult;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackResultBuilder implements ResultBuilder {

	@Override
	public FeedbackResult build(JSONObject jsonObject) throws JSONException {
		FeedbackResult feedbackResult = new FeedbackResult();
		feedbackResult.setCode(jsonObject.getInt("r"));
		feedbackResult.setMsg(jsonObject.getString("msg"));
		return feedbackResult;
	}

}
