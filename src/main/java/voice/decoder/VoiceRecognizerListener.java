package voice.decoder;

/**
 * VoiceRecognizer 的回调
 */
public interface VoiceRecognizerListener {
	/**
	 * Called on the recording thread once for every analysed frame, with that frame's spectral
	 * peaks as base64 (the same bytes getVoicePattern joins into a pattern).
	 */
	void onPatternPeak(String _base64Peak);
}
