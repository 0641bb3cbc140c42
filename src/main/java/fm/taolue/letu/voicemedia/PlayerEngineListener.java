/*
 * Callbacks that the player engine sends when playback starts, stops or fails.
 */
package fm.taolue.letu.voicemedia;

public interface PlayerEngineListener {
	void onStop();
    void onPlay();
    void onStreamError();
}
