/*
 * Marks the builders that turn speech-service JSON into VoiceRecognition results.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.VoiceRecognition;

public interface VoiceRecognitionBuilder extends JSONBuilder<VoiceRecognition> {

}
