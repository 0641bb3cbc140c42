/*
 * Shows a radio station browser: a ViewPager whose page 0 holds local recommendations and whose
 * later pages each hold one region's stations, kept in step with a horizontally scrolling strip of
 * region tabs, a drop-down location popup and a favorites list. onCreate must run initUI before
 * initData, because initData sets the pager adapter, and initData before initDisplay, because the
 * region tab adapter is built from the map list that initData fills. Station lists are loaded page
 * by page through getData, getDataFromServer and displayData, with the first page cached on disk
 * under a key built from the current type. Playback state reaches the play bar and the floating
 * play widget through a PlayerEngineListener that is registered with the application on every
 * resume, and favorites changes arrive through the "update_myfm" broadcast.
 */
package fm.taolue.letu.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.NavSimpleAdapter;
import fm.taolue.letu.adapter.RadioAdapter;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.fragment.RadioHomeFragment;
import fm.taolue.letu.json.RadioFactory;
import fm.taolue.letu.media.PlayerEngineListener;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.PlayObject;
import fm.taolue.letu.object.Radio;
import fm.taolue.letu.object.RadioRegion;
import fm.taolue.letu.object.RadioRegionData;
import fm.taolue.letu.object.RadioTypeData;
import fm.taolue.letu.object.RadiosData;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.LocationPopupWindow;
import fm.taolue.letu.widget.PlayWidget;
import fm.taolue.letu.widget.Playbar;
import fm.taolue.letu.widget.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

/**
 * Acts as the listener for its own buttons, favorite clicks from RadioAdapter, list item clicks,
 * pull-to-load events, popup location picks and play bar clicks, so all of these callbacks land in
 * this one activity.
 */
