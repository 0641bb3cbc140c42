/*
 * Native-backed cache: the constructor runs native init, and every other method is native too.
 */
package voice.decoder;

public class VoicePatternCache {
	
	private long nativeObj = 0;
	
	public VoicePatternCache() {
		init();
	}
	
	private native void init();
	public native void addPatternPeak(String version);
	public native void destory();

}
