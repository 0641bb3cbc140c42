/*
 * Base activity for screens that show the shared play bar; every piece of playback state is read
 * from and written to the MyRadioApplication singleton. A subclass calls onPostOnCreate after its
 * layout is set: that finds the bar's views, wires its three click handlers, and fills the bar
 * through initController. onResume reloads the cached play list and registers localEngineListener,
 * and onDestroy unregisters it. Engine events then reach the empty protected hooks, with
 * notifiyAnima told whether sound is running. Every playback change is sent to PlayerService as an
 * intent whose action is "play", "pause" or "resume".
 */
package fm.taolue.letu.activity;

import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import fm.taolue.letu.R;
import fm.taolue.letu.media.PlayerEngineListener;
import fm.taolue.letu.media.PlayerObject;
import fm.taolue.letu.media.PlayerStatus;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.PlayObject;
import fm.taolue.letu.object.Radio;
import fm.taolue.letu.object.RadioProgram;
import fm.taolue.letu.object.Track;
import fm.taolue.letu.service.PlayerService;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.AutoScaleTextView;
import fm.taolue.letu.widget.VisualizerView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cylenor.sdk.network.WebUtil;

public class DragPlaybarActivity extends BaseActivity {

	/**
	 * Used both as the request code for TrackList and as the result code onActivityResult expects
	 * back, so a TrackList result is acted on only when it returns 1.
	 */
	private static final int TRACK_LIST_CODE = 1;

	public static final String START_PLAY_ANIMA = "start_anima";

	// 播放条UI
	protected RelativeLayout playBarLayout;
	protected ImageView playingCoverView;
	protected ImageView playbarPlay;
	protected ImageView playbarList;
	protected SeekBar seekBar;
	protected TextView trackName;
	protected TextView categoryName;
	/**
	 * -1 means no position; it is filled from the application's playing position or view position
	 * just before play() is called.
	 */
	private int curPlayPosition = -1;
	/**
	 * Cached list reloaded on every onResume; its first element decides the mode: a Category means
	 * track playback, anything else is cast to Radio by play() and updatePlayBar. Null means there
	 * is nothing to play.
	 */
	private List<CacheData> playList;
	/**
	 * The item play() resolved most recently, used for the id comparison, the statistics event and
	 * the bar refresh.
	 */
	private PlayObject curPlayObject;

	protected TextView radioLive;
	protected VisualizerView visualizerView;
	/**
	 * Set by captureAudio; null when there is no player or when creating the effect threw.
	 */
	private Visualizer mVisualizer;
	private Equalizer mEqualizer;

	protected AutoScaleTextView radioNameView;
	protected AutoScaleTextView radioNameView2;

	private boolean enableChangeSeekBar = true;

	/**
	 * 用于和播放相关的界面交互的Listener使用
	 */
	private PlayerEngineListener localEngineListener = new PlayerEngineListener() {

		// Each callback forwards to the protected hook of the same meaning. Play and resume pass
		// true to notifiyAnima; stop, pause and stream error pass false; progress and buffering
		// leave it alone.
		@Override
		public void onTrackResumePlaying() {
			notifiyAnima(true);
			trackResumePlaying();

		}

		@Override
		public void onTrackPlay(PlayObject track) {
			notifiyAnima(true);
			trackPlay(track);
		}

		@Override
		public void onTrackProgress(int currentSeconds, int trackDuration) {
			trackProgress(currentSeconds, trackDuration);
		}

		@Override
		public void onTrackBuffering(int progress) {
			trackBuffering(progress);
		}

		@Override
		public void onPlayerStop() {
			notifiyAnima(false);
			playerStop();
		}

		@Override
		public void onTrackPause() {
			notifiyAnima(false);
			trackPause();
		}

		@Override
		public void onTrackStreamError() {
			notifiyAnima(false);
			trackStreamError();
		}

	};

