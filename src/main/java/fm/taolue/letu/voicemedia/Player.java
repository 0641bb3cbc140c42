/*
 * Keeps one lazily created MediaPlayer for voice playback. getInstance creates it under the class
 * lock, and releaseInstance only clears the static reference, so the next getInstance builds a new
 * player.
 */
package fm.taolue.letu.voicemedia;

import android.media.MediaPlayer;

/**
 * 语音播放用的 MediaPlayer 单例..
 */
public class Player extends MediaPlayer {
	/**
	 * Single shared player. releaseInstance clears this so the next getInstance builds a new one,
	 * because a released MediaPlayer cannot be reused.
	 */
	private static Player instance;

	private Player() {
		super();
	}

	public static synchronized Player getInstance() {
		if (instance == null) {
			instance = new Player();
		}
		return instance;
	}

	/**
	 * 释放实例...
	 */
	public void releaseInstance() {
		instance = null;
	}
}
