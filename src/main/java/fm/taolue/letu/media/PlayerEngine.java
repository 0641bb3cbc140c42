/*
 * Playback controls called by the UI, with a listener that receives progress, buffering and state
 * events.
 */
package fm.taolue.letu.media;

public interface PlayerEngine {
	boolean isPlaying();
	
	void setListener(PlayerEngineListener listener);

	/**
	 * 播放
	 */
	void play();

	/**
	 * 停止播放
	 */
	void stop();

	/**
	 * 暂停播放
	 */

	void pause();
	/**
	 * 继续播放
	 */

	void resume();

	/**
	 * 下一首播放
	 */
	void next();

	/**
	 * 上一首播放
	 */
	void prev();
}