	/**
	 * Passing true shows the status label and false hides it. The label text comes from the first
	 * element of the application's play list: a RadioProgram gives the live text and a Track gives
	 * the playing text. A null list or any other element type leaves the label as it was.
	 */
	private void hideLiveView(boolean isShow) {
		List<? extends PlayObject> tempPlayList = MyRadioApplication
				.getInstance().getPlayList();

		if (tempPlayList != null
				&& tempPlayList.get(0) instanceof RadioProgram) {
			if (isShow) { // 直播中的状态
				radioLive.setText(" 直播中 ");
				radioLive.setVisibility(View.VISIBLE);
			} else
				radioLive.setVisibility(View.GONE);

		}

		if (tempPlayList != null && tempPlayList.get(0) instanceof Track) {
			if (isShow) { // 播放中的状态
				radioLive.setText(" 播放中 ");
				radioLive.setVisibility(View.VISIBLE);
			} else
				radioLive.setVisibility(View.GONE);

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloaded on each resume so the click handlers and play() see the list as other screens
		// last left it.
		playList = MyRadioApplication.getInstance().getMyPlayList();

		// Registering again on every resume replaces the map entry, because the key is this
		// class's simple name, so the listener is never added twice.
		bindListener();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 加载播放条的配置以及播放监听
	 */
	public final void onPostOnCreate() {
		// Must be called after the subclass has set a layout that contains all of these ids, or
		// the later setOnClickListener calls get null views.
		playBarLayout = (RelativeLayout) findViewById(R.id.playParLayout);
		playingCoverView = (ImageView) findViewById(R.id.playingCoverView);
		categoryName = (TextView) findViewById(R.id.B);
		trackName = (TextView) findViewById(R.id.A);
		radioLive = (TextView) findViewById(R.id.radioLive);
		playbarPlay = (ImageView) findViewById(R.id.playbarPlay);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		playbarList = (ImageView) findViewById(R.id.playbarList);
		visualizerView = (VisualizerView) findViewById(R.id.visualizerView);
		radioNameView = (AutoScaleTextView) findViewById(R.id.radioNameView);
		radioNameView2 = (AutoScaleTextView) findViewById(R.id.radioNameView2);

		// Tapping the bar opens the detail screen for whatever the application is playing. For
		// tracks it builds a Category around the whole list and saves the playing position as the
		// view position. For radios it passes the cached list and a one-entry color map keyed 0 to
		// RadioDetail, with the view position reset to 0. Both paths send comfromCode 7.
		playBarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<? extends PlayObject> playList = MyRadioApplication
						.getInstance().getPlayList();
				if (playList != null) {
					if (playList.get(0) instanceof Track) {
						int position = MyRadioApplication.getInstance()
								.getPlayingPosition();
						Category category = new Category();
						category.setName(playList.get(0).getCategoryName());
						// This unchecked cast depends on a first element that is a Track meaning
						// the whole list holds tracks.
						category.setTrackList((List<Track>) playList);
						Intent in = new Intent(DragPlaybarActivity.this,
								NewCategoryDetail.class);
						in.putExtra("category", category);
						MyRadioApplication.getInstance()
								.setViewPosition(position);
						in.putExtra("comfromCode", 7);
						startActivity(in);

					} else {
						MyRadioApplication.getInstance().setViewPosition(0);
						List<CacheData> radioList =
								MyRadioApplication.getInstance().getMyPlayList();
						Intent in = new Intent(DragPlaybarActivity.this,
								RadioDetail.class);
						in.putExtra("radio", (Serializable) radioList);
						Map<Integer, Integer> map = new HashMap<Integer, Integer>();
						map.put(0, MyRadioApplication.getInstance().getPlayingRadioColor());
						in.putExtra("colorMap", (Serializable) map);
						in.putExtra("comfromCode", 7);
						startActivity(in);
					}
				}

			}
		});

		playbarPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playList == null) {
					showMsg("没有播放列表，请添加！");
				} else {

					// The application can report playing while it is paused, so the status decides
					// the action: PAUSING sends "resume" and any other status sends "pause".
					if (MyRadioApplication.getInstance().isPlaying()) {

						PlayerStatus ps = MyRadioApplication.getInstance()
								.getPlayerStatus();

						if (ps == PlayerStatus.PAUSING) {
							startPlayerService("resume");
						} else {
							startPlayerService("pause");
						}

					} else {
						// When nothing is playing, the last playing position is replayed through
						// play(). Nothing happens when that position is -1.
						curPlayPosition = MyRadioApplication.getInstance()
								.getPlayingPosition();
						if (curPlayPosition != -1 && playList != null) {
							play(curPlayPosition);
						}
					}

				}
			}
		});

		// A Category list opens TrackList and waits for a result, which onActivityResult handles.
		// A Radio list opens RadioList with no result. Any other first element does nothing.
		playbarList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (playList != null) {

					if (playList.get(0) instanceof Category) {

						Intent in = new Intent(DragPlaybarActivity.this,
								TrackList.class);
						in.putExtra("category",
								(Serializable) playList.get(0));
						startActivityForResult(in, TRACK_LIST_CODE);

					} else if (playList.get(0) instanceof Radio) {

						Intent in = new Intent(DragPlaybarActivity.this,
								RadioList.class);
						in.putExtra("radio",
								(Serializable) playList.get(0));
						startActivity(in);

					}
				} else {
					showMsg("没有播放列表，请添加！");
				}
			}
		});

		initController();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the same key bindListener used. Until this runs, engine callbacks keep reaching
		// this activity even while it is in the background.
		MyRadioApplication.getInstance().getPlayerEngineListeners()
				.remove(getClass().getSimpleName());
	}

	/**
	 * 用于初始化播放条中的信息
	 */
	private void initController() {
		// Fills the bar in priority order: a playing track is shown as playing; otherwise the list
		// item at the playing position is shown as idle; otherwise the bar is cleared to default
		// images.
		PlayObject tempPlayObject = MyRadioApplication.getInstance()
				.getPlayingTrack();
		List<PlayObject> tempPlayList = MyRadioApplication.getInstance()
				.getPlayList();

		if (tempPlayObject != null) {
			updatePlayBar(tempPlayObject, true);
		} else if (tempPlayList != null) {
			// 如果列表存在，则显示列表中当前位置的节目信息
			int curPlayPosition = MyRadioApplication.getInstance()
					.getPlayingPosition();
			// The playing position must be a valid index into the list here; -1 would make get()
			// throw.
			updatePlayBar(tempPlayList.get(curPlayPosition), false);
		} else {
		    radioNameView.setVisibility(View.GONE);
		    radioNameView2.setVisibility(View.GONE);
			radioLive.setVisibility(View.GONE);
			categoryName.setText("");
			trackName.setText("");
			playingCoverView.setImageResource(R.drawable.default_photo);
			playbarPlay.setImageResource(R.drawable.playbar_bt_selector);
			seekBar.setSecondaryProgress(0);
		}

	}

	/**
	 * 用于设置可视化音乐条相关的
	 */
	private void captureAudio() {
		// Attaches a Visualizer and an Equalizer (priority 0) to the current player's audio
		// session. Either constructor can throw a RuntimeException when the session cannot be
		// used, and the catch then detaches the view's visualizer.
		final PlayerObject player = MyRadioApplication.getInstance()
				.getCurrentPlayer();

		if (player != null) {
			try {
				mVisualizer = new Visualizer(player.getAudioSessionId());
				mEqualizer = new Equalizer(0, player.getAudioSessionId());
				mEqualizer.setEnabled(true);
				visualizerView.setVisualizer(mVisualizer);
				mVisualizer.setEnabled(true);
				visualizerView.postInvalidate();
			} catch (RuntimeException e) {
				visualizerView.setVisualizer(null);
				mVisualizer = null;
			}
		} else {
			visualizerView.setVisualizer(null);
			mVisualizer = null;
		}
	}

	/**
	 * 
	 * 处理播放列表返回之后的播放以及播放状态
	 * 
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == TRACK_LIST_CODE
				&& resultCode == TRACK_LIST_CODE) {

			// The chosen index is read from the application's view position, not from the returned
			// intent.
			curPlayPosition = MyRadioApplication.getInstance().getViewPosition();

			play(curPlayPosition);
		}
	}

	/**
	 * Resolves the item to act on and then picks an action. For a Category list that item is the
	 * track at position. For a Radio it is the first program, or a RadioProgram built from the
	 * radio's id, name, live URL and cover, so position is ignored. IDLE or a different id gives
	 * "play"; the same id gives "pause", or "resume" when PAUSING. Example: the playing id is 42,
	 * item 42 is chosen while PAUSING, so the result is "resume".
	 */
	private void play(int position) {

		// 音乐播放器的相关处理
		MyRadioApplication.getInstance().setViewPosition(position);

		// 获取需要播放的歌曲信息
		if (playList.get(0) instanceof Category) {
			// Assumes position is within the category's track list.
			curPlayObject = (PlayObject) ((Category) playList.get(0))
					.getTrackList().get(position);
		} else {

			List<RadioProgram> radioProgramList = ((Radio) playList.get(0))
					.getRadioProgramList();

			if (radioProgramList != null) {

				curPlayObject = radioProgramList.get(0);

			} else {

				Radio r = ((Radio) playList.get(0));
				curPlayObject = new RadioProgram(r.getId(), r.getName(),
						r.getLiveUrl(), r.getCoverUrl());

			}

		}

		PlayerStatus ps = MyRadioApplication.getInstance().getPlayerStatus();
		String action = "";
		if (ps == PlayerStatus.IDLE) {
			action = "play";
		} else {
			int playingTrackId = MyRadioApplication.getInstance()
					.getPlayingTrackId();
			if (curPlayObject.getId() != playingTrackId) {
				action = "play";
			} else {
				if (ps != PlayerStatus.PAUSING) {
					action = "pause";
				} else {
					action = "resume";
				}
			}
		}
		// Offline, "pause" and "resume" are still sent but "play" is refused with a message, and
		// in that case the bar is not refreshed.
		if (WebUtil.isConnected(this)) {
			if (action.equals("play")) {
				// Stores the item's own id through setPlayingCategoryId, then records a
				// "playingNormally" statistics event labelled "category-track".
				MyRadioApplication.getInstance().setPlayingCategoryId(
						curPlayObject.getId());

				String categoryName = curPlayObject.getCategoryName();
				String trackName = curPlayObject.getPlayObjectName();
				StatService.onEvent(DragPlaybarActivity.this,
						"playingNormally",
						categoryName + "-" + trackName);
			}
			startPlayerService(action);

			updatePlayBar(curPlayObject, true);

		} else {
			if (!action.equals("play")) {
				startPlayerService(action);
			} else {
				showMsg("没有可用的网络连接，请稍后再试");
			}
		}

	}

	/**
	 * 更改播放状态
	 * 
	 * @param action
	 */
	private void startPlayerService(String action) {
		// PlayerService receives the action string as the intent action and starts if it is not
		// already running.
		Intent i = new Intent(DragPlaybarActivity.this, PlayerService.class);
		i.setAction(action);
		startService(i);
	}

	/**
	 * 更新播放条的数据用
	 * 
	 * @param tempPlayObject
	 */

	private void updatePlayBar(PlayObject tempPlayObject, boolean isPlaying) {

		// 与播放相关的
		categoryName.setText(tempPlayObject.getCategoryName());

		// 如果是直播
		if (tempPlayObject instanceof RadioProgram) {
			// For live radio, the track line shows the current program that PublicFunction picks
			// from the program list, or the unknown text when the list is null. Without a cover
			// URL, it shows the channel name over a color background.
			radioLive.setText(" 直播中 ");

			radioLive.setVisibility(View.VISIBLE);

			// playList is assigned only in onResume, so it is loaded here when this runs earlier,
			// for example from initController.
			if (playList == null)
				playList = MyRadioApplication.getInstance().getMyPlayList();

			// Assumes that when a RadioProgram is showing, the first cached entry is a Radio.
			List<RadioProgram> radioProgramList = ((Radio) playList.get(0))
					.getRadioProgramList();

			// 如果能够获取到节目列表就显示当前正在播放的节目，如果为空，就显示未知
			if (radioProgramList != null) {

				RadioProgram program = PublicFunction
						.getRadioProgram(radioProgramList);

				trackName.setText(program.getPlayObjectName());

			} else {

				trackName.setText("未知");

			}

			if (tempPlayObject.getCoverUrl() != null) {
				imageLoader.displayImage(tempPlayObject.getCoverUrl(),
						playingCoverView, MyRadioApplication.getInstance()
								.getDisplayImageOptions(), null);
			} else {
				playingCoverView.setImageResource(R.drawable.radio_play_bg);

				// 获得电台的颜色下标值
				int index = MyRadioApplication.getInstance()
						.getPlayingRadioColor();

				MyRadioApplication.getInstance();
				// The stored color index must be within backGroundColors.
				playingCoverView.setBackgroundResource(MyRadioApplication.backGroundColors[index]);

				String channelName = ((Radio)playList.get(0)).getChannel();
				if (channelName != null && !channelName.trim().isEmpty()) {
					// The pattern can match an empty string, so the first match starts at the
					// beginning of the name and covers its leading letters. Example: "FM103.9"
					// splits into "FM" and "103.9"; a name with no leading letters gives an empty
					// first view and the whole name in the second.
					Pattern pattern = Pattern.compile("[a-zA-Z]*");
					Matcher matcher = pattern.matcher(channelName);
					if(matcher.find()){
						String nameLast = channelName.substring(matcher.group().length());
						radioNameView.setText(matcher.group());
						radioNameView.setVisibility(View.VISIBLE);
						radioNameView2.setText(nameLast);
						radioNameView2.setVisibility(View.VISIBLE);
					}else{
						radioNameView.setText(channelName);
						radioNameView.setVisibility(View.VISIBLE);
						radioNameView2.setVisibility(View.GONE);
					}
				} else {
					// Placeholder text shown when the radio has no channel name.
					radioNameView.setText("0_0");
					radioNameView.setVisibility(View.VISIBLE);
					radioNameView2.setVisibility(View.GONE);
				}
			}

		} else {
			// Any non-radio item shows its own name, the playing label and its cover, and hides
			// both channel-name views.
			trackName.setText(tempPlayObject.getPlayObjectName());
			radioLive.setText(" 播放中 ");
			radioLive.setVisibility(View.VISIBLE);
			radioNameView.setVisibility(View.GONE);
			radioNameView2.setVisibility(View.GONE);

			if (tempPlayObject.getCoverUrl() != null) {
				imageLoader.displayImage(tempPlayObject.getCoverUrl(),
						playingCoverView, MyRadioApplication.getInstance()
								.getDisplayImageOptions(), null);
			} else {
				playingCoverView.setImageResource(R.drawable.default_photo);
			}

		}

		// When isPlaying is true, the button and label follow the live player status and the
		// secondary progress shows the application's buffering value. When it is false, the play
		// icon is shown and buffering is reset to 0.
		if (isPlaying) {
			PlayerStatus ps = MyRadioApplication.getInstance()
					.getPlayerStatus();
			if (ps == PlayerStatus.PAUSING) {
				playbarPlay.setImageResource(R.drawable.playbar_bt_selector);
				hideLiveView(false);
			} else {
				playbarPlay
						.setImageResource(R.drawable.playbar_pause_bt_selector);
			}
			seekBar.setSecondaryProgress(MyRadioApplication.getInstance()
					.getBufferingProgress());
		} else {
			playbarPlay.setImageResource(R.drawable.playbar_bt_selector);
			seekBar.setSecondaryProgress(0);
		}
	}

	/**
	 * 用于注册Player的监听
	 */
	private void bindListener() {
		MyRadioApplication
				.getInstance()
				.getPlayerEngineListeners()
				.put(this.getClass().getSimpleName(), this.localEngineListener);

		// 通过广播通知监听器已注册
		Intent intent = new Intent();
		// Broadcast after the map entry is in place, so any receiver that reacts can already find
		// this listener.
		intent.setAction("bind_listener");
		sendBroadcast(intent);
	}

	/**
	 * The default does nothing; it receives true on play and resume and false on stop, pause and
	 * stream error.
	 */
	protected void notifiyAnima(boolean start) {
		// do nothing

	}

	// PlayerEngineListener 部分

	protected void trackResumePlaying() {

	}

	/**
	 * These hooks do nothing here and are called only through localEngineListener while it is
	 * registered.
	 */
	protected void trackPlay(PlayObject tempPlayObject) {

	}

	protected void trackProgress(int sec, int total) {

	}

	protected void trackBuffering(int value) {

	}

	protected void playerStop() {
	}

	protected void trackPause() {

	}

	protected void trackStreamError() {

	}

}
