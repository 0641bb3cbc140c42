/*
 * Drives playback for the whole app through one lazily created engine. Radio programs get the
 * Player class with Vitamio listeners and other tracks get the native player; the player is
 * rebuilt whenever the kind of track changes. play sets the data source and prepares
 * asynchronously. The prepared callback then starts playback and posts a once-a-second progress
 * task on mHandler. Pause and resume fade the music volume step by step on volumeHandler, and
 * their flags block other controls until a fade ends. The current player, playing ids and
 * buffering progress are mirrored into the application object.
 */
package fm.taolue.letu.media;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import fm.taolue.letu.object.PlayObject;
import fm.taolue.letu.object.RadioProgram;
import fm.taolue.letu.util.MyRadioApplication;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

/**
 * 管理音频播放回调和进度条的显示..全局只允许引入这一个类..
 */
public class PlayerEngineImpl implements PlayerEngine {

	private PlayerEngineListener	playerEngineListener;//控制UI的监听推送..
	private static PlayerEngineImpl instance;
	private Context					context;
	private PlayerObject			player;// 传递过来的player
	private Handler					mHandler;
	private Handler						volumeHandler;
	private AudioManager				audioManager;
	private int						volume;
	/**
	 * Set while a volume fade runs. stop, pause and resume return early until the fade clears
	 * them.
	 */
	private boolean					pause, resume;

	/**
	 * Reports position and duration in whole seconds, so 65432 ms gives 65, and reposts itself
	 * every second. It stops rescheduling once no listener is set, and callers remove pending
	 * copies before posting so that only one runs.
	 */
	private Runnable				mUpdateTimeTask			= new Runnable() {

																@Override
																public void run() {
																	if (playerEngineListener != null) {
																		if (player != null)
																			playerEngineListener
																					.onTrackProgress(
																							player.getCurPosition() / 1000,player.getDurations() / 1000);
																		mHandler.postDelayed(this, 1000);
																	}
																}
															};
	/**
	 * Whether the current player was built for a RadioProgram; needANewPlayer compares each new
	 * track against it.
	 */
	private boolean								isRadio		=	false;

