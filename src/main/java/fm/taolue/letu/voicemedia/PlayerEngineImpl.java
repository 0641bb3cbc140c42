/*
 * Plays audio from a path or URL through one shared engine object that wraps Player.getInstance()
 * and registers itself for its prepare, completion and error callbacks. play resets the player,
 * loads the source and prepares it asynchronously, and sound only starts when onPrepared fires.
 * stop, which completion and errors also reach, releases the player and drops the reference, so
 * the next play builds a fresh one through initPlayer. One PlayerEngineListener at a time hears
 * onPlay, onStop and onStreamError.
 */
package fm.taolue.letu.voicemedia;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;

import java.io.IOException;

public class PlayerEngineImpl implements PlayerEngine, OnCompletionListener, OnPreparedListener, OnErrorListener {


	private static PlayerEngineImpl instance = null;

	private PlayerEngineListener playerEngineListener;

	/**
	 * Created lazily; synchronized so that concurrent first calls all get the same instance.
	 */
	public static synchronized PlayerEngineImpl getInstance() {
		if (instance == null) {
			instance = new PlayerEngineImpl();
		}
		return instance;
	}

	private PlayerEngineImpl() {
	}

	private Player player;

	/**
	 * Sets the music stream type and hooks this object in as prepared, completion and error
	 * handler before any source is loaded.
	 */
	private Player initPlayer() {
		Player player = Player.getInstance();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		return player;
	}

	@Override
	public void play(String audioPath) {
		if (player == null) {
			player = initPlayer();
		}
		if (player != null) {
			try {
				// reset returns the player to its idle state, which setDataSource needs when an
				// earlier track was loaded.
				player.reset();
				player.setDataSource(audioPath);
				player.prepareAsync();
				// onPlay fires as soon as preparation is requested, before any sound; the load
				// failures caught below are only printed and the listener is not told.
				if (playerEngineListener != null) {
					playerEngineListener.onPlay();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isPlaying() {
		return player == null ? false : player.isPlaying();
	}

	@Override
	public void stop() {
		if (player != null) {
			// stop throws IllegalStateException when the player never started; it is ignored so
			// the finally block still tears the player down.
			try {
				player.stop();
			} catch (IllegalStateException e) {
			} finally {
				player.reset();
				player.release();
				player.releaseInstance();
				player = null;
			}
		}
		// onStop is reported even when there was no player to stop.
		if (playerEngineListener != null) {
			playerEngineListener.onStop();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		player.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
	}

	@Override
	public void setListener(PlayerEngineListener playerEngineListener) {
		this.playerEngineListener = playerEngineListener;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (playerEngineListener != null) {
			playerEngineListener.onStreamError();
			stop();
		}
		// Returning false marks the error as unhandled, so MediaPlayer then calls onCompletion as
		// well.
		return false;
	}

}
