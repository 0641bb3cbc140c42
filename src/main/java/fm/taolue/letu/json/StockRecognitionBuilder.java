/*
 * Builds a StockRecognition from a speech-service JSON reply, tagged with the STOCK service. The
 * answer comes from general.text when present, otherwise from a fixed fallback message. A chart
 * image URL is taken from data.result.mChartImgUrl only if every level exists.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.StockRecognition;
import fm.taolue.letu.object.VoiceRecognition;

import org.json.JSONException;
import org.json.JSONObject;

public class StockRecognitionBuilder implements VoiceRecognitionBuilder {

	@Override
	public StockRecognition build(JSONObject jsonObject) throws JSONException {
		StockRecognition stockRecognition = new StockRecognition();
		// text is mandatory: a missing key throws, and the factory returns null.
		stockRecognition.setText(jsonObject.getString("text"));
        stockRecognition.setService(VoiceRecognition.Service.STOCK);
        if(jsonObject.has("general")) {
        	JSONObject answer = jsonObject.getJSONObject("general");
        	stockRecognition.setAnswerText(answer.getString("text"));
        } else {
        	stockRecognition.setAnswerText("对不起，我暂时未能帮您找到相关的信息。");
        }
        if(jsonObject.has("data")) {
        	JSONObject data = jsonObject.getJSONObject("data");
        	if(data.has("result")) {
        		JSONObject result = data.getJSONObject("result");
        		if(result.has("mChartImgUrl")) {
        			stockRecognition.setChartImgUrl(result.getString("mChartImgUrl"));
        		}
        	}
        }
		return stockRecognition;
	}

}
