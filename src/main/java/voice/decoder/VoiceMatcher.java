/*
 * Wrapper whose behaviour all lives in native code. The constructor calls native init, and
 * nativeObj starts at 0 and is never read or written by the Java code.
 */
package voice.decoder;

public class VoiceMatcher {
    
	private long nativeObj = 0;
	
	public VoiceMatcher() {
		init();
	}
	
	private native void init();
	public native void addVoicePattern(short flag, VoicePattern pattern);
	public native void addVoicePatternSource(short flag, VoiceRecognizer recognizer);
	public native void addVoicePatternCacheSource(short flag, VoicePatternCache recognizer);
	public native boolean matchPattern(VoicePattern pattern, short[] flag, int[] completePos);
	public native int version();
	public native void destory();
}
