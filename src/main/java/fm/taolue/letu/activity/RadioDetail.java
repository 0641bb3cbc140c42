/*
 * Shows a swipeable pager with one page per Radio in radioList, and drives playback, praise, "my
 * FM", sharing and comments for the selected station. onCreate reads the station list, source code
 * and color map from the Intent or saved state, and loads the praise and my-FM data. Next, initUI
 * builds and sizes the views, getData picks the program list, and displayData fills the pager and
 * header. Page swipes, the previous/next buttons and each page's play button all lead to
 * onTrackPlayBtClick, which chooses play, pause or resume and sends it to PlayerService. Play
 * list, view list, positions and colors are shared through the MyRadioApplication singleton, and
 * base-class player callbacks keep the play button, seek bar and time labels current.
 */
package fm.taolue.letu.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nineoldandroids.view.ViewHelper;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.broadcast.NetworkReceiver;
import fm.taolue.letu.comment.Source;
import fm.taolue.letu.dao.factory.RadioPraiseDAOFactory;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.ShareUtilsFactory;
import fm.taolue.letu.json.PraiseResultFactory;
import fm.taolue.letu.listener.TrackPlayListener;
import fm.taolue.letu.media.PlayerObject;
import fm.taolue.letu.media.PlayerStatus;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.PlayObject;
import fm.taolue.letu.object.Radio;
import fm.taolue.letu.object.RadioProgram;
import fm.taolue.letu.object.Result;
import fm.taolue.letu.object.ShareMsg;
import fm.taolue.letu.object.Track;
import fm.taolue.letu.service.PlayerService;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.NetUtils;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.util.TimeHelper;
import fm.taolue.letu.widget.AutoScaleTextView;
import fm.taolue.letu.widget.CommentView;
import fm.taolue.letu.widget.MyImageButton;
import fm.taolue.letu.widget.MyJazzyViewPager;
import fm.taolue.letu.widget.PlayBottomBar;
import fm.taolue.letu.widget.Playbar;
import fm.taolue.letu.widget.SharePopupWindow;
import fm.taolue.letu.widget.StatusButton;
import fm.taolue.letu.widget.VisualizerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

/**
 * The activity is itself the TrackPlayListener handed to the pager adapter, so a tap on a page's
 * play button calls onTrackPlayBtClick with that page's position; it also listens for seek bar,
 * network, share popup, play bar and bottom bar events.
 */
