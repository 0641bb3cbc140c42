/*
 * Callback for a tap on a track's play button at a list position.
 */
package fm.taolue.letu.listener;

public interface TrackPlayListener {
	void onTrackPlayBtClick(int position);
}
