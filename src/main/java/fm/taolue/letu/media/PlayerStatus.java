/*
 * Playback states the engine records on each player.
 */
package fm.taolue.letu.media;

public enum PlayerStatus{
	IDLE,BUFFERING,PLAYING,PAUSING
}