	/**
	 * Both handlers bind to the looper of the thread that first calls getInstance, so fades and
	 * progress ticks run on that thread.
	 */
	private PlayerEngineImpl(Context context) {
		this.context = context;
		mHandler = new Handler();
		volumeHandler=new Handler();
		audioManager = (AudioManager) MyRadioApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * The context is used only on the first call; later calls return the existing engine whatever
	 * context they pass.
	 */
	public synchronized static PlayerEngineImpl getInstance(Context context) {
		if (instance == null) {
			instance = new PlayerEngineImpl(context);
		}
		return instance;
	}

	// 重新赋值给全局的player并初始化相关的监听...
	private PlayerObject initPlayer(PlayObject trackInfo){
		PlayerObject player=null;
		if (trackInfo instanceof RadioProgram) {
			player = Player.getInstance(context);
			((Player) player).setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					bufferingUpdate(percent);
				}
			});
			((Player) player).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					prepared();
				}
			});
			((Player) player).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
			((Player) player).setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					return error(what, extra);
				}
			});
		} else {
			player = NativePlayer.getInstance();
			((NativePlayer)player).setAudioStreamType(AudioManager.STREAM_MUSIC);
			((NativePlayer)player).setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {

				@Override
				public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
					bufferingUpdate(percent);
				}
			});
			((NativePlayer)player).setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(android.media.MediaPlayer mp) {
					prepared();
				}
			});
			((NativePlayer)player).setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(android.media.MediaPlayer mp) {
					completion();
				}
			});
			((NativePlayer)player).setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
					return error(what, extra);
				}
			});
		}
		return player;
	}

	/**
	 * Also records the new kind in isRadio. For example, with isRadio false, a RadioProgram gives
	 * true and sets isRadio; a second RadioProgram then gives false. A null player always gives
	 * true.
	 */
	private boolean needANewPlayer(PlayObject trackInfo){
		if (player == null) {
			if (trackInfo instanceof RadioProgram) {
				isRadio = true;
			} else {
				isRadio = false;
			}
			return true;
		} else {
			boolean needANewPlayer = false;
			if (trackInfo instanceof RadioProgram) {
				if (!isRadio) {
					needANewPlayer = true;
				}
				isRadio = true;
			} else {
				if (isRadio) {
					needANewPlayer = true;
				}
				isRadio = false;
			}
			return needANewPlayer;
		}
	}
	
	/**
	 * When the kind matches, the existing player is reused and only reset. The UI hears
	 * onTrackPlay before preparation ends. Any exception from reset, setDataSource or prepareAsync
	 * is printed and skips that callback.
	 */
	private void play(PlayObject track) {
		if (needANewPlayer(track)) {
			// 如果播放器为空
			// 或播放器的音频类型不一样
			// 则停止播放，重新初始化播放器
			stopPlay();
			// 把新的，全局的播放变量跟当前的播放对象链上
			player = initPlayer(track);
		}
		if (player != null) {
			MyRadioApplication.getInstance().setCurrentPlayer(player);
			MyRadioApplication.getInstance().setBufferingProgress(0);
			try {
				// reset returns a reused player to the idle state, which setDataSource requires.
				player.reset();
				player.setDataSource(track.getPlayUrl());
				player.setPlayAfterPrepare(true);
				player.setPreparing(true);
				player.setPlayerStatus(PlayerStatus.BUFFERING);
				// Returns at once; the prepared callback starts playback only if playAfterPrepare
				// is still true.
				player.prepareAsync();// 监听prepared
				if (playerEngineListener != null) {
					playerEngineListener.onTrackPlay(track);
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
	public void play() {
		// Plays the track the application marks as currently viewed.
		mHandler.removeCallbacks(mUpdateTimeTask);
		play(MyRadioApplication.getInstance().getCurrentViewTrack());
	}

	// 停止播放
	private void stopPlay(){
		mHandler.removeCallbacks(mUpdateTimeTask);
		if (player != null) {
			try {
				// stop can throw IllegalStateException in some states, such as before preparation.
				// The finally block still tears the player down and clears the singleton, so a
				// later play builds a new one.
				player.stop();
			} catch (IllegalStateException e) {
			} finally {
				player.reset();
				player.release();
				player.releaseInstance();
				player = null;
			}
		}
	}


	@Override
	public void stop() {
		// During a fade the player is kept, and this stop is dropped rather than deferred.
		if (pause || resume) {
			return;
		}
		mHandler.removeCallbacks(mUpdateTimeTask);
		if (player != null) {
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
		if (playerEngineListener != null) {
			playerEngineListener.onPlayerStop();
		}
		// Clears the shared playback state; -1 marks that no track or category is playing.
		MyRadioApplication.getInstance().setCurrentPlayer(null);
		MyRadioApplication.getInstance().setPlayingTrackId(-1);
		MyRadioApplication.getInstance().setPlayingCategoryId(-1);
		MyRadioApplication.getInstance().setBufferingProgress(0);
	}
	
	@Override
	public void pause() {
		if (player != null && !pause && !resume) {
			if (playerEngineListener != null) {
				playerEngineListener.onTrackPause();
			}
			// During preparation there is nothing to pause, so clearing playAfterPrepare stops
			// prepared from starting playback.
			if (player.getPreparing()) {
				player.setPlayAfterPrepare(false);
			} else if (player.isPlaying()) {
				// 逐步降低音量后再暂停
				pause = true;
				// Lowers the volume by one step every 100 ms, then pauses and restores the saved
				// level. For example, from 5, five steps reach 0 about 400 ms after the first, and
				// the volume then goes back to 5.
				int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				volume = currentVolume;
				volumeHandler.post(new Runnable() {

					@Override
					public void run() {
						volume--;
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 8);
						if (volume > 0) {
							volumeHandler.postDelayed(this, 100);
						} else {
							player.pause();
							pause = false;
							player.setPlayerStatus(PlayerStatus.PAUSING);
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 8);
						}
					}
				});
			}
		}
	}

	@Override
	public void resume() {
		if (player != null && !resume && !pause) {
			// Marks start as pending first, so a resume during preparation lets prepared start
			// playback, then returns.
			player.setPlayAfterPrepare(true);
			if (player.getPreparing() || isPlaying()) {
				return;
			}
			// 从静音逐步恢复到原音量
			resume = true;
			int currentVolume =	audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			volume=0;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 8);
			volumeHandler.post(new Runnable() {

				@Override
				public void run() {
					volume++;
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 8);
					if (volume < currentVolume) {
						volumeHandler.postDelayed(this, 100);
					} else {
						resume = false;
						player.setPlayerStatus(PlayerStatus.PLAYING);
					}
				}
			});
			// Playback starts at once under the fade; the progress task restarts only if a
			// listener is set.
			player.start();
			if (playerEngineListener != null) {
				mHandler.removeCallbacks(mUpdateTimeTask);
				mHandler.postDelayed(mUpdateTimeTask, 0);
				playerEngineListener.onTrackResumePlaying();
			}
		}

	}

	@Override
	public void next() {
		// With no next track, stop is called instead.
		PlayObject track = MyRadioApplication.getInstance().getNextTrack();
		if (track != null) {
			mHandler.removeCallbacks(mUpdateTimeTask);
			play(track);
		} else {
			stop();
		}
	}

	@Override
	public void prev() {
		PlayObject track = MyRadioApplication.getInstance().getPrevTrack();
		if (track != null) {
			mHandler.removeCallbacks(mUpdateTimeTask);
			play(track);
		} else {
			stop();
		}
	}

	@Override
	public boolean isPlaying() {
		if (player != null) {
			// Reports false while preparing, even when a start is pending.
			return player.getPreparing() ? false : player.isPlaying();
		}
		return false;
	}

	/*
	 * media player callbacks
	 */
	
	public void prepared() {
		// If pause arrived during preparation, the player stays prepared but not started, and a
		// later resume starts it.
		player.setPreparing(false);
		if (player.getPlayAfterPrepare()) {
			player.setPlayerStatus(PlayerStatus.PLAYING);
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, 0);
			player.start();
		}
	}
	
	public void completion() {
		// Wired only for the native player; plays the next track, or stops when there is none.
		next();
	}
	
	public void bufferingUpdate(int percent) {
		if (playerEngineListener != null) {
			playerEngineListener.onTrackBuffering(percent);
		}
	}

	@Override
	public void setListener(PlayerEngineListener listener) {
		playerEngineListener = listener;
	}
	
	/**
	 * Without a listener, nothing is reported and the player is not stopped.
	 */
	public boolean error(int what, int extra) {
		if (playerEngineListener != null) {
			playerEngineListener.onTrackStreamError();
			stop();
		}
		return false;
	}

}
