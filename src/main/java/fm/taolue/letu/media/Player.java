/*
 * Wraps the Vitamio MediaPlayer as one shared instance behind the PlayerObject interface. It adds
 * state that the base player lacks: whether it is preparing, whether to start once prepared, and a
 * PlayerStatus. Most overrides pass straight to MediaPlayer. The extra fields are public and are
 * changed only through their setters or directly, never by the playback calls themselves.
 */
package fm.taolue.letu.media;

import android.content.Context;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

/**
 * Vitamio MediaPlayer 的单例，用于播放电台直播流..
 */
public class Player extends MediaPlayer implements PlayerObject {
	/**
	 * Single shared player. releaseInstance clears this so the next getInstance builds a new one,
	 * because a released MediaPlayer cannot be reused.
	 */
	private static Player instance;
	/**
	 * setPreparing stores its argument here exactly as given.
	 */
	public boolean preparing = false;
	/**
	 * PlayerEngineImpl reads this in prepared() and starts playback only if it is still true;
	 * pause during preparation clears it.
	 */
	public boolean playAfterPrepare = false;
	/**
	 * Starts as IDLE. start, stop, pause and the other playback calls leave it unchanged; only
	 * setPlayerStatus moves it.
	 */
	public PlayerStatus status = PlayerStatus.IDLE;

	private Player(Context context) {
		super(context);
	}

	/**
	 * The context is used only when a new player is built.
	 */
	public static synchronized Player getInstance(Context context) {
		if (instance == null) {
			instance = new Player(context);
		}
		return instance;
	}

	/**
	 * 释放实例...
	 */
	@Override
	public void releaseInstance() {
		// Only drops the shared reference and does not call release itself. A holder of the old
		// object can still use it.
		instance = null;
	}

	/**
	 * 获取Audio Session Id
	 */
	@Override
	public int getAudioSessionId() {
		return super.getAudioSessionId();
	}

	/**
	 * 返回当前的播放状态
	 */
	@Override
	public boolean isPlaying() {
		return super.isPlaying();
	}

	/**
	 * 获取当前播放的位置..
	 */
	@Override
	public int getCurPosition() {
		// Milliseconds, as returned by MediaPlayer.getCurrentPosition.
		return super.getCurrentPosition();
	}

	@Override
	public void setPreparing(boolean isPrepared) {
		this.preparing = isPrepared;
	}

	@Override
	public boolean getPreparing() {
		return this.preparing;
	}

	@Override
	public void setPlayAfterPrepare(boolean ok) {
		this.playAfterPrepare = ok;
	}

	@Override
	public boolean getPlayAfterPrepare() {
		return this.playAfterPrepare;
	}

	@Override
	public void setPlayerStatus(PlayerStatus status) {
		this.status = status;
	}

	@Override
	public PlayerStatus getPlayerStatus() {
		return this.status;
	}

	/**
	 * 获取媒体流的长度
	 */
	@Override
	public int getDurations() {
		// Milliseconds, as returned by MediaPlayer.getDuration.
		return super.getDuration();
	}

	@Override
	public void reset() {
		super.reset();
	}

	@Override
	public void setDataSource(String playUrl) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		super.setDataSource(playUrl);
	}

	@Override
	public void prepareAsync() {
		super.prepareAsync();
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	public void release() {
		super.release();
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void start() {
		super.start();
	}

	@Override
	public void seekTo(int seekbarProgress) {
		super.seekTo(seekbarProgress);
	}

}
