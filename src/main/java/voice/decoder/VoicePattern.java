/*
 * Native-backed pattern: the constructor passes a base64 string to native init, and toBase64
 * returns one.
 */
package voice.decoder;

public class VoicePattern {
	
	private long nativeObj = 0;
	
	public VoicePattern(String base64) {
		init(base64);
	}
	
	private VoicePattern() {
	}
	
	private native void init(String base64);
	public native String toBase64();
	public native void destory();

}
