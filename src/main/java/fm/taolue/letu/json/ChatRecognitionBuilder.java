/*
 * Builds a chat-service recognition in which the same "text" value serves as both the recognized
 * text and the answer text.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.ChatRecognition;
import fm.taolue.letu.object.VoiceRecognition;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRecognitionBuilder implements VoiceRecognitionBuilder {

	@Override
	public ChatRecognition build(JSONObject jsonObject) throws JSONException {

		ChatRecognition recognition = new ChatRecognition();
		recognition.setText(jsonObject.getString("text"));
		recognition.setService(VoiceRecognition.Service.CHAT);
        recognition.setAnswerText(jsonObject.getString("text"));
		return recognition;
	}

}
