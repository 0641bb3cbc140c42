/*
 * Base activity for screens that show a play bar. After the subclass has set its layout, it finds
 * the bar's views and fills them from the playback state held in MyRadioApplication. Taps become
 * play, pause or resume commands, sent to PlayerService as intents whose action is the command
 * word. In onResume it registers a PlayerEngineListener under the subclass's simple name; that
 * listener keeps the button icon, seek bar, live/playing label and audio visualizer in step with
 * engine events. It also supplies the ActivityHelper toast, the loading overlay and slide
 * transitions for navigation.
 */
package fm.taolue.letu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.broadcast.NetworkReceiver;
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
import fm.taolue.letu.stat.StatUtilsFactory;
import fm.taolue.letu.util.ActivityHelper;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.NetUtils;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.AutoScaleTextView;
import fm.taolue.letu.widget.VisualizerView;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cylenor.sdk.network.WebUtil;

/**
 * 控制条基类（供有控制条界面继承）。
 */
public class PlaybarActivity extends Activity implements
		ActivityHelper,
		NetworkReceiver.NetworkChangeListener {
	protected SeekBar seekBar;
	protected ImageView playbarPlay;
	protected TextView categoryName;
	protected TextView trackName;
	protected TextView radioLive;
	protected RelativeLayout playBarTouchLayout;
	protected ImageView playingCoverView;
	protected ImageView playbarList;
	protected VisualizerView visualizerView;
	private Visualizer mVisualizer;
	private Equalizer mEqualizer;
	/**
	 * Refreshed from getMyPlayList on every resume; the type of its first element decides the
	 * mode: Category means a track list, Radio means a live station.
	 */
	protected List<CacheData> playList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Item chosen by play(); its id is compared with the engine's playing track id to choose
	 * between play, pause and resume.
	 */
	private PlayObject curPlayObject;
	/**
	 * Used both as the request code for TrackList and as the result code onActivityResult expects
	 * back.
	 */
	private final static int TRACK_LIST_CODE = 1;
	/**
	 * -1 means no remembered position, and the play button then does nothing.
	 */
	private int curPlayPosition = -1;
	protected AutoScaleTextView radioNameView;
	protected AutoScaleTextView radioNameView2;
	// 设置启用或禁用播放进度条刷新
	private boolean enableChangeSeekBar = true;

	/**
	 * Every callback null-checks its views because the engine may call back before onPostOnCreate
	 * has looked them up.
	 */
	private PlayerEngineListener localEngineListener = new PlayerEngineListener() {
		@Override
		public void onTrackBuffering(int percent) {
			if (seekBar != null) {
				seekBar.setSecondaryProgress(percent);
			}
			// Kept in the application so updatePlayBar on any screen can restore the buffered part
			// of the seek bar.
			MyRadioApplication.getInstance().setBufferingProgress(percent);
		}

		@Override
		public void onTrackPlay(PlayObject track) {
			if (playbarPlay != null) {
				playbarPlay.setImageResource(R.drawable.playbar_pause_bt_selector);
			}
			if (seekBar != null) {
				seekBar.setProgress(0);
				seekBar.setSecondaryProgress(0);
			}
			// The old capture is stopped, then captureAudio rebuilds the visualizer and equalizer
			// on the player's current audio session.
			if (mVisualizer != null) {
				mVisualizer.setEnabled(false);
			}
			captureAudio();
			updatePlayBar(track, true);
		}

		@Override
		public void onTrackProgress(int progress, int duration) {
			if (enableChangeSeekBar && duration != 0 && seekBar != null) {
				// Multiplying before dividing keeps integer precision: max 100, progress 30000,
				// duration 120000 gives 100*30000/120000 = 25. A zero duration is skipped to avoid
				// dividing by zero.
				seekBar.setProgress(seekBar.getMax() * progress/ duration);
			}
		}

		@Override
		public void onPlayerStop() {
			if (playbarPlay != null) {
				playbarPlay.setImageResource(R.drawable.playbar_bt_selector);
			}
			if (seekBar != null) {
				seekBar.setProgress(0);
				seekBar.setSecondaryProgress(0);
			}
			hideLiveView(false);
		}

		@Override
		public void onTrackPause() {
			if (playbarPlay != null) {
				playbarPlay.setImageResource(R.drawable.playbar_bt_selector);
			}
			hideLiveView(false);
		}

		@Override
		public void onTrackResumePlaying() {
			if (playbarPlay != null) {
				playbarPlay.setImageResource(R.drawable.playbar_pause_bt_selector);
			}
			hideLiveView(true);
		}

		@Override
		public void onTrackStreamError() {

			if (playbarPlay != null) {
				playbarPlay.setImageResource(R.drawable.playbar_bt_selector);
			}
			if (seekBar != null) {
				seekBar.setSecondaryProgress(0);
				seekBar.setProgress(0);
			}
			hideLiveView(false);
			showMsg("发生错误");
		}

	};

	/**
	 * 根据参数显示或隐藏直播/播放标记
	 * 
	 * @param isChangeText
	 *            true：显示 false：隐藏
	 */
	private void hideLiveView(boolean isChangeText) {
		// Reads the application's play list, not the field, and checks only its first element. A
		// null list leaves the label untouched, and the list must not be empty. An element that is
		// neither RadioProgram nor Track also leaves the label as it is.
		List<? extends PlayObject> playList =MyRadioApplication.getInstance().getPlayList();
		if (playList != null){
			if(playList.get(0) instanceof RadioProgram){
				if (isChangeText) {
					radioLive.setText(" 直播中 ");
					radioLive.setVisibility(TextView.VISIBLE);
				} else {
					radioLive.setVisibility(TextView.GONE);
				}
			}

			if(playList.get(0) instanceof Track){
				if (isChangeText) {
					radioLive.setText(" 播放中 ");
					radioLive.setVisibility(TextView.VISIBLE);

				} else {
					radioLive.setVisibility(TextView.GONE);
				}
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// onPostCreate runs after the subclass's onCreate, so the lookups in onPostOnCreate search
		// the layout that subclass has set.
		onPostOnCreate();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is re-read before the listener is bound so the click handlers act on the latest
		// list.
		playList = MyRadioApplication.getInstance().getMyPlayList();
		// 绑定监听器
		bindListener();
		// Rebuilds capture on resume, because onPause only disables the visualizer.
		captureAudio();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mVisualizer != null) {
			mVisualizer.setEnabled(false);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// 当应用不在前台的时候，调用广告统计接口
		if (!MyRadioApplication.getInstance().isAppOnForeground()) {
			StatUtilsFactory.getStatUtilsInstance(this).adStat();
		}
	}

	/**
	 * Final, so every subclass layout must contain all these ids. playBarTouchLayout, playbarPlay
	 * and playbarList get listeners with no null check.
	 */
	public final void onPostOnCreate() {

		playBarTouchLayout = (RelativeLayout) findViewById(R.id.playParLayout);
		playingCoverView = (ImageView) findViewById(R.id.playingCoverView);
		categoryName = (TextView) findViewById(R.id.B);
		trackName = (TextView) findViewById(R.id.A);
		radioLive = (TextView) findViewById(R.id.radioLive);
		playbarPlay = (ImageView) findViewById(R.id.playbarPlay);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		playbarList = (ImageView) findViewById(R.id.playbarList);
		visualizerView=(VisualizerView) findViewById(R.id.visualizerView);
		radioNameView = (AutoScaleTextView) findViewById(R.id.radioNameView);
		radioNameView2 = (AutoScaleTextView) findViewById(R.id.radioNameView2);
		playBarTouchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A track list opens NewCategoryDetail with a Category wrapping the whole list and
				// the playing position. Otherwise RadioDetail opens with the user's play list and
				// a view position of 0. Both pass comfromCode 7.
				List<? extends PlayObject> playList =MyRadioApplication.getInstance().getPlayList();
				if (playList != null){
					if (playList.get(0) instanceof Track) {
						int position = MyRadioApplication.getInstance().getPlayingPosition();
						Category category = new Category();
						category.setName(playList.get(0).getCategoryName());
						// Only the first element's type was checked; the cast assumes the whole
						// list holds Track objects.
						category.setTrackList((List<Track>) playList);
						Intent intent = new Intent(PlaybarActivity.this, NewCategoryDetail.class);
						intent.putExtra("category", category);
						MyRadioApplication.getInstance().setViewPosition(position);
						intent.putExtra("comfromCode", 7);
						startActivity(intent);
					} else {
						MyRadioApplication.getInstance().setViewPosition(0);
						List<CacheData> radioList = MyRadioApplication.getInstance().getMyPlayList();
						Intent intent = new Intent(PlaybarActivity.this, RadioDetail.class);
						intent.putExtra("radio", (Serializable)radioList);
						intent.putExtra("comfromCode", 7);
						startActivity(intent);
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
					// While the engine counts as playing, the button toggles between resume and
					// pause. When it is not playing, it restarts the item at the application's
					// playing position.
					if (MyRadioApplication.getInstance().isPlaying()) {
						PlayerStatus psStatus = MyRadioApplication
								.getInstance().getPlayerStatus();
						if (psStatus == PlayerStatus.PAUSING) {
							startPlayerService("resume");
						} else {
							startPlayerService("pause");
						}
					} else {
						curPlayPosition = MyRadioApplication.getInstance()
								.getPlayingPosition();
						if (curPlayPosition != -1 && playList != null) {
							play(curPlayPosition);
						}
					}
				}
			}
		});
		playbarList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playList != null) {
					// Category lists open TrackList for a result, which onActivityResult turns
					// into play(). Radio lists open RadioList and expect no result.
					if (playList.get(0) instanceof Category) {
						Intent trackListIntent = new Intent(
								PlaybarActivity.this, TrackList.class);
						trackListIntent.putExtra("category", playList.get(0));
						startActivityForResult(trackListIntent, TRACK_LIST_CODE);
					} else if (playList.get(0) instanceof Radio) {
						Intent radioListIntent = new Intent(
								PlaybarActivity.this, RadioList.class);
						radioListIntent.putExtra("radio", playList.get(0));
						startActivity(radioListIntent);
					}
				} else {
					showMsg("没有播放列表，请添加！");
				}

			}
		});

		// Runs after the views are found, since initController writes to them.
		initController();
	}

	/**
	 * 初始化控制条
	 */
	private void initController() {
		// Prefers the engine's current item and shows it as playing. Otherwise it shows the item
		// at the saved position of the application list as paused. With neither, it resets the bar
		// to an empty state.
		PlayObject p = MyRadioApplication.getInstance().getPlayingTrack();
		List<PlayObject> playList = MyRadioApplication.getInstance().getPlayList();
		if (p != null) {
			updatePlayBar(p, true);
		} else if (playList != null) {
			int curPosition = MyRadioApplication.getInstance().getPlayingPosition();
			// Expects getPlayingPosition to be a valid index into the list whenever a list exists.
			PlayObject cp = playList.get(curPosition);
			updatePlayBar(cp, false);
		} else { // 无状态
			radioNameView.setVisibility(View.GONE);
			radioNameView2.setVisibility(View.GONE);
			radioLive.setVisibility(TextView.GONE);
			categoryName.setText("");
			trackName.setText("");
			playingCoverView.setImageResource(R.drawable.default_photo);
			playbarPlay.setImageResource(R.drawable.playbar_bt_selector);
			seekBar.setSecondaryProgress(0);
		}
    }

	/**
	 * 设置捕获播放声音
	 */
	private void captureAudio(){
		// Both effects are released before new ones are made, so repeated calls on resume or track
		// start leave at most one pair attached.
		if (mVisualizer != null) {
			mVisualizer.release();
			mVisualizer = null;
		}
		if (mEqualizer != null) {
			mEqualizer.release();
			mEqualizer = null;
		}

		final PlayerObject presentPlayer= MyRadioApplication.getInstance().getCurrentPlayer();
		if(presentPlayer != null){
			try{
				mVisualizer = new Visualizer(presentPlayer.getAudioSessionId());
				// Priority 0 on the same session as the visualizer; the equalizer is enabled right
				// after creation.
				mEqualizer = new Equalizer(0,presentPlayer.getAudioSessionId());
				mEqualizer.setEnabled(true);
				// The view gets the visualizer before capture is enabled, so it is attached before
				// any data arrives.
				visualizerView.setVisualizer(mVisualizer);
				mVisualizer.setEnabled(true);
				visualizerView.postInvalidate();

			}catch(RuntimeException e){
				visualizerView.setVisualizer(null);
				mVisualizer = null;
			}
		}else {
			visualizerView.setVisualizer(null);
			mVisualizer = null;
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must equal 1. The position comes from the application's view position, not
		// from the returned intent.
		if (requestCode == TRACK_LIST_CODE && resultCode == TRACK_LIST_CODE) {
			curPlayPosition = MyRadioApplication.getInstance().getViewPosition();
			play(curPlayPosition);
		}
	}

	/**
	 * For a Category, position picks the track. For a Radio, position is ignored: the first
	 * program is used, or, with no program list, a RadioProgram built from the radio's id, name,
	 * live URL and cover.
	 */
	private void play(int position) {
		// 播放的时候记录位置
		MyRadioApplication.getInstance().setViewPosition(position);
		if (playList.get(0) instanceof Category) {
			curPlayObject = ((Category) playList.get(0)).getTrackList().get(position);
		} else {
			List<RadioProgram> tempRadioProgramList = ((Radio) playList.get(0)).getRadioProgramList();
			if (tempRadioProgramList != null) {
				curPlayObject = tempRadioProgramList.get(0);
			} else {
				Radio tempRadio = (Radio) playList.get(0);
				curPlayObject = new RadioProgram(tempRadio.getId(),
						tempRadio.getName(), tempRadio.getLiveUrl(),
						tempRadio.getCoverUrl());
			}
		}
		// 开启后台服务
		String ps;
		PlayerStatus psStatus = MyRadioApplication.getInstance().getPlayerStatus();
		// Choice of command: IDLE gives play, and a different id gives play. The same id gives
		// resume when PAUSING, else pause. Example: id 42 is playing and 42 is chosen again, so
		// pause is sent.
		if (psStatus == PlayerStatus.IDLE) {
			ps = "play";
		} else {
			int playingId = MyRadioApplication.getInstance().getPlayingTrackId();
			if (curPlayObject.getId() != playingId) {
				ps = "play";
			} else {
				if (psStatus == PlayerStatus.PAUSING) {
					ps = "resume";
				} else {
					ps = "pause";
				}
			}
		}
		// 启动播放时再检测一次网络
		if (WebUtil.isConnected(PlaybarActivity.this)) {
			if (ps.equals("play")) {
				MyRadioApplication.getInstance().setPlayingCategoryId(curPlayObject.getId());
				String categoryName = curPlayObject.getCategoryName();
				String trackName = curPlayObject.getPlayObjectName();
				// Statistics event labelled "category-track", sent only for a new play.
				StatService.onEvent(PlaybarActivity.this, "playingNormally", categoryName + "-" + trackName);

			}
			startPlayerService(ps);
			updatePlayBar(curPlayObject, true);
		} else {
			if (!ps.equals("play")) {
				startPlayerService(ps);
			} else {
				showMsg("没有可用的网络连接，请稍后再试");
			}
		}
	}

	private void startPlayerService(String ps) {
		// The service reads the command from the intent action: "play", "pause" or "resume".
		Intent it = new Intent(this, PlayerService.class);
		it.setAction(ps);
		startService(it);
	}

	/**
	 * 根据参数p更新播放栏显示内容
	 * 
	 * @param p
	 *            播放对象 根据p的内容更新控制条显示
	 * @param playing
	 *            true：正在播放 false:暂停
	 */
	private void updatePlayBar(PlayObject p, boolean playing) {
		categoryName.setText(p.getCategoryName());

		// The radio branch reads the Radio at playList.get(0) for programs and channel. If the
		// field is null it is loaded from the application, and the list must not be empty.
		if(p instanceof RadioProgram){
			radioLive.setText(" 直播中 ");
			radioLive.setVisibility(TextView.VISIBLE);

			if (playList == null) {
				playList = MyRadioApplication.getInstance().getMyPlayList();
			}


			List<RadioProgram> prolist = ((Radio) playList.get(0)).getRadioProgramList();
			if (prolist != null) {
				// PublicFunction picks which program of the list is shown as the track name.
				RadioProgram curProgram = PublicFunction.getRadioProgram(prolist);
				trackName.setText(curProgram.getPlayObjectName());
			} else {
				trackName.setText("未知");
			}

			// 设置背景图片
			if(p.getCoverUrl() !=null){
				imageLoader.displayImage(p.getCoverUrl(), playingCoverView, MyRadioApplication.getInstance().getDisplayImageOptions(), null);
			}

			else {
				// Without a cover URL, the background color is the application's playing radio
				// color, used as an index into backGroundColors.
				playingCoverView.setImageResource(R.drawable.radio_play_bg);
				playingCoverView.setImageResource(R.drawable.radio_play_bg);
				int playingRadioColor = MyRadioApplication.getInstance().getPlayingRadioColor();
				playingCoverView.setBackgroundResource(MyRadioApplication.backGroundColors[playingRadioColor]);
				String chan=((Radio) playList.get(0)).getChannel();
				if(chan==null||chan.trim().isEmpty()){
					radioNameView.setText("0_0");
					radioNameView.setVisibility(View.VISIBLE);
					radioNameView2.setVisibility(View.GONE);
				}else {
					// The pattern splits the leading letters off the channel. For "FM97.4",
					// radioNameView shows "FM" and radioNameView2 shows "97.4". For "97.4" the
					// match is empty at index 0, so the first view is blank and the second shows
					// "97.4".
					Pattern pat = Pattern.compile("[a-zA-Z]*");
					Matcher match = pat.matcher(chan);
					boolean rs = match.find();
					if (rs) {
						String str = chan.substring(match.group().length());
						radioNameView.setText(match.group());
						radioNameView.setVisibility(View.VISIBLE);

						radioNameView2.setText(str);
						radioNameView2.setVisibility(View.VISIBLE);
					} else {
						radioNameView.setText(chan);
						radioNameView.setVisibility(View.VISIBLE);
						radioNameView2.setVisibility(View.GONE);
					}

				}

			}
		}
		else {
			// Track branch: the item's own name, the "playing" label, no channel views, and the
			// default photo when there is no cover.
			trackName.setText(p.getPlayObjectName());

			radioLive.setText(" 播放中 ");
			radioLive.setVisibility(TextView.VISIBLE);
			radioNameView.setVisibility(View.GONE);
			radioNameView2.setVisibility(View.GONE);
			if(p.getCoverUrl() !=null){
				imageLoader.displayImage(p.getCoverUrl(), playingCoverView, MyRadioApplication.getInstance().getDisplayImageOptions(), null);

			}
			else {
				playingCoverView.setImageResource(R.drawable.default_photo);
			}


		}
		// With playing true, the icon follows the real engine status, so a paused engine still
		// shows the play icon and hides the label; buffering is restored from the application.
		// With playing false, the buffer bar is cleared.
		if (playing) {
			PlayerStatus psStatus = MyRadioApplication.getInstance().getPlayerStatus();
			if (psStatus == PlayerStatus.PAUSING) {
				playbarPlay.setImageResource(R.drawable.playbar_bt_selector);
				hideLiveView(false);

			} else {
				playbarPlay.setImageResource(R.drawable.playbar_pause_bt_selector);
			}
			seekBar.setSecondaryProgress(MyRadioApplication.getInstance().getBufferingProgress());
		} else {
			playbarPlay.setImageResource(R.drawable.playbar_bt_selector);
			seekBar.setSecondaryProgress(0);
		}

	}

	/**
	 * 绑定监听器
	 */
	private void bindListener() {
		// Keyed by the subclass's simple name, so resuming the same screen class replaces its
		// earlier listener instead of adding another. The broadcast announces the new
		// registration.
		MyRadioApplication.getInstance().getPlayerEngineListeners()
				.put(this.getClass().getSimpleName(), localEngineListener);

		Intent intent = new Intent();
		intent.setAction("bind_listener");
		sendBroadcast(intent);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every startActivity routed through this class slides the new screen in from the right.
		overridePendingTransition(R.anim.in_from_right, R.anim.base_slide_remain);
	}

	public void finishActivity() {
		finish();
        // Closing slides the screen out to the bottom, matching the back key.
        overridePendingTransition(R.anim.base_slide_remain, R.anim.out_to_bottom);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes, so holding the key does not repeat. The method
		// returns false for every key without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishActivity();
		}

		return false;
	}

	@Override
	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void gotoActivity(Class<?> clazz, boolean finish) {
		Intent it = new Intent(this, clazz);
		startActivity(it);
		if (finish) {
			finish();
		}
	}

	private View loadingView;

	@SuppressLint("InflateParams")
	@Override
	public void showLoading() {
		// The overlay is inflated and added once; later calls only make it visible again.
		// addContentView places it over the existing layout, filling the parent both ways.
		boolean isAddView = false;
		if (loadingView == null) {
			isAddView = true;
			loadingView = LayoutInflater.from(this).inflate(R.layout.loading_layout, null);
		} else {
			loadingView.setVisibility(View.VISIBLE);
		}
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		if (isAddView) {
			this.addContentView(loadingView, mLayoutParams);
		}
	}

	@Override
	public void showLoading(String curContent) {

	}

	@Override
	public void closeLoading() {
		// Hidden rather than removed so the next showLoading reuses the same view.
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void gotoActivity(Class<?> clazz, int requestCode) {
		Intent it = new Intent(this, clazz);
		startActivityForResult(it, requestCode);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Overriding this gives TrackList and gotoActivity with a request code the same slide-in
		// transition.
		overridePendingTransition(R.anim.in_from_right, R.anim.base_slide_remain);
	}

	/**
	 * 网络状态变化后调用此函数
	 */
	@Override
	public void onNetStateChange() {
		int netState = NetUtils.getNetState(PlaybarActivity.this);

		if (netState == -1) {

		}
	}

}