public class RadioDetail extends PlaybarFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener,
		TrackPlayListener, SeekBar.OnSeekBarChangeListener,
		NetworkReceiver.NetworkChangeListener, SharePopupWindow.ShareListener,
		Playbar.PlaybarLayoutClick, PlayBottomBar.PlayBottomClickListener {

	private MyJazzyViewPager viewPager;
	private SeekBar seekBar;
	private MyImageButton playControlBtn, preBt, nextBt, shareBt;
	private ImageView listBt, backBt, playingCoverView;
	private ImageButton playButton; // 启动播放Button
	private TextView categoryView; // 分类名称
	private TextView trackNameView, hostView, timeView, curTimeView; // 当前播放节目、主播、总时间、当前时间
	private AutoScaleTextView radioNameView, radioNameView2;
	private RelativeLayout playLayout, playBarTouchLayout;
	private PlayBottomBar playBottomBar;
	private FrameLayout mainLayout;
	private LinearLayout seekBarLayout, mainContainer;
	private StatusButton collectBt, praiseBt, myFmBt;
	private CommentView commentView; // 评论视图
	private FrameLayout.LayoutParams params;
	private int wrapWidth; // 视图内容Layout宽度

	private List<Radio> radioList; // 电台数据
	/**
	 * Ids of tracks marked as collected; it starts empty and changes only when the UPDATE_COLLECT
	 * broadcast arrives.
	 */
	private List<Integer> collectionList = new ArrayList<Integer>();
	/**
	 * Ids of radios the user has praised, as returned by the praise DAO; it can be null, and
	 * isPraise treats null as empty.
	 */
	private List<Integer> praiseList;
	/**
	 * My FM list read from the cache file; addToMyFm edits it in place and writes it back, and
	 * setMyFmStatus tests membership against it.
	 */
	private List<CacheData> myFmList;
	/**
	 * Program list for the selected station, or the application's play or view list, depending on
	 * the source; it is null when the station has no programs.
	 */
	private List<? extends PlayObject> radioProgramList; // 当前播放
	/**
	 * Filled by onTrackPlayBtClick with exactly the one radio being started, then handed to the
	 * application.
	 */
	private List<CacheData> myPlayList = new ArrayList<CacheData>(); // 任意播放列表

	/**
	 * Maps a page position to an index into MyRadioApplication.backGroundColors; every position
	 * that is shown needs a key, because the value is unboxed in changeBackground and
	 * instantiateItem.
	 */
	private Map<Integer, Integer> colorMap; // 背景颜色索引值，以Radio的位置为key
	private PagerAdapter adapter; // ViewPager适配器
	/**
	 * Program chosen by PublicFunction.getRadioProgram for the playing station; it is set to null
	 * when the station is wrapped by buildPlayList.
	 */
	private PlayObject curPlayObject; // 当前播放电台节目

	/**
	 * True when the play list holds RadioProgram items; trackProgress uses it to show wall-clock
	 * time instead of elapsed seconds.
	 */
	private boolean isPlayRadio = false; // 是否播放电台节目
	private boolean showActivity; // 标识是否是活动分类
	private int selectedPosition = 0; // 选中位置
	private boolean isMyFm; // 是否是我的电台
	/**
	 * Cleared while the user drags the seek bar and set again on release.
	 */
	private boolean enableChangeSeekBar = true;
	/**
	 * Seek target computed in onProgressChanged, in the same unit as getDurations, and passed to
	 * seekTo when the drag ends.
	 */
	private int seekbarProgress = 0;
	private SharePopupWindow shareWin;
	/**
	 * Index of the live program within the selected radio's program list; the share messages read
	 * the program name at this index.
	 */
	private int livePostion;// 正在直播的电台节目序列值
	/**
	 * Request codes checked in onActivityResult; a result code of 1 from either child means the
	 * application's view list holds new content.
	 */
	private static final int TRACK_LIST_CODE = 1;//电台列表

	private static final int VOICE_SEARCH_CODE = 2;
	/**
	 * Values for the "comfromCode" extra; getData uses them to choose where radioProgramList comes
	 * from, and initUI uses them to choose which buttons respond.
	 */
	public static final int COMFROM_CATEGORY = 1;
	public static final int COMFROM_COLLECTION = 2;
	public static final int COMFROM_PLAYINGLIST = 3;
	public static final int COMFROM_HISTORYLIST = 4;
	public static final int COMFROM_SEARCH = 5;
	public static final int COMFROM_RADIO_HOME = 6;
	public static final int COMFROM_PLAYBAR = 7;
	private int comfromCode = COMFROM_CATEGORY; // 界面来源设置

	/**
	 * Registered in onCreate through regReceiver and unregistered in onDestroy, so it only acts
	 * while this activity exists.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 当前播放节目收藏更新广播
			String action = intent.getAction();
			// The filter registered in regReceiver delivers only the two actions tested below.
			if (action.equals(UPDATE_COLLECT)) {
				String action2 = intent.getStringExtra(UPDATE_COLLECT_ACTION);
				int trackId = intent.getIntExtra(UPDATE_COLLECT_TRACK_ID, 0);
				// Any extra other than "add", including a missing one, is handled as a removal.
				if ("add".equals(action2)) {
					collectionList.add(trackId);
					playBottomBar.setCollectStatus(true);
				} else {
					// Integer.valueOf makes this call List.remove(Object); a bare int would pick
					// remove(int index) and drop an element by position instead.
					collectionList.remove(Integer.valueOf(trackId));
					playBottomBar.setCollectStatus(false);
				}
			}
			// 可视化更新广播
			if (action.equals(UPDATE_VISUALIZER)) {
				// mVisualizer is non-null only after captureAudio found an audio session, so the
				// broadcast otherwise has no effect.
				if (mVisualizer != null) {
					mVisualizer.setEnabled(false);
				}
			}
		}
	};

	// 更新收藏广播信息
	public static final String UPDATE_COLLECT = "update_collect";
	public static final String UPDATE_COLLECT_TRACK_ID = "update_collect_track_id";
	public static final String UPDATE_COLLECT_ACTION = "update_collect_action";

	// 可视化更新广播信息
	public static final String UPDATE_VISUALIZER = "update_visualizer";

	// 我的电台广播信息
	public static final String UPDATE_MYFM = "update_myfm";

	private VisualizerView visualizerView;
	private Visualizer mVisualizer;
	private Equalizer mEqualizer;

	// 注册广播
	private void regReceiver() {
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction(UPDATE_COLLECT);
		myFilter.addAction(UPDATE_VISUALIZER);
		registerReceiver(broadcastReceiver, myFilter);
	}

	/**
	 * This and the following protected overrides are player callbacks from
	 * PlaybarFragmentActivity; each one only swaps the play/pause image or updates the seek bar.
	 */
	@Override
	protected void playerStop() {
		if (playControlBtn != null) {
			playControlBtn.setImageResource(R.drawable.button_play1);
		}
	}

	@Override
	protected void trackBuffering(int percentProgress) {
		if (seekBar != null) {
			seekBar.setSecondaryProgress(percentProgress);
		}
		// The buffering percentage is also stored on the application singleton, besides being
		// drawn as the seek bar's secondary progress.
		MyRadioApplication.getInstance().setBufferingProgress(percentProgress);
	}

	@Override
	protected void trackPause() {
		if (playControlBtn != null) {
			playControlBtn.setImageResource(R.drawable.button_play1);
		}
	}

	@Override
	protected void trackPlay(PlayObject po) {
		playWidgetDetect();
		playLayout.setVisibility(View.VISIBLE);
		if (playControlBtn != null) {
			playControlBtn.setImageResource(R.drawable.button_pause1);
		}
		if (po instanceof RadioProgram) { // 判断播放的是否是电台节目
			isPlayRadio = true;
			if (radioProgramList != null && curPlayObject != null) {

				trackNameView.setText(((RadioProgram) curPlayObject).getName()); // 当前播放节目名称
				if (curTimeView != null) {
					curTimeView.setText(((RadioProgram) curPlayObject)
							.getStartTime()); // 当前播放节目开始时间
				}
				if (timeView != null) {
					timeView.setText(((RadioProgram) curPlayObject).getEndTime()); // 当前播放节目结束时间
				}
			}
		} else {
			isPlayRadio = false;
		}
	}

	@Override
	protected void trackProgress(int currentSeconds, int durationSeconds) {
		if (curTimeView != null) {
			if (isPlayRadio) {
				if (curPlayObject != null) {
					curTimeView.setText(TimeHelper.getNowTimeString());
					timeView.setText(((RadioProgram) curPlayObject).getEndTime());
					// 如果当前播放节目的结束时间等于当前播放时间，将播放节目切换
					if (curTimeView.getText().equals(
							((RadioProgram) curPlayObject).getEndTime())) {
						curPlayObject = PublicFunction
								.getRadioProgram((List) radioProgramList);
						timeView.setText(((RadioProgram) curPlayObject)
								.getEndTime());
						// 根据播放节目是否有主播设置主播信息
						if (((RadioProgram) curPlayObject).getHost() != null) {
							hostView.setVisibility(View.VISIBLE);
							hostView.setText(((RadioProgram) curPlayObject)
									.getHost());
						} else {
							hostView.setVisibility(View.INVISIBLE);
						}
						startPlayerService("update_notification");
					}
				} else {
					// No current program is known, so both labels are reset.
					curTimeView.setText("00:00");
					timeView.setText("00:00");
				}
			} else {
				curTimeView.setText(TimeHelper.secondsToString((int) currentSeconds));
				if (timeView != null) {
					timeView.setText(TimeHelper.secondsToString(durationSeconds));
				}
			}
		}
	}

	@Override
	protected void trackResumePlaying() {
		if (playControlBtn != null) {
			playControlBtn.setImageResource(R.drawable.button_pause1);
		}
	}

	@Override
	protected void trackStreamError() {
		if (playControlBtn != null) {
			playControlBtn.setImageResource(R.drawable.button_play1);
		}
	}

	private void checkVioLib() {
		if (!PublicFunction.checkVitamioLibs(this)) {
		}
	}

	/**
	 * The order matters: getBundleData sets radioList and comfromCode before getPraiseData and
	 * initUI read them, and getData runs last because displayData writes into views created by
	 * initUI.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this activity to NetworkReceiver's handler list for onNetStateChange callbacks;
		// onDestroy removes it again.
		NetworkReceiver.handlerList.add(this);
		setContentView(R.layout.radio_detail);
		checkVioLib();
		ShareSDK.initSDK(this);
		regReceiver();
		// 获取电台位置数据
		getBundleData();
		// Saved state overrides the list and source code taken from the Intent; colorMap keeps the
		// Intent value here and is replaced later in onRestoreInstanceState.
		if (savedInstanceState != null) {
			comfromCode = savedInstanceState.getInt("comfromCode");
			radioList = (List<Radio>) savedInstanceState.getSerializable("radio");
		}
		// Forced false, so initUI always uses the 360/400 height ratio.
		showActivity = false;
		getPraiseData();
		getMyFmData();
		initUI();
		getData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the three values that onCreate and onRestoreInstanceState read back under the
		// same keys.
		outState.putInt("comfromCode", comfromCode);
		outState.putSerializable("colorMap", (Serializable) colorMap);
		outState.putSerializable("radio", (Serializable) radioList);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so the colorMap and radioList restored here replace the ones read
		// from the Intent.
		comfromCode = savedInstanceState.getInt("comfromCode");
		colorMap = (Map<Integer, Integer>) savedInstanceState
				.getSerializable("colorMap");
		radioList = (List<Radio>) savedInstanceState.getSerializable("radio");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode == TRACK_LIST_CODE && resultCode == 1){
			this.radioProgramList = MyRadioApplication.getInstance().getViewList();
			comfromCode = COMFROM_HISTORYLIST;
			displayData();
		}else if(requestCode == VOICE_SEARCH_CODE&&resultCode == 1){
			this.radioProgramList = MyRadioApplication.getInstance().getViewList();
			comfromCode = COMFROM_SEARCH; 
			categoryView.setText("搜索结果");
			getPraiseData();
			displayData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// The type of the first item in the global play list decides isPlayRadio; a null or empty
		// list leaves the flag unchanged.
		List<PlayObject> ls = MyRadioApplication.getInstance()
				.getPlayList();
		if (ls != null && ls.size() > 0) {
			if (ls.get(0) instanceof RadioProgram) {
				isPlayRadio = true;
			} else {
				isPlayRadio = false;
			}
		}
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
		unregisterReceiver(broadcastReceiver);
		MyRadioApplication.getInstance().setPlayerEngineListener(null);
		NetworkReceiver.handlerList.remove(this);
		commentView.destroy();
	}

	/** 捕获频谱显示 **/
	private void captureAudio() {
		// An audio session id of 0 is treated as no session; in that case the visualizer view is
		// detached and mVisualizer is cleared.
		PlayerObject po = MyRadioApplication.getInstance().getCurrentPlayer();
		if (po != null && po.getAudioSessionId() != 0) {
			mVisualizer = new Visualizer(po.getAudioSessionId());
			// The equalizer is created with priority 0 on the same audio session as the
			// visualizer.
			mEqualizer = new Equalizer(0, po.getAudioSessionId());
			mEqualizer.setEnabled(true);
			visualizerView.setVisualizer(mVisualizer);
			mVisualizer.setEnabled(true);
			visualizerView.postInvalidate();
			playLayout.postInvalidate();
		} else {
			visualizerView.setVisualizer(null);
			mVisualizer = null;
		}
	}

	/**
	 * If there are no extras, radioList stays null and comfromCode stays COMFROM_CATEGORY; if
	 * extras exist without the key, getInt returns 0, which matches no source constant, so later
	 * branches fall to their default case.
	 */
	private void getBundleData() {
		// 获取bundle数据，然后提取其中的电台数据信息
		Bundle b = getIntent().getExtras();
		if (b != null) {
			radioList = (List<Radio>) b.getSerializable("radio");
			comfromCode = b.getInt("comfromCode");
			colorMap = (Map<Integer, Integer>) b.getSerializable("colorMap");
			if (comfromCode == COMFROM_SEARCH) {
				if (MyRadioApplication.getInstance().isPlaying()) {
				}
			}
		}
	}

	/**
	 * Praise ids are loaded for the whole radioList, with the same second argument 0 that
	 * praiseBtClickSuccess passes to add and delete.
	 */
	private void getPraiseData() {
		praiseList = RadioPraiseDAOFactory.getPraiseDAOInstance(this).list(
				radioList, 0);
	}

	private void getMyFmData() {
		myFmList = (List<CacheData>) FileUtilsFactory
				.getFileUtilsInstance().readObjectFromFile(
						Constant.MYFM_CACHE_PATH);
	}

	// 判断是否已经赞过该电台
	private boolean isPraise(int id) {
		if (praiseList == null || praiseList.size() == 0) {
			return false;
		}
		int size = praiseList.size();
		for (int i = 0; i < size; ++i) {
			if (id == praiseList.get(i).intValue()) {
				return true;
			}
		}
		return false;
	}

	// 赞操作成功
	private void praiseBtClickSuccess(int id, String action) {
		if ("add".equals(action)) {
			praiseList.add(id);
			RadioPraiseDAOFactory.getPraiseDAOInstance(this).add(id, 0);
			if (id == radioList.get(selectedPosition).getId()) {
				playBottomBar.setPraiseStatus(true);
			}
		} else {
			praiseList.remove(Integer.valueOf(id));
			RadioPraiseDAOFactory.getPraiseDAOInstance(this).delete(id, 0);
			if (id == radioList.get(selectedPosition).getId()) {
				playBottomBar.setPraiseStatus(false);
			}
		}
	}

	// 赞操作失败
	private void praiseException(int id, String action) {
		showMsg("操作失败");
		if (id == radioList.get(selectedPosition).getId()) {
			if ("add".equals(action)) {
				playBottomBar.setPraiseStatus(false);
			} else {
				playBottomBar.setPraiseStatus(true);
			}
		}
	}

	// 初始化视图
	private void initUI() {

		commentView = (CommentView) findViewById(R.id.commentView);
		commentView.setSource(Source.RADIO_COMMENT);
		categoryView = (TextView) findViewById(R.id.categoryView);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		trackNameView = (TextView) findViewById(R.id.trackInfoName);
		hostView = (TextView) findViewById(R.id.trackInfoHost);
		listBt = (ImageView) findViewById(R.id.listBt);
		backBt = (ImageView) findViewById(R.id.backBt);
		curTimeView = (TextView) findViewById(R.id.curTimeView);
		timeView = (TextView) findViewById(R.id.totalTimeView);
		shareBt = (MyImageButton) findViewById(R.id.shareBt);
		collectBt = (StatusButton) findViewById(R.id.collectBt);
		praiseBt = (StatusButton) findViewById(R.id.praiseBt);
		myFmBt = (StatusButton) findViewById(R.id.myFmBt);
		playLayout = (RelativeLayout) findViewById(R.id.playLayout);
		mainLayout = (FrameLayout) findViewById(R.id.main);
		seekBarLayout = (LinearLayout) findViewById(R.id.seekBarLayout);
		visualizerView = (VisualizerView) findViewById(R.id.visualizerView);
		mainContainer = (LinearLayout) findViewById(R.id.mainContainer);
		// Touches on the surrounding container are forwarded to the pager, so swipes that land
		// outside the narrow pager still turn pages.
		mainContainer.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return viewPager.dispatchTouchEvent(arg1);
			}
		});

		// 获取playBottomBar，设置信息
		playBottomBar = (PlayBottomBar)findViewById(R.id.playBottomBar);
		// Collect starts disabled whatever the source; the collection source also disables praise
		// and my FM.
		playBottomBar.setCollectEnabled(false);
		playBottomBar.setPlayBottomClickListener(this);

		playControlBtn = (MyImageButton) findViewById(R.id.playControlBtn);
		preBt = (MyImageButton) findViewById(R.id.preBt);
		nextBt = (MyImageButton) findViewById(R.id.nextBt);

		// 设置监听器
		playControlBtn.setOnClickListener(this);
		preBt.setOnClickListener(this);
		nextBt.setOnClickListener(this);
		backBt.setOnClickListener(this);
		listBt.setOnClickListener(this);
		shareBt.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);

		// Only the search source, or a category source with a radio list, attaches click listeners
		// to the three status buttons.
		if (comfromCode == COMFROM_COLLECTION) {
			playBottomBar.setCollectEnabled(false);
			playBottomBar.setPraiseEnabled(false);
			playBottomBar.setMyFmEnabled(false);
			categoryView.setText("我的收藏");
		} else if (comfromCode == COMFROM_SEARCH) {
			categoryView.setText("搜索结果");
			// 设置播放列表可点击
			listBt.setVisibility(View.VISIBLE);
			collectBt.setOnClickListener(this);
			myFmBt.setOnClickListener(this);
			praiseBt.setOnClickListener(this);
		} else {
			if (radioList != null) {
				collectBt.setOnClickListener(this);
				myFmBt.setOnClickListener(this);
				praiseBt.setOnClickListener(this);
			}
		}

		// 设置ViewPager相关数据
		viewPager = (MyJazzyViewPager) this.findViewById(R.id.pager);

		// 获取当前屏幕宽度
		int screenWidth = Device.getDisplayWidth(this);
		// Worked example with a screen 720 px wide: width = 720*450/640 = 506, height =
		// 506*360/400 = 455, and wrapWidth = 506*350/452 = 391; each step uses integer division
		// and truncates.
		int width = screenWidth * 450 / 640;
		int height = 0;
		if (showActivity) {
			height = width * 320 / 400;
		} else {
			height = width * 360 / 400; // 设定ViewPager显示高度
		}
		params = new FrameLayout.LayoutParams(width, height);
		wrapWidth = width * 350 / 452;
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		mParams.gravity = Gravity.CENTER;
		viewPager.setLayoutParams(mParams); // 设置ViewPager布局参数
		viewPager.setPageMargin(PublicFunction.dip2px(this, 10)); // 设置页边距
		// Keeping two pages on each side alive means viewPager.findViewFromObject can still find
		// the neighbours of the selected page.
		viewPager.setOffscreenPageLimit(2); // 设置预加载页数
		viewPager.setOnPageChangeListener(this); // 设置页面切换监听器

		// 设置分享窗口
		shareWin = new SharePopupWindow(this, this, true);
		shareWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});

	}

	// 获取数据
	private void getData() {
		// Branches by source. The playing-list source uses the global play list, and the
		// collection and history sources use the view list. Any other source uses the first
		// radio's programs: they are published as the view list, or the radio itself is wrapped as
		// a single program if it has none. If radioList is null, nothing is shown.
		myPlayList = (List<CacheData>) MyRadioApplication.getInstance()
				.getMyPlayList();
		if (comfromCode == COMFROM_PLAYINGLIST) {
			radioProgramList = MyRadioApplication.getInstance().getPlayList();
			displayData();
		} else if (comfromCode == COMFROM_COLLECTION
				|| comfromCode == COMFROM_HISTORYLIST) {
			radioProgramList = MyRadioApplication.getInstance().getViewList();
			displayData();
		} else if (radioList != null) {
			radioProgramList = radioList.get(0).getRadioProgramList();
			if (radioProgramList != null) { // 如果已经获取到相关电台节目列表
				MyRadioApplication.getInstance().setViewList((List) radioProgramList);
			} else {
				// 无电台相关节目，将电台自身视为节目进入播放列表里
				buildPlayList(0, false);
			}
			displayData();
		}
	}

	// 显示节目数据
	private void displayData() {
		if (radioList != null && radioList.size() > 0) {
			// 获取选中的位置
			selectedPosition = 0;
			if (comfromCode == COMFROM_PLAYINGLIST) {
				selectedPosition = MyRadioApplication.getInstance()
						.getPlayingPosition();
			} else {
				selectedPosition = MyRadioApplication.getInstance()
						.getViewPosition();
			}
			MyRadioApplication.getInstance().setViewPosition(0);
			// 设置Adapter，并设定当前显示的item
			adapter = new MyAdapter(this);
			viewPager.setAdapter(adapter);
			// When the target item is not 0, this call fires onPageSelected, which loads that
			// page's comments; that is why comments are fetched directly below only for page 0.
			viewPager.setCurrentItem(selectedPosition);

			// 根据选中的位置，分别设定分类、节目信息
			categoryView.setText(radioList.get(selectedPosition).getName());
			List<RadioProgram> pragrams = radioList.get(selectedPosition)
					.getRadioProgramList();
			if (pragrams == null) {
				trackNameView.setText("节目信息未知");
				hostView.setVisibility(View.INVISIBLE);
			} else {

				// 根据时间获取当前正在直播的电台节目
				livePostion = PublicFunction.getRadioProgramByTime(pragrams);
				trackNameView.setText(pragrams.get(livePostion).getName());
				String host = pragrams.get(livePostion).getHost();
				if (host == null || host.trim().isEmpty()) {
					hostView.setVisibility(View.INVISIBLE);
				} else {
					hostView.setText(host);
				}
			}

			myFmBt.setStatus(isMyFm);
			// 获取评论数据
			if (selectedPosition == 0) {
				commentView.getCommentData(radioList.get(0).getId());
			}

			// 第一页或最后一页时，设置按钮不可操作
			if (selectedPosition == 0) {
				preBt.setImageResource(R.drawable.button_disable_upper);
				preBt.setDisable(true);
			}
			if (selectedPosition == radioList.size() - 1) {
				nextBt.setImageResource(R.drawable.button_disable_under);
				nextBt.setDisable(true);
			}

			// 设置背景
			changeBackground();
		}
	}

	// 更改背景
	private void changeBackground() {
		// The colorMap value indexes backGroundColors, and the result is darkened with a
		// half-transparent black DARKEN filter; selectedPosition must have a key in colorMap.
		mainLayout.setBackgroundResource(MyRadioApplication.backGroundColors[colorMap
				.get(selectedPosition)]);
		mainLayout.getBackground().setColorFilter(Color.parseColor("#80000000"),
				PorterDuff.Mode.DARKEN);
	}

	// 点击事件监听器
	@Override
	public void onClick(View view) {
		// Dispatches by view id; the status buttons for praise and my FM share handlers with the
		// bottom bar callbacks further down.
		switch (view.getId()) {
		case R.id.backBt: // 返回按钮
			finishActivity();
			break;
		case R.id.listBt: // 列表按钮
			listBtClick();
			break;
		case R.id.playControlBtn: // 播放按钮
			onTrackPlayBtClick(selectedPosition); // 播放相关功能在此函数处理
			break;
		case R.id.preBt: // 上一个按钮
			preTrack();
			break;
		case R.id.nextBt: // 下一个按钮
			nextTrack();
			break;
		case R.id.myFmBt: // 我的电台按钮
			addToMyFm();
			break;
		case R.id.praiseBt: // 赞按钮
			praiseBtClick();
			break;
		case R.id.shareBt: // 分享按钮
			shareBtClick();
			break;
		default:
			break;
		}
	}

	// 上一首
	private void preTrack() {
		if (selectedPosition != 0) {
			// 如果当前位置在最后一个，需要将下一个按钮开启
			if (selectedPosition == radioList.size() - 1) {
				nextBt.setImageResource(R.drawable.button_under);
				nextBt.setDisable(false);
			}
			--selectedPosition;
			viewPager.setCurrentItem(selectedPosition); // 切换ViewPager移动到上一页

			// 切换上一个后，当前在第一位，将上一个按钮设为不可点击状态
			if (selectedPosition == 0) {
				preBt.setImageResource(R.drawable.button_disable_upper);
				preBt.setDisable(true);
			}
			onTrackPlayBtClick(selectedPosition); // 播放选中项
		}
	}

	// 下一首
	private void nextTrack() {
		if (selectedPosition != radioList.size() - 1) {
			// 如果当前位置在第一个，需要将上一个按钮开启
			if (selectedPosition == 0) {
				preBt.setImageResource(R.drawable.button_upper);
				preBt.setDisable(false);
			}
			++selectedPosition;
			viewPager.setCurrentItem(selectedPosition); // 切换ViewPager移动到下一页

			// 切换下一个后，当前在最后一位，将下一个按钮设为不可点击状态
			if (selectedPosition == radioList.size() - 1) {
				nextBt.setImageResource(R.drawable.button_disable_under);
				nextBt.setDisable(true);
			}
			onTrackPlayBtClick(selectedPosition); // 播放选中项
		}
	}

	@Override
	protected void turnToNowPlay() {
		List<? extends PlayObject> pos = MyRadioApplication.getInstance()
				.getPlayList();
		if (pos != null) {
			if (pos.get(0) instanceof Track) {
				int position = MyRadioApplication.getInstance()
						.getPlayingPosition();
				Category category = new Category();
				category.setName(pos.get(0).getCategoryName());
				category.setTrackList ((List<Track>) pos);
				Intent intent = new Intent(this, NewCategoryDetail.class);
				intent.putExtra("category", category);
				MyRadioApplication.getInstance().setViewPosition(position);
				intent.putExtra("comfromCode", 7);
				startActivity(intent);
				finish();
			} else {
				MyRadioApplication.getInstance().setViewPosition(0);
				List<? extends CacheData> radios = MyRadioApplication
						.getInstance().getMyPlayList();
				int color = MyRadioApplication.getInstance()
						.getPlayingRadioColor();
				colorMap.clear();
				colorMap.put(0, color);
				radioList = (List<Radio>) radios;

				getPraiseData();
				getMyFmData();
				getData();
			}
			bindingListener();
			playLayout.setVisibility(View.VISIBLE);
		}
	}

	// 点击添加到我的电台
	private void addToMyFm() {
		if (isMyFm) { // 如果当前已添加
			isMyFm = false;
			// remove(Object) and the contains check in setMyFmStatus both depend on how Radio
			// defines equality.
			myFmList.remove(radioList.get(selectedPosition));
		} else {
			isMyFm = true;
			myFmList.add(myFmList.size() - 1, radioList.get(selectedPosition));
		}
		MyRadioApplication.getInstance().setMyFmList(myFmList);

		// 保存我的电台列表
		FileUtilsFactory.getFileUtilsInstance().saveObject2File(
				myFmList, Constant.MYFM_CACHE_PATH);

		// 添加背景颜色
		if (isMyFm) {
			// Records the station's color under its name only when it is added; removal leaves the
			// entry in place.
			MyRadioApplication.getInstance().getRadioColorMap()
					.put(radioList.get(selectedPosition).getName(),
							colorMap.get(selectedPosition));
		}

		// 更改selectedPosition的status
		playBottomBar.setMyFmStatus(isMyFm);

		// 发送广播更新播放列表
		Intent intent = new Intent();
		intent.setAction(UPDATE_MYFM);
		sendBroadcast(intent);
	}

	// 微博分享信息
	private ShareMsg buildWeiboShareMsg() {
		ShareMsg msg = new ShareMsg();

		String temp = null;
		if (radioList.get(selectedPosition).getRadioProgramList() == null) {
			temp = "#";
		} else {
			temp = "#的《"
					+ radioList.get(selectedPosition).getRadioProgramList()
							.get(livePostion).getName() + "》";
		}
		String content = "我正在听#" + radioList.get(selectedPosition).getName()
				+ temp + "，很喜欢。一起来听吧。@示例电台APP ";
		content += "http://m.radio.example/broadcast.php?id="
				+ radioList.get(selectedPosition).getId();
		msg.setContent(content);
		msg.setImageUrl("http://radio.example/images/startlogo2.png");
		return msg;
	}
	
	// 微信分享信息
	private ShareMsg buildWeixinShareMsg() {
		ShareMsg msg = new ShareMsg();
		// The title is set only when the station has programs; the content is always the station
		// name.
		if (radioList.get(selectedPosition).getRadioProgramList() != null) {
			msg.setTitle(radioList.get(selectedPosition).getRadioProgramList()
					.get(livePostion).getName());
		}
		String content = radioList.get(selectedPosition).getName();
		msg.setContent(content);
		msg.setSiteUrl("http://m.radio.example/broadcast.php?id=" + radioList.get(selectedPosition).getId());
		msg.setImageUrl("http://radio.example/images/startlogo2.png");
		return msg;
	}

	// 分享到微博
	private void shareToWeibo() {
		if (radioList == null) {
			showMsg("没有可供分享的节目");
		} else {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					ShareUtilsFactory.getShareUtilsInstance(
							RadioDetail.this).shareToWeibo(
							buildWeiboShareMsg());
				}
			}, 500);

		}

	}

	// 分享到微信
	private void shareToWechat() {
		if (radioList == null) {
			showMsg("没有可供分享的节目");
		} else {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ShareUtilsFactory.getShareUtilsInstance(
							RadioDetail.this).shareToWechat(buildWeixinShareMsg());
				}
			}, 500);
		}
	}

	// 分享到微信朋友圈
	private void shareToWechatMoments() {
		if (radioList == null) {
			showMsg("没有可供分享的节目");
		} else {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ShareUtilsFactory.getShareUtilsInstance(
							RadioDetail.this).shareToWechatMoments(buildWeixinShareMsg());
				}
			}, 500);
		}
	}

	// 点击查看列表
	private void listBtClick() {
		// Opens RadioList for the selected Radio after a 200 ms delay on the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(RadioDetail.this,
						RadioList.class);
				intent.putExtra("radio", (Serializable) radioList.get(selectedPosition));
				startActivity(intent);
			}
		}, 200);
	}

	// 点击赞按钮
	private void praiseBtClick() {
		// With no network, the status button is rolled back to its previous state and no request
		// is sent.
		if (!WebUtil.isConnected(this)) { // 判断用户网络是否连接
			showMsg("没有可用的网络连接，请稍后重试");
			praiseBt.rollback();
			return;
		}
		final int id = radioList.get(selectedPosition).getId();
		String action = null;
		String URL = null;
		// isPraise chooses the action: an id not yet praised sends "add", and one already praised
		// sends "cancel".
		if (!isPraise(id)) {
			action = "add";
			URL = "http://api.radio.example/favorite/add?id=" + id
                    + "&source=broadcast";
		} else {
			action = "cancel";
			URL = "http://api.radio.example/favorite/cancel?id=" + id
                    + "&source=broadcast";
		}
		URL += "&source=broadcast";
		// A final copy is needed because the anonymous response handler reads the action.
		final String s = action;
		MyRadioHttpClient.get(URL, null, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The bottom bar's praise button is disabled from onStart to onFinish, so a second
				// tap cannot start an overlapping request.
				playBottomBar.setPrizeClickable(false);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// A body that PraiseResultFactory cannot parse (null result) gets the same
				// handling as a network failure; a parsed failure shows the server message and
				// reverts the bar.
				String result = new String(arg2);
				Result res = PraiseResultFactory.createResult(result);
				if (res != null) {
					if (res.isSuccess()) {
						praiseBtClickSuccess(id, s);
					} else {
						showMsg(res.getMsg());
						if ("add".equals(s)) {
							playBottomBar.setPraiseStatus(false);
						} else {
							playBottomBar.setPraiseStatus(true);
						}
					}
				} else {
					praiseException(id, s); // 赞相关操作失败的通用处理
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				praiseException(id, s); // 赞相关操作失败的通用处理
			}

			@Override
			public void onFinish() {
				super.onFinish();
				playBottomBar.setPrizeClickable(true);
			}

		});
	}

	// 点击分享按钮
	private void shareBtClick() {
		// The popup is anchored to the bottom centre of the main layout.
		shareWin.showAtLocation((View) findViewById(R.id.main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onPlaybarLayoutClick() {
		turnToNowPlay();
	}

	/**
	 * Builds one page per radio, registers each view with viewPager.setObjectForPosition, and
	 * finds it again through findViewFromObject.
	 */
	private class MyAdapter extends PagerAdapter {
		private TrackPlayListener playListener;

		public MyAdapter(TrackPlayListener playListener) {
			this.playListener = playListener;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View v = LayoutInflater.from(RadioDetail.this).inflate(
					R.layout.radio_track, container, false);

			// 设置背景图片
			final ImageView coverView = (ImageView) v
					.findViewById(R.id.coverView);
			// A single params object, sized in initUI, is shared by the cover, shadow and control
			// views of every page.
			params.gravity = Gravity.CENTER;
			coverView.setLayoutParams(params);
			coverView.setBackgroundResource(MyRadioApplication.backGroundColors[colorMap
					.get(position)]);

			// 设置阴影背景图片
			ImageView shadowView = (ImageView) v.findViewById(R.id.shadowView);
			shadowView.setLayoutParams(params);
			ViewHelper.setAlpha(shadowView, 0.7f);

			ViewHelper.setScaleX(v, 0.85f);
			ViewHelper.setScaleY(v, 0.85f);

			final AutoScaleTextView radioNameView = (AutoScaleTextView) v
					.findViewById(R.id.radioNameView);
			final AutoScaleTextView radioNameView2 = (AutoScaleTextView) v
					.findViewById(R.id.radioNameView2);
			ViewGroup.LayoutParams lp = radioNameView.getLayoutParams();

			lp.width = wrapWidth;
			radioNameView.setLayoutParams(lp);
			String name = radioList.get(position).getChannel();
			if (name == null || name.trim().isEmpty()) {
				radioNameView.setVisibility(View.GONE);
				radioNameView2.setVisibility(View.GONE);
			} else {
				// 正则表达式匹配字母
				Pattern pattern = Pattern
						.compile("[a-zA-Z]*");
				Matcher m = pattern.matcher(name);
				if (m.find()) {
					String numberName = name.substring(m.group()
							.length());
					radioNameView.setText(m.group());
					radioNameView.setVisibility(View.VISIBLE);
					radioNameView2.setText(numberName);
					radioNameView2.setVisibility(View.VISIBLE);
				} else {
					radioNameView.setText(name);
					radioNameView.setVisibility(View.VISIBLE);
					radioNameView2.setVisibility(View.GONE);
				}
			}

			// 设置播放按钮监听器
			ImageButton playBt = (ImageButton) v.findViewById(R.id.playBt);
			// A touch listener instead of a click listener: it acts on ACTION_UP only when the
			// finger is released inside the button's on-screen rectangle, and it returns false so
			// the event keeps going to the pager for swipes.
			playBt.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// 判断是否点击了按钮
						Rect r = new Rect();
						v.getGlobalVisibleRect(r);
						if (r.contains((int) event.getRawX(),
								(int) event.getRawY())) {
							playListener.onTrackPlayBtClick(position);
						}
					}

					return false;
				}
			});
			RelativeLayout controlLayout = (RelativeLayout) v
					.findViewById(R.id.controlLayout);
			controlLayout.setLayoutParams(params);
			container.addView(v);
			viewPager.setObjectForPosition(v, position);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view registered for the position rather than the object passed in.
			container.removeView(viewPager.findViewFromObject(position));

		}

		@Override
		public int getCount() {
			return radioList != null ? radioList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity is enough.
			return arg0 == arg1;
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			// After every pager update, the status buttons and play layout are refreshed for
			// selectedPosition.
			updatePlayStatus(selectedPosition);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	/**
	 * Sends one of the action strings "play", "pause", "resume" or "update_notification" to
	 * PlayerService.
	 */
	private void startPlayerService(String action) {
		Intent intent = new Intent(RadioDetail.this,
				PlayerService.class);
		intent.setAction(action);
		startService(intent);
	}

	// 设置赞状态
	private void setPraiseStatus(int position) {
		boolean status = isPraise(radioList.get(position).getId());
		playBottomBar.setPraiseStatus(status);
	}

	// 设置我的电台状态
	private void setMyFmStatus(int position) {
		// Membership depends on Radio equality, like the removal in addToMyFm.
		if (myFmList.contains(radioList.get(position))) {
			isMyFm = true;
		} else {
			isMyFm = false;
		}
		playBottomBar.setMyFmStatus(isMyFm);
	}

	// 更新播放状态
	private void updatePlayStatus(int position) {
		setPraiseStatus(position); // 设置赞状态
		setMyFmStatus(position); // 设置我的电台状态
		int playingTrackId = MyRadioApplication.getInstance()
				.getPlayingTrackId(); // 播放中的电台id
		if (playingTrackId == radioList.get(position).getId()) {
			View v1 = viewPager.findViewFromObject(position);
			if (v1 != null) {
				playButton = (ImageButton) v1.findViewById(R.id.playBt);
				PlayerObject po = MyRadioApplication.getInstance()
						.getCurrentPlayer();
				if (po != null) {
					bindingListener();
					playLayout.setVisibility(View.VISIBLE);
					if (playControlBtn != null) {
						if (po.getPlayerStatus() == PlayerStatus.PAUSING) {
							playControlBtn.setImageResource(R.drawable.button_play1);
						} else {
							playControlBtn.setImageResource(R.drawable.button_pause1);
						}
					}
					// 根据选中的位置，分别设定分类、节目信息
					categoryView.setText(radioList.get(selectedPosition)
							.getName());
					List<RadioProgram> pragrams = radioList.get(
							selectedPosition).getRadioProgramList();
					if (pragrams == null) {
						trackNameView.setText("节目信息未知");
						hostView.setVisibility(View.INVISIBLE);
					} else {

						// 根据时间获取当前正在直播的电台节目
						livePostion = PublicFunction
								.getRadioProgramByTime(pragrams);
						trackNameView.setText(pragrams.get(livePostion)
								.getName());
						String host = pragrams.get(livePostion).getHost();
						if (host == null || host.trim().isEmpty()) {
							hostView.setVisibility(View.INVISIBLE);
						} else {
							hostView.setText(host);
						}
					}
				}
			}
		} else {
			// 修改UI，由播放状态变为暂停状态
			View v1 = viewPager.findViewFromObject(position);
			if (v1 != null) {
				playControlBtn.setImageResource(R.drawable.button_play1);
				// 根据选中的位置，分别设定分类、节目信息
				categoryView.setText(radioList.get(selectedPosition).getName());
				List<RadioProgram> pragrams = radioList.get(selectedPosition)
						.getRadioProgramList();
				if (pragrams == null) {
					trackNameView.setText("节目信息未知");
					hostView.setVisibility(View.INVISIBLE);
				} else {

					// 根据时间获取当前正在直播的电台节目
					livePostion = PublicFunction
							.getRadioProgramByTime(pragrams);
					trackNameView.setText(pragrams.get(livePostion).getName());
					String host = pragrams.get(livePostion).getHost();
					if (host == null || host.trim().isEmpty()) {
						hostView.setVisibility(View.INVISIBLE);
					} else {
						hostView.setText(host);
						hostView.setVisibility(View.VISIBLE);
					}
				}
				playLayout.setVisibility(View.INVISIBLE);
				unBindListener();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		if (viewPager != null) {
			viewPager.invalidate();
		}
		if (mainContainer != null) {
			mainContainer.invalidate();
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The new page's programs, or the radio wrapped as one program, become the view list; then
		// status, comments and background follow the new selection.
		selectedPosition = position;
		MyRadioApplication.getInstance().setViewPosition(0);
		radioProgramList = radioList.get(position).getRadioProgramList();
		if (radioProgramList != null) {
			MyRadioApplication.getInstance().setViewList((List) radioProgramList);
		} else {
			buildPlayList(position, false);
		}
		updatePlayStatus(position);

		commentView.getCommentData(radioList.get(position).getId());

		// 改变背景颜色
		changeBackground();
	}
	
	@Override
	public void onTrackPlayBtClick(int position) {

		String action = "";
		View v1 = viewPager.findViewFromObject(position);
		if (v1 != null) {
			playButton = (ImageButton) v1.findViewById(R.id.playBt);
		}
		// 如果当前播放器引擎是空闲状态，点击之后要开始播放
		PlayerStatus ps = MyRadioApplication.getInstance().getPlayerStatus();
		if (ps == PlayerStatus.IDLE) {
			action = "play";
		} else { // 否则，根据相关状态，设置播放Button及相应动作
			int playingTrackId = MyRadioApplication.getInstance()
					.getPlayingTrackId(); // 播放中的电台id
			if (radioList.get(position).getId() != playingTrackId) {
				action = "play";
			} else {
				if (ps != PlayerStatus.PAUSING) {
					action = "pause";
				} else {
					action = "resume";
				}
			}
		}

		// 播放操作
		if (WebUtil.isConnected(this)) { // 网络已打开，可以进行播放相关操作
			if (radioList == null || radioList.size() == 0) {
				showMsg("数据未加载，请稍后");
				return;
			}
			// 根据action来判断是否需要重新设置节目列表
			if (action.equals("play")) {
				if (myPlayList == null) {
					myPlayList = new ArrayList<CacheData>();
				} else {
					myPlayList.clear();
				}
				myPlayList.add(radioList.get(position));
				MyRadioApplication.getInstance().setMyPlayList(
						myPlayList);
				// A null or single-item program list plays the radio wrapped by buildPlayList,
				// with no current program; otherwise the full list is played and the current
				// program is chosen by time.
				if (radioProgramList == null || radioProgramList.size() == 1) {
					curPlayObject = null;
					buildPlayList(position, true);
				} else {
					MyRadioApplication.getInstance().setPlayList(
							(List) radioProgramList, "play_radio");
					curPlayObject = PublicFunction
							.getRadioProgram((List) radioProgramList);
				}
				MyRadioApplication.getInstance().setPlayingCategoryId(
						radioList.get(position).getId());
				MyRadioApplication.getInstance().getRadioColorMap()
						.put(radioList.get(position).getName(),
								colorMap.get(position));
				MyRadioApplication.getInstance().setPlayingRadioColor(
						colorMap.get(position));
				String categoryName = radioList.get(position).getName();
				StatService.onEvent(this, "playingNormally", categoryName);
			}

			bindingListener();
			playLayout.setVisibility(View.VISIBLE);

			startPlayerService(action);
		} else { // 网络未开启，进行个性化操作
			// With no network, "pause" and "resume" are still sent to the service, and only "play"
			// is refused.
			if (!action.equals("play")) { // 暂停、继续播放等操作不需要网络支持
				startPlayerService(action);
			} else {
				showMsg("没有可用的网络连接，请稍后再试");
			}
		}

	}

	// 进度条监听器
	// 进度改变时
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			if (MyRadioApplication.getInstance().isPlaying()) {
				// 设置seekBar的位置
				seekbarProgress = (int) ((MyRadioApplication.getInstance()
						.getCurrentPlayer().getDurations() * progress) / seekBar
						.getMax());
				// 设置显示节目时间
				String timeStr = TimeHelper.secondsToString(seekbarProgress / 1000);
				curTimeView.setText(timeStr);

				// 设置显示总时间
				String timeAllStr = TimeHelper
						.secondsToString((int) (MyRadioApplication.getInstance()
								.getCurrentPlayer().getDurations() / 1000));
				timeView.setText(timeAllStr);
			}
		}

	}

	// 开始拖动时
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		enableChangeSeekBar = false;
	}

	// 停止拖动时
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The stored target is applied only if playback is still running when the drag ends.
		if (MyRadioApplication.getInstance().isPlaying()) {
			MyRadioApplication.getInstance().getCurrentPlayer()
					.seekTo(seekbarProgress);
		}

		// 设置允许改变seekbar
		enableChangeSeekBar = true;
	}

	// 由于有些电台没有节目列表，此时默认将电台本身作为当前正在播放的“节目”
	private void buildPlayList(int position, boolean isPlay) {
		// Wraps the radio as one RadioProgram built from its id, name, live URL and cover URL. It
		// always becomes the view list, and becomes the play list only when isPlay is true.
		Radio radio = radioList.get(position);
		if (radio != null) {
			PlayObject ro = new RadioProgram(radio.getId(), radio.getName(),
					radio.getLiveUrl(), radio.getCoverUrl());
			List<PlayObject> list = new ArrayList<PlayObject>();
			list.add(ro);
			MyRadioApplication.getInstance().setViewList(list);
			if (isPlay)
				MyRadioApplication.getInstance().setPlayList(list,
						"play_radio");
		}
	}

	@Override
	public void onNetStateChange() {
		if (NetUtils.getNetState(this) != -1) {

		}
	}

	@Override
	public void onShareToWeibo() {
		// Each share callback closes the popup first; the share itself then runs after the delay
		// in the matching share method.
		shareWin.dismiss();
		shareToWeibo();
	}

	@Override
	public void onShareToWechat() {
		shareWin.dismiss();
		shareToWechat();
	}

	@Override
	public void onShareToWechatMoments() {
		shareWin.dismiss();
		shareToWechatMoments();
	}

	// 发表评论
	@Override
	public void onCommentClick() {
		// Opens Discussion for the selected radio's id, with discussion source 2.
		Intent intent = new Intent(this, Discussion.class);
		intent.putExtra("discussionId", radioList.get(selectedPosition)
				.getId());
		intent.putExtra("discussion_source", 2);
		startActivity(intent);
	}

	// PlayBottomBar功能实现
	@Override
	public void onCollectClick() {

	}

	@Override
	public void onPraiseClick() {
		// The bottom bar's praise, my FM and share actions reuse the same handlers as the buttons
		// in onClick.
		praiseBtClick();
	}

	@Override
	public void onMyFmClick() {
		addToMyFm();
	}

	@Override
	public void onShareClick() {
		shareBtClick();
	}
}