public class RadioHome extends BaseDragBackFragmentActivity implements
		View.OnClickListener, RadioAdapter.OnRadioClickListener,
		AdapterView.OnItemClickListener,
		PullToRefreshListView.ListViewListener,
		LocationPopupWindow.LocationItemClickListener, Playbar.PlaybarClick {
	private RadioAdapter radioAdapter;
	private ImageView backBt;
	private TextView locationView;
	private HorizontalScrollView radioRegionScroll;
	private GridView radioRegionGrid;
	private ImageView moreView;
	private Playbar playBar;

	private PlayWidget playWidget;
	private PullToRefreshListView radioListView;
	private View paddingView;
	private int bottomHeight;
	private RelativeLayout topLayout;
	private RelativeLayout navBar;
	private ViewPager viewPager;
	private GestureDetector gestureDetector;
	private boolean isRight = true;
	private int screenWidth;
	private int gridWidth;
	/**
	 * Number of region tabs that fit in one scroll step of the strip; it sets the tab column
	 * width, the page count of the strip and the scroll distance.
	 */
	private static int COLUMN_NUM = 4;
	/**
	 * Equal to gridWidth / COLUMN_NUM; for a 1080 px screen, gridWidth = 1080 * 252 / 352 = 773
	 * and each tab column is 773 / 4 = 193 px.
	 */
	private int ColumnWidth;
	private int topHeight;
	private int navHeight;
	private int statusHeight;
	private String city;
	private String province;
	private String action;
	private NavSimpleAdapter regionAdapter;
	private List<Map<String, String>> data_list;
	private List<Map<String, String>> data_list2;
	private RadioTypeData typeData;
	private RadioRegionData regionData;
	private int leftWidth;
	private int rightWidth;
	private LinearLayout liear2;
	private TextView tipView;
	private LocationPopupWindow locationPopWindow;
	int prevPosition;
	int currPosition;
	private int maxTypeCount;
	/**
	 * Number of four-tab steps in the strip, ceil(tabCount / COLUMN_NUM), which caps regionCount
	 * when flinging right.
	 */
	private int maxRegionCount;
	private int typeCount = 0;
	/**
	 * Index of the strip step currently shown, kept between 0 and maxRegionCount by
	 * getVisibleViews2.
	 */
	private int regionCount = 0;
	private GestureDetector gestureDetector2;
	private boolean isRight2 = true;
	/**
	 * Pixels scrolled per strip step; it stays 0 until the pre-draw listener on liear2 measures
	 * the strip.
	 */
	private int scrollOnceDistance;
	int currPosition2;
	/**
	 * Maps a list position to its color index; it is rebuilt by allocateColor and handed to
	 * RadioDetail.
	 */
	private Map<Integer, Integer> colorMap = new HashMap<Integer, Integer>();
	/**
	 * The Radio entries of myFmList, given to RadioAdapter so it can tell which stations are
	 * already favorites.
	 */
	private List<Radio> myRadioList = new ArrayList<Radio>();
	/**
	 * The region or city name; it forms part of the disk cache file name and is sent along with
	 * each request.
	 */
	private String type = "中央";
	private int currentPage = 1;
	private int selectedPos;
	private List<Radio> radioList;
	/**
	 * True from a request's onStart to its onFinish, so getDataFromServer refuses to start a
	 * second request while one is running.
	 */
	private boolean loadingData = false;
	private List<CacheData> myFmList;

	/**
	 * The widget is created in openPlayMarker, so this check only matters if player events arrive
	 * before that.
	 */
	protected void notifiyAnima(boolean start, boolean isClose) {
		if (playWidget != null) {
			playWidget.controlAnima(start, isClose);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio_home);
		// The receiver is registered here and unregistered in onDestroy, so it lives exactly as
		// long as the activity.
		openPlayMarker();
		regReceiver();
		initUI();
		initData();
		// The strip's pre-draw listener set up in initUI reads the grid adapter set here; it works
		// only because pre-draw runs after onCreate has returned.
		initDisplay();
	}

	/***
	 * 广播接收机
	 * 
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		// On "update_myfm", rebuilds the favorite radios from the application's list and sets a
		// new adapter over the current radioList, so the favorite marks are redrawn.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("update_myfm".equals(action)) {
				// 更新电台数据
				myFmList = MyRadioApplication.getInstance().getMyFmList();
				myRadioList.clear();
				for (CacheData i : myFmList) {
					if (i instanceof Radio) {
						myRadioList.add((Radio) i);
					}
				}

				radioAdapter = new RadioAdapter(RadioHome.this,
						radioList, myRadioList, imageLoader);
				radioAdapter.setOnRadioClickListener(RadioHome.this);
				radioListView.setAdapter(radioAdapter);
			}
		}

	};

	/**
	 * Creates the floating play widget once, lays it over the content view and has it pick up any
	 * current playback state.
	 */
	public void openPlayMarker() {
		if (playWidget == null) {
			playWidget = new PlayWidget(this);
			RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			addContentView(playWidget, mLayoutParams);
			playWidget.setImageLoader(imageLoader);
			playWidget.detectPlay();
		}
	}

	/***
	 * 注册广播接收机
	 */
	private void regReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_myfm");
		registerReceiver(broadcastReceiver, filter);
	}

	/***
	 * 初始化界面元素与属性
	 */
	private void initUI() {
		// Reads screen metrics and binds views; the sizes of views that are not yet measured are
		// captured later by one-shot pre-draw listeners.
		statusHeight = PublicFunction.getStatusBarHeight(this);
		screenWidth = Device.getDisplayWidth(this);
		gridWidth = screenWidth * 252 / 352;
		ColumnWidth = gridWidth / COLUMN_NUM;
		final int playBarTopPadding = PublicFunction.dip2px(
				getApplicationContext(), 12);
		topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		navBar = (RelativeLayout) findViewById(R.id.navBar);
		backBt = (ImageView) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);
		locationView = (TextView) findViewById(R.id.locationView);
		locationView.setOnClickListener(this);
		// Runs once on the first pre-draw, stores the view's measured height in leftWidth and then
		// removes itself.
		locationView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						leftWidth = locationView.getMeasuredHeight();
						locationView.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						return true;
					}
				});

		tipView = (TextView) findViewById(R.id.tipView);
		radioRegionScroll = (HorizontalScrollView) findViewById(R.id.radioRegionScroll);
		radioRegionGrid = (GridView) findViewById(R.id.radioRegionGrid);
		radioRegionGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);// 只能选择一个Item
		moreView = (ImageView) findViewById(R.id.moreView);
		moreView.setOnClickListener(this);

		radioListView = (PullToRefreshListView) findViewById(R.id.radioListView);
		radioListView.setPullRefreshEnable(false);// 设置下拉刷新
		// Load-more is turned on once the first page is shown (displayData).
		radioListView.setPullLoadMoreEnable(false);// 设置上提刷新
		radioListView.setOnItemClickListener(this);
		radioListView.setListViewListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		playBar = (Playbar) findViewById(R.id.playBar);
		playBar.setPlaybarClick(this);
		playBar.setImageLoader(imageLoader);
		paddingView = findViewById(R.id.paddingView);

		// topHeight and navHeight, plus statusHeight, become the popup's vertical offset in
		// initPopWindow. The popup is built only on the first moreView click, after these values
		// are measured.
		topLayout.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						topHeight = topLayout.getMeasuredHeight();
						topLayout.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						return true;
					}
				});

		navBar.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						navHeight = navBar.getMeasuredHeight();
						navBar.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						return true;
					}
				});

		// Sizes the spacer to the play bar height minus 12 dp; for example, a 180 px bar at 3x
		// density gives 180 - 36 = 144 px.
		playBar.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) paddingView
								.getLayoutParams();
						bottomHeight = playBar.getMeasuredHeight();
						params.height = bottomHeight - playBarTopPadding;
						paddingView.setLayoutParams(params);
						playBar.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						return true;
					}
				});

		liear2 = (LinearLayout) findViewById(R.id.liear2);
		// The integer division happens before the multiply: a strip 1544 px wide with 8 tabs gives
		// 1544 / 8 * 4 = 772 px per step.
		liear2.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						/*
						 * 在onCreate中view还未测量，宽度为0，因此在绘制前计算每次滚动的距离。
						 */
						scrollOnceDistance = liear2.getWidth()
								/ radioRegionGrid.getAdapter().getCount()
								* COLUMN_NUM;
						liear2.getViewTreeObserver().removeOnPreDrawListener(
								this);
						return true;
					}
				});

		// Fling gestures on the strip step it by whole tab groups. Because the touch listener
		// returns the detector's result, the scroll view's own handling runs only for events the
		// detector leaves unhandled.
		gestureDetector2 = new GestureDetector(RadioHome.this,
				new MyGestureDetector2());
		radioRegionScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector2.onTouchEvent(event);
			}
		});
	}

	/***
	 * 初始化popwindows
	 */
	private void initPopWindow() {
		// Created lazily from onClick, once the header heights above have been measured. The popup
		// lists the same region maps as the tab strip, so a popup index lines up with a tab index.
		locationPopWindow = new LocationPopupWindow(this, topHeight
				+ navHeight + statusHeight, data_list2);
		locationPopWindow.setLocationItemClickListener(this);

		// popwindow的消失事件
		locationPopWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						tipView.setVisibility(View.INVISIBLE);
						locationView.setVisibility(View.VISIBLE);
						radioRegionScroll.setVisibility(View.VISIBLE);
						ViewPropertyAnimator.animate(moreView).rotation(360f)
								.setDuration(100).setListener(null);
					}
				});
	}

	/***
	 * 系统接口--分发事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 触摸点在地区滚动条内时，交给手势检测处理
		if (touchScrollLayout2(event)) {
			// Touches inside the strip also reach the detector here, in addition to the scroll
			// view's own touch listener, so a fling is seen even when a child view takes the
			// event.
			gestureDetector2.onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	/** 滑动时，判断触摸点在哪个布局上 */
	private boolean touchScrollLayout2(MotionEvent event) {
		// Hit test against the strip's on-screen visible rectangle.
		Rect rect = new Rect();
		radioRegionScroll.getGlobalVisibleRect(rect);
		return rect.contains((int) event.getX(), (int) event.getY());
	}

	/**
	 * Turns a horizontal fling on the strip into a smooth scroll to the previous or next tab
	 * group.
	 */
	class MyGestureDetector2 extends GestureDetector.SimpleOnGestureListener {
		protected MotionEvent mLastOnDownEvent = null;

		@Override
		public boolean onDown(MotionEvent e) {
			// Keeps the latest down event as a fallback for onFling calls that arrive with a null
			// origin event.
			mLastOnDownEvent = e;
			return true;
		}

		/**
		 * 横向手势，快照动画
		 */
		@Override
		public boolean onFling(MotionEvent originDownEvent,
				MotionEvent currentMotionEvent, float velocityX, float velocityY) {
			if (originDownEvent == null) {
			    originDownEvent = mLastOnDownEvent; // onDown has not been called for this MotionEvent
			}
			if (originDownEvent == null) {
			    return false; // for some reason, there is no other option but to ignore this gesture
			}
				// A finger moving rightwards (x grows) goes back one group, "left"; any other
				// fling goes forward, "right".
				if (originDownEvent.getX() < currentMotionEvent.getX()) {
					currPosition2 = getVisibleViews2("left");
				} else {
					currPosition2 = getVisibleViews2("right");
				}

				// Posted so that the scroll runs after the current touch dispatch has finished.
				radioRegionScroll.post(new Runnable() {
					@Override
					public void run() {
						radioRegionScroll.smoothScrollTo(currPosition2, 0);
					}
				});
			
			return true;
		}
	}

	/**
	 * 移动偏移量的计算
	 */
	private int getVisibleViews2(String str) {
		// Moves regionCount one step and returns the target x. With maxRegionCount 3 and a step of
		// 772: right from 0 gives 772, right again gives 1544, and right again clamps to 3 and
		// returns the full strip width; left from 1 gives 0. When the strip is not visible, it
		// returns 0 and leaves the counter unchanged.
		int disPos = 0;
		Rect hitRect = new Rect();
		if (liear2.getLocalVisibleRect(hitRect)) {
			if (str.equals("left")) {
				regionCount--;
				if (regionCount > 0) {
					disPos = scrollOnceDistance * regionCount;
				} else {
					regionCount = 0;
					disPos = 0;
					isRight2 = true;
				}

			} else if (str.equals("right")) {
				regionCount++;
				if (regionCount < maxRegionCount) {
					disPos = scrollOnceDistance * regionCount;
				} else {
					isRight2 = false;
					regionCount = maxRegionCount;
					disPos = liear2.getWidth();
				}
			}
		}
		return disPos;
	}

	/***
	 * 初始化数据
	 */
	private void initData() {
		// Favorites are read from the disk cache, and only their Radio entries are copied into
		// myRadioList.
		myFmList = (List<CacheData>) FileUtilsFactory.getFileUtilsInstance()
				.readObjectFromFile(
						fm.taolue.letu.util.Constant.MYFM_CACHE_PATH);
		for (CacheData i : myFmList) {
			if (i instanceof Radio) {
				myRadioList.add((Radio) i);
			}
		}

		// City falls back from the application to the saved "city" preference and then to "中央" for
		// both values; an empty province takes the city, so city "杭州" with no province gives
		// province "杭州".
		province = MyRadioApplication.getInstance().getProvince();
		city = MyRadioApplication.getInstance().getCity();
		if (TextUtils.isEmpty(city)) {
			city = PreferenceUtilsFactory.getPreferenceUtilsInstance(this)
					.getStr("city");
		}
		if (TextUtils.isEmpty(city)) {
			city = "中央";
			province = "中央";
		}
		if (TextUtils.isEmpty(province)) {
			province = city;
		}
		// Recommendation URL for the resolved province and city; getDataFromServer appends the
		// page parameter to it later.
		action = "http://api.radio.example/broadcast/recommend1" + "?region="
				+ province + "&city=" + city;
		type = city;

		// The type and region lists come only from disk caches. Each entry becomes a one-key map,
		// and the "region" key is the one the tab adapter binds in initDisplay.
		typeData = (RadioTypeData) FileUtilsFactory.getFileUtilsInstance()
				.readObjectFromFile(RadioTypeData.CACHE_PATH);
		regionData = (RadioRegionData) FileUtilsFactory.getFileUtilsInstance()
				.readObjectFromFile(RadioRegionData.CACHE_PATH);

		data_list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < typeData.getList().size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", typeData.getList().get(i).getName());
			data_list.add(map);
		}

		data_list2 = new ArrayList<Map<String, String>>();
		for (int i = 0; i < regionData.getList().size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("region", regionData.getList().get(i).getName());
			data_list2.add(map);
		}

		// The pager's page count is derived from data_list2, so data_list2 is filled before the
		// adapter is set.
		viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));

	}

	/***
	 * 获取数据
	 */
	private void getData(String url, int page) {
		// The cache file name ends with type.hashCode(). A cached list is used only for page 1,
		// and only while dataNeed2Update() is false; every other case goes to the server.
		RadiosData data = (RadiosData) FileUtilsFactory.getFileUtilsInstance()
				.readObjectFromFile(
						fm.taolue.letu.util.Constant.RADIO_CACHE_PATH
								+ type.hashCode());

		if (data != null && page == 1) {
			List<Radio> radioList = data.getList();
			if (data.dataNeed2Update()) {
				getDataFromServer(url, page, type);
			} else {
				displayData(radioList, currentPage);
			}
		} else {
			getDataFromServer(url, page, type);
		}
	}

	/***
	 * 初始化显示
	 */
	private void initDisplay() {
		// The region strip is a single-row grid, one column per region, inside the horizontal
		// scroll view.
		locationView.setText(city);

		String[] from2 = { "region" };
		int[] to = { R.id.radio_type };
		regionAdapter = new NavSimpleAdapter(this, data_list2,
				R.layout.radio_nav_item, from2, to, R.color.white);
		regionAdapter
				.setBackgroundValue(R.drawable.location_nav_item_selector);
		radioRegionGrid.setAdapter(regionAdapter);

		// For example, 10 regions give ceil(10 / 4.0) = 3 strip steps.
		maxRegionCount = (int) Math.ceil((double) regionAdapter.getCount() / COLUMN_NUM);
		// The grid is as wide as all its columns together (10 tabs at 193 px gives 1930 px), which
		// is why it can scroll sideways.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ColumnWidth * regionAdapter.getCount(),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		radioRegionGrid.setLayoutParams(params);
		radioRegionGrid.setColumnWidth(ColumnWidth);
		radioRegionGrid
				.setStretchMode(GridView.STRETCH_SPACING);
		int count = regionAdapter.getCount();
		radioRegionGrid.setNumColumns(count);

		radioRegionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Pager page 0 is the local recommendation page, so tab n maps to page n + 1.
				viewPager.setCurrentItem(position + 1);
			}
		});

	}

	/**
	 * 加载数据列表
	 * 
	 * @param list
	 */
	private void displayData(List<Radio> list, int page) {
		// Page 1 replaces the list and the adapter and turns on load-more; later pages append to
		// the same list. A page with fewer than 20 items is treated as the last, and an empty or
		// null result turns load-more off with a message that depends on the page.
		if (list != null && list.size() > 0) {
			currentPage = page;
			if (page == 1) {
				radioList = list;
				radioAdapter = new RadioAdapter(this, radioList,
						myRadioList, imageLoader);
				radioAdapter.setOnRadioClickListener(this);
				radioListView.setAdapter(radioAdapter);
				radioListView.setPullLoadMoreEnable(true);

			} else {
				radioList.addAll(list);
				radioAdapter.notifyDataSetChanged();
			}

			if (list.size() < 20) {
				radioListView.setPullLoadMoreEnable(false);
			}
			allocateColor();
		} else {
			radioListView.setPullLoadMoreEnable(false);
			if (page == 1) {
				showMsg("加载失败");
			} else {
				showMsg("无更多数据");
			}
		}
	}

	/***
	 * 分配颜色表示器
	 */
	private void allocateColor() {
		// Walks the whole list each time, so appended pages get colors too. A color saved for a
		// station's name in the application's map wins; otherwise the index cycles, for example
		// position 7 with MAX_COLOR_NUM 5 uses getColorIndex(2).
		for (int i = 0; i < radioList.size(); i++) {
			int colorIndex;
			if (MyRadioApplication.getInstance().getRadioColorMap()
					.containsKey(radioList.get(i).getName())) {
				colorIndex = MyRadioApplication
						.getInstance()
						.getRadioColorMap()
						.get(radioList.get(i).getName());
			} else {
				colorIndex = MyRadioApplication.getInstance().getColorIndex(
						(i % MyRadioApplication.MAX_COLOR_NUM));
			}
			colorMap.put(i, colorIndex);
		}
	}

	/***
	 * 从服务器获取数据
	 * 
	 * @param url
	 * @param page
	 * @param type
	 */
	private void getDataFromServer(String url, final int page, final String type) {
		// Adds the page with "&" when the URL already has a query, so the recommendation URL
		// becomes "...&city=X&page=2". A call while a request is in flight only shows a wait
		// message.
		if (loadingData) {
			showMsg("数据加载中，请稍候");
			return;
		} else {
			if (url.contains("?")) {
				url += "&page=" + page;
			} else {
				url += "?page=" + page;
			}

			if (WebUtil.isConnected(this)) {
				MyRadioHttpClient.get(url, null,
						new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {
								// onFinish clears this flag after either success or failure, so a
								// failed request never leaves loading blocked.
								loadingData = true;
								if (page == 1) {
									showLoading();
								}
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBytes) {
								// The response bytes are decoded with the platform default
								// charset.
								String str = new String(responseBytes);
								List<Radio> list = RadioFactory
										.getRadioList(str);
								displayData(list, page);
								// Only a non-empty first page is cached, marked updated so that a
								// later getData can check it through dataNeed2Update.
								if (list != null && list.size() > 0
										&& page == 1) {
									RadiosData data = new RadiosData();
									data.setList(list);
									data.setDataUpdated();
									FileUtilsFactory
											.getFileUtilsInstance()
											.saveObject2File(
													data,
													fm.taolue.letu.util.Constant.RADIO_CACHE_PATH
															+ type.hashCode());
								}
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								showMsg("加载失败");
							}

							@Override
							public void onFinish() {
								loadingData = false;
								// Only the first page shows the full loading view; later pages
								// close the list's load-more footer instead.
								if (page == 1) {
									closeLoading();
								} else {
									radioListView.stopLoadMore();
								}
							}
						});
			} else {
				showMsg("没有可用的网络连接，请稍后再试");
			}
		}
	}

	@Override
	protected void onResume() {
		// The engine listener is bound again on every resume, so this screen takes over playback
		// callbacks whenever it comes to the front.
		super.onResume();
		StatService.onResume(this);
		bindListener();
		playBar.initController(false, false);
		if (playWidget != null) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		playBar.pause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			finishActivity();
			break;
		// 更多操作
		case R.id.moreView:
			// The popup is built on first use, when the header heights it needs have been
			// measured.
			if (locationPopWindow == null) {
				initPopWindow();
			}
			// The arrow shrinks, fades and turns to 180 degrees; when the animation ends, scale
			// and alpha are reset but the rotation stays until the popup's dismiss turns it
			// further.
			ViewPropertyAnimator.animate(moreView).scaleX(0.9f).scaleY(0.9f)
					.alpha(0.9f).rotation(180f).setDuration(100)
					.setListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animator) {
						}

						@Override
						public void onAnimationRepeat(Animator animator) {
						}

						@Override
						public void onAnimationEnd(Animator animator) {
							// 动画结束时复原
							ViewHelper.setScaleX(moreView, 1);
							ViewHelper.setScaleY(moreView, 1);
							ViewHelper.setAlpha(moreView, 1);
							tipView.setVisibility(View.VISIBLE);
							locationView.setVisibility(View.INVISIBLE);
							radioRegionScroll.setVisibility(View.INVISIBLE);
							// The popup opens below the nav bar while the tip replaces the
							// location label and the strip.
							locationPopWindow.showAsDropDown(navBar, 0, 0);

						}

						@Override
						public void onAnimationCancel(Animator animator) {

						}
					});

			break;
		// 根据地址来筛选内容
		case R.id.locationView:
			// The location label always leads back to the local recommendation page.
			viewPager.setCurrentItem(0);
			break;
		}

	}

	/***
	 * 收藏事件
	 */
	@Override
	public void onRadioClick(int position, int colorIndex) {
		// The + 1 offset follows the list view's adapter indexing, the mirror of the - 1 in
		// onItemClick.
		Radio radio = (Radio) radioListView.getAdapter().getItem(position + 1);
		// The new radio goes in just before the final entry, so whatever sits last in the
		// favorites list stays last.
		myFmList.add(myFmList.size() - 1, radio);
		myRadioList.add(radio);
		FileUtilsFactory.getFileUtilsInstance().saveObject2File(myFmList,
				fm.taolue.letu.util.Constant.MYFM_CACHE_PATH);

		// Saving the color under the station's name lets allocateColor give the station the same
		// color next time.
		MyRadioApplication.getInstance().getRadioColorMap()
				.put(radio.getName(), colorIndex);
	}

	/***
	 * item点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The whole current list and the color map go to RadioDetail, with the clicked index
		// (shifted by one) passed through the application rather than the intent.
		Intent intent = new Intent(RadioHome.this, RadioDetail.class);
		intent.putExtra("radio", (Serializable) radioList);
		MyRadioApplication.getInstance().setViewPosition(position - 1); // 设置pager
																		// position
		intent.putExtra("comfromCode", 6);
		intent.putExtra("colorMap", (Serializable) colorMap);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Without a network it only closes the footer; otherwise it asks for the page after
		// currentPage from the current action URL.
		if (!WebUtil.isConnected(RadioHome.this)) {
			PublicFunction.noNetworkTip(this);
			radioListView.stopLoadMore();
		} else {
			getData(action, currentPage + 1);
		}
	}

	@Override
	public void setUpdateTime() {
	}

	/**
	 * 
	 * 点击城市回掉接口
	 */
	@Override
	public void onLocationItemClick(int position, boolean isTypeSelected,
			boolean callScroll) {
		// Popup indexes follow the region list, so they map to pager pages shifted by one, just as
		// tab clicks do.
		viewPager.setCurrentItem(position + 1);
		if(locationPopWindow != null){
			locationPopWindow.dismiss();
		}
	}

	/**
	 * 获得scrollbar水平滚动多少像素
	 * 
	 * @return
	 */
	private int getScrollBarPosition(String locationName) {
		// Finds the 1-based index i of the named region and returns the scroll x of its tab group,
		// which works out to (i - 1) / 4 steps: i = 4 gives 0, i = 5 gives 1, and i = 8 gives 1
		// step of scrollOnceDistance. An unknown name returns 0, and it also stores the 0-based
		// index in selectedPos.
		int temp = 0;
		int i = 0;
		for (RadioRegion radioRegion : regionData.getList()) {
			i++;
			if (radioRegion.getName().equals(locationName)) {
				selectedPos = i - 1;
				if (i % 4 == 0) {
					temp = (i - 1) / COLUMN_NUM;
				} else {
					temp = i / COLUMN_NUM;
				}
				break;
			}
		}
		return scrollOnceDistance * temp;
	}

	/***
	 * 播放事件
	 */
	@Override
	public void OnPlaybarClick(List<CacheData> playList) {
		// The type of the first entry decides the screen: a Category opens TrackList for a result
		// (request code 1), while a Radio opens RadioList.
		if (playList != null) {
			if (playList.get(0) instanceof Category) {
				Intent intent = new Intent(this, TrackList.class);
				intent.putExtra("category", playList.get(0));
				startActivityForResult(intent, 1);
			} else if (playList.get(0) instanceof Radio) {
				Intent intent = new Intent(this, RadioList.class);
				intent.putExtra("radio", playList.get(0));
				startActivity(intent);
			}
		} else {
			showMsg("没有播放列表，请添加！");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 播放列表中选中的节目
		if (requestCode == Playbar.TRACK_LIST_CODE && resultCode == TrackList.REFRESH_TRACK_LIST) {
			// Plays the item whose index TrackList left in the application.
			playBar.play(MyRadioApplication.getInstance().getViewPosition());
		}
	}

	/**
	 * These protected hooks pass player events on to the play bar; localEngineListener calls them
	 * after updating the widget animation.
	 */
	protected void playerStop() {
		playBar.playerStop();
	}

	protected void trackBuffering(int progress) {
		playBar.trackBuffering(progress);
	}

	protected void trackPause() {
		playBar.trackPause();
	}

	protected void trackPlay(PlayObject track) {
		playBar.trackPlay(track);
	}

	protected void trackProgress(int currentSeconds, int trackDuration) {
		playBar.trackProgress(currentSeconds, trackDuration);
	}

	protected void trackResumePlaying() {
		playBar.trackResumePlaying();
	}

	protected void trackStreamError() {
		playBar.trackStreamError();
		// A stream error also shows a message to the user.
		showMsg("发生错误");
	}

	/***
	 * 初始化监听器
	 */
	private PlayerEngineListener localEngineListener = new PlayerEngineListener() {
		@Override
		public void onTrackResumePlaying() {
			notifiyAnima(true, false);
			RadioHome.this.trackResumePlaying();
		}

		@Override
		public void onTrackPlay(PlayObject track) {
			notifiyAnima(true, false);
			RadioHome.this.trackPlay(track);
		}

		@Override
		public void onTrackProgress(int currentSeconds, int trackDuration) {
			RadioHome.this.trackProgress(currentSeconds, trackDuration);
		}

		@Override
		public void onTrackBuffering(int progress) {
			RadioHome.this.trackBuffering(progress);
		}

		@Override
		public void onPlayerStop() {
			notifiyAnima(false, true);
			RadioHome.this.playerStop();
		}

		@Override
		public void onTrackPause() {
			notifiyAnima(false, false);
			RadioHome.this.trackPause();
		}

		@Override
		public void onTrackStreamError() {
			notifiyAnima(false, true);
			RadioHome.this.trackStreamError();
		}
	};

	/** 绑定监听器 */
	private void bindListener() {
		// 绑定Engine对应的监听器
		MyRadioApplication.getInstance().getPlayerEngineListeners()
				.put(this.getClass().getName(), localEngineListener);

		Intent intent = new Intent();
		intent.setAction("bind_listener");
		sendBroadcast(intent);
	}

	/**
	 * 电台页面适配器：第0页为本地推荐电台，其余页面对应各地区电台列表。
	 */
	private class FragmentAdapter extends FragmentStatePagerAdapter {
		/**
		 * Page 0 is the local recommendation page and page n is region n - 1, so the count is one
		 * more than the region list.
		 */
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			RadioHomeFragment classifiedCategorysFragment;
			// Page 0 resolves the location again, this time also reading the saved "province"
			// preference. Every getItem call overwrites the shared action and type fields, so the
			// page built last decides what onLoadMore and the cache key use.
			if (position == 0) {
				province = MyRadioApplication.getInstance().getProvince();
				city = MyRadioApplication.getInstance().getCity();
				if (TextUtils.isEmpty(city)) {
					city = PreferenceUtilsFactory.getPreferenceUtilsInstance(
							RadioHome.this).getStr("city");
					province = PreferenceUtilsFactory.getPreferenceUtilsInstance(
							RadioHome.this).getStr("province");
				}
				if (TextUtils.isEmpty(city)) {
					city = "中央";
					province = "中央";
				}
				if (TextUtils.isEmpty(province)) {
					province = city;
				}
				action = "http://api.radio.example/broadcast/recommend1" + "?region="
						+ province + "&city=" + city;
				type = city;
			} else {
				// A region page requests the getList endpoint with the region's name as the region
				// parameter, and that name also serves as its type.
				action = "?region=";
				type = (String) ((Map<String, String>)regionAdapter.getItem(position - 1))
						.get("region");
				action = "http://api.radio.example/broadcast/getList" + action + type;
			}
			classifiedCategorysFragment = RadioHomeFragment
					.newInstance(action, type);
			return classifiedCategorysFragment;
		}

		@Override
		public int getCount() {
			return data_list2.size() + 1;
		}

	}

	/**
	 * viewPager改变监听
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(final int position) {
			// Page 0 passes -1, so no region tab matches the selection.
			regionAdapter.setSelectedPosition(position - 1);
			regionAdapter.notifyDataSetChanged();
			// A region page uses the unselected label background and scrolls the strip so the tab
			// group of the selected region comes into view.
			if (position > 0) {
				locationView.setBackground(getResources().getDrawable(
						R.drawable.location_item_special_un_selector));
				radioRegionScroll.post(new Runnable() {
					@Override
					public void run() {
						radioRegionScroll.smoothScrollTo(
								getScrollBarPosition(regionData.getList()
										.get(position - 1).getName()), 0);
					}
				});
			} else {
				locationView.setBackground(getResources().getDrawable(
						R.drawable.location_item_special_selector));
			}
		}
	}

}
