/*
 * Common interface of the native and Player-class players, so the engine can drive either one.
 * Besides media calls, it carries the preparing, play-after-prepare and status flags that the
 * engine keeps on each player.
 */
package fm.taolue.letu.media;

import java.io.IOException;

/**
 * 通用的媒体播放器接口..
 */
public interface PlayerObject {
	int getAudioSessionId();
	boolean isPlaying();
	void setPlayAfterPrepare(boolean ok);
	/**
	 * Stores the preparing flag: the engine passes true when preparation starts and false once it
	 * ends.
	 */
	void setPreparing(boolean isPrepared);
	boolean getPlayAfterPrepare();
	boolean getPreparing();
	void setPlayerStatus(PlayerStatus status);
	PlayerStatus getPlayerStatus();
	void releaseInstance();
	int getCurPosition();
	int getDurations();
	void prepareAsync();
	void pause();
	void reset();
	void start();
	void stop();
	void release();
	void setDataSource(String url) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;
	void seekTo(int msec);

}
