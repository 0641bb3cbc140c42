/*
 * Holds process-wide state for the app as its Application subclass. onCreate stores the instance
 * for getInstance, installs crash handling, prepares the image cache and loader, registers a
 * connectivity receiver and shuffles the color indexes. Other code then reads and writes shared
 * fields through the instance: the current player and its status, location strings that fall back
 * to saved preferences, channel categories and color maps. Play lists are loaded lazily from a
 * cached PlayStatusData file and saved back when setPlayList gets a new list. viewPosition,
 * playingPosition and playingTrackId form the cursor that getCurrentViewTrack, getNextTrack and
 * getPrevTrack move.
 */
package fm.taolue.letu.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.support.multidex.MultiDexApplication;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import fm.taolue.letu.R;
import fm.taolue.letu.broadcast.NetworkReceiver;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.im.common.CCPAppManager;
import fm.taolue.letu.listener.OnCategoryClickListener;
import fm.taolue.letu.media.PlayerEngineListener;
import fm.taolue.letu.media.PlayerObject;
import fm.taolue.letu.media.PlayerStatus;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.PlayObject;
import fm.taolue.letu.object.PlayStatusData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MyRadioApplication extends MultiDexApplication {
	private List<String> groupLabels;//电台分组
	/*---------------------------------
	 * 全局属性
	 *-------------------------------*/
	// Debug日志
	public static String TAG = "LetuFM";
	/**
	 * Size of the shuffled index pool built by initRandomColor; it equals the 12 entries in each
	 * color array below, so each index in the pool is in range for them.
	 */
	public static int MAX_COLOR_NUM = 12;

	public static int[] backGroundColors = new int[]{R.color.type1,R.color.type2,R.color.type3,R.color.type4,R.color.type5,
		R.color.type6,R.color.type7,R.color.type8,R.color.type9,R.color.type10,R.color.type11,R.color.type12
	};

	public static int[] backColors = new int[]{R.color.type_bg1,R.color.type_bg2,R.color.type_bg3,R.color.type_bg4,R.color.type_bg5,
		R.color.type_bg6,R.color.type_bg7,R.color.type_bg8,R.color.type_bg9,R.color.type_bg10,R.color.type_bg11,R.color.type_bg12
	};

	/**
	 * Set in onCreate, so it is null until the Application has been created.
	 */
	private static MyRadioApplication instance;

	// 侦听 播放
	private PlayerEngineListener playerEngineLister;
	/**
	 * Listeners keyed by a caller-chosen string, kept next to the single playerEngineLister;
	 * ArrayMap keeps memory small for few entries.
	 */
	private Map<String, PlayerEngineListener> playerEngineListeners = new ArrayMap<String, PlayerEngineListener>();

	private PlayerObject currentPlayer;

	private PlayStatusData playStatusData;
	private List<CacheData> myFmList;// 本地收藏电台列表

	public List<CacheData> getMyFmList() {
		return myFmList;
	}

	public void setMyFmList(List<CacheData> myFmList) {
		this.myFmList = myFmList;
	}

	private List<CacheData> myPlayList;// 本地播放列表
	private List<PlayObject> playList;// 播放列表
	/**
	 * After getPlayList loads from the cache file this is the same list object as playList;
	 * getCurrentViewTrack and getNextTrack read it at viewPosition.
	 */
	private List<PlayObject> viewList;// 最终播放的playList
	/**
	 * Stays -1 until a position is restored by getPlayList or set by moving through the list.
	 */
	private int playingPosition = -1;
	private int playingTrackId = -1;
	private int viewPosition;
	private int playingCategoryId = -1;
	private int bufferingProgress = 0;

	private String province;//多站用户位置省
	private String city;//多站用户位置市
	private String newProvince;//行政区划用户位置省
	private String newCity;//行政区划用户位置市
	private boolean hasNewMsg;
	private double latitude;//纬度
	private double longitude;//经度
	private List<Category> categoryList;//频道列表
	private OnCategoryClickListener categoryClickListener;//首页频道列表的回调方法

	/*---------------------------------
	 * 公共对象
	 *-------------------------------*/
	// 图片加载配置
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.showImageOnLoading(R.drawable.default_photo)
		.showImageForEmptyUri(R.drawable.default_photo)
		.showImageOnFail(R.drawable.default_photo).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
	private DisplayImageOptions options_userCenter = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.showImageOnLoading(R.drawable.icon_personal_center)
		.showImageForEmptyUri(R.drawable.icon_personal_center)
		.showImageOnFail(R.drawable.icon_personal_center)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
	private DisplayImageOptions options_selfData = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.showImageOnLoading(R.drawable.icon_login_head1)
		.showImageForEmptyUri(R.drawable.icon_login_head1)
		.showImageOnFail(R.drawable.icon_login_head1)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();

	public static MyRadioApplication getInstance() {
		return instance;
	}

	/*---------------------------------
	 * 方法
	 *-------------------------------*/
	// 初始化ImageLoader
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "LetuFM/cache/images");
		// NORM_PRIORITY - 2 works out to priority 3 for loader threads; LIFO loads the newest
		// requested image first; the MD5 generator turns each image URI into a file name; the disk
		// cache has no size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.diskCache(new UnlimitedDiskCache(cacheDir))
			.build();
		// Configures the library-wide ImageLoader singleton, so it must run before images are
		// displayed; onCreate calls it during startup for that reason.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Activities registered through addActivity so finishAllTop can close them together; they stay
	 * referenced until finishAllTop clears the list.
	 */
	private List<Activity> topActivities = new ArrayList<Activity>();
	private Random random = new Random();
	/**
	 * Random permutation of 0..MAX_COLOR_NUM-1, filled once by initRandomColor.
	 */
	private List<Integer> colors = new ArrayList<Integer>();
	/**
	 * Radio name to color value, filled by addRadioColorMatch; adding a name again overwrites its
	 * earlier color.
	 */
	private Map<String, Integer> radioColorMap = new HashMap<String, Integer>();

	private int playingRadioColor = -1;//正在播放的电台背景色

	private Map<String, Integer> categorysTypeColorMap = new HashMap<String, Integer>();

	private boolean showLottery = false;// 未抽奖的评论状态

	public void addActivity(Activity activity) {
		topActivities.add(activity);
	}
	public void finishAllTop() {
		for (Activity activity : topActivities) {
			if (activity != null)
				activity.finish();
		}
		// Clearing after the loop drops the references to the finished activities, so a second
		// call does nothing until new ones are added.
		topActivities.clear();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the other setup steps so code they run can already reach getInstance.
		instance = this;

		// 捕捉异常
		CrashHandler crashHandler = CrashHandler.getInstance();
		// Installed before the remaining steps so failures in them reach the handler.
		crashHandler.init(this);
		// 创建cache目录
		FileUtilsFactory.getFileUtilsInstance().mkdirs(Constant.IMAGE_CACHE_PATH, true);
		initImageLoader(this);// 初始化图片加载类

		// 设置网络监听
		IntentFilter internetFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		// Integer.MAX_VALUE is the highest priority a filter can carry for this action.
		internetFilter.setPriority(Integer.MAX_VALUE);
		NetworkReceiver networkReceiver = new NetworkReceiver();
		// Registered on the Application itself and not unregistered in this class, so it stays
		// active for the life of the process.
		registerReceiver(networkReceiver, internetFilter);
		//初始化生成颜色
		initRandomColor();
		//云通讯
		CCPAppManager.setContext(instance);
	}
	/**
	 * 初始化随机生成颜色
	 */
	private void initRandomColor() {
		// Rejection sampling: draw 0..11 and keep only values not seen yet until all 12 are
		// present. For example, draws 5, 2, 5, 9 keep 5, 2, 9. The result is a random order of all
		// twelve indexes.
		while (colors.size() < MAX_COLOR_NUM) {
			int num = random.nextInt(MAX_COLOR_NUM);
			if (!colors.contains(num))
				colors.add(num);
		}
	}

	/**
	 * 根据index获取颜色
	 * @param position
	 * @return
	 */
	public int getColorIndex(int position) {
		// position must be 0..MAX_COLOR_NUM-1; anything else makes the list throw
		// IndexOutOfBoundsException.
		return colors.get(position);
	}

	/**
	 * 获取随机生成颜色
	 * @return
	 */
	public int getRadomColorIndex() {
		// Picks a random slot of the permutation, so each index 0..11 is equally likely, and
		// repeated calls can return the same value.
		return colors.get(random.nextInt(MAX_COLOR_NUM));
	}


	public Map<String, Integer> getRadioColorMap() {
		return radioColorMap;
	}

	public void setRadioColorMap(Map<String, Integer> radioColorMap) {
		this.radioColorMap = radioColorMap;
	}

	public Map<String, Integer> getCategorysTypeColorMap() {
		return categorysTypeColorMap;
	}

	public void setCategorysTypeColorMap(Map<String, Integer> categorysTypeColorMap) {
		this.categorysTypeColorMap = categorysTypeColorMap;
	}

	/**
	 * 获取正在播放的电台背景色
	 * @return
	 */
	public int getPlayingRadioColor() {
		return playingRadioColor;
	}

	/**
	 * 设置正在播放的电台背景色
	 */
	public void setPlayingRadioColor(int playingRadioColor) {
		this.playingRadioColor = playingRadioColor;
	}

	public void addRadioColorMatch(String radioName, int color) {
		radioColorMap.put(radioName, color);
	}

	public Integer getRadioColor(String radioName) {
		// Returns null for a name that was never added.
		return radioColorMap.get(radioName);
	}

	public List<String> getGroupLabels() {
		return groupLabels;
	}

	public void setGroupLabels(List<String> groupLabels) {
		this.groupLabels = groupLabels;
	}

	public boolean isShowLottery() {
		return showLottery;
	}

	public void setShowLottery(boolean showLottery) {
		this.showLottery = showLottery;
	}

	/**
	 * 判断应用程序处于前台还是后台
	 * @return
	 */
	public boolean isAppOnForeground(){
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// getRunningAppProcesses can return null; that case is reported as background.
		if(appProcesses == null)return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The process must match this package name and sit at IMPORTANCE_FOREGROUND exactly;
			// any lower importance, such as visible, counts as background.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public String getProvince() {
		// A non-empty field wins; otherwise the value last saved under my_province is read, so the
		// location survives a process restart.
		return !TextUtils.isEmpty(province) ? province : PreferenceUtilsFactory.getPreferenceUtilsInstance(this).getStr("my_province");
	}

	public void setProvince(String province) {
		this.province = province;
		// Writes both the field and the preference, so the getter's fallback matches the latest
		// value set.
		PreferenceUtilsFactory.getPreferenceUtilsInstance(this).saveStr("my_province", province);
	}

	public String getCity() {
		// Same field-then-preference fallback as getProvince, using the key my_city.
		return !TextUtils.isEmpty(city) ? city : PreferenceUtilsFactory.getPreferenceUtilsInstance(this).getStr("my_city");
	}

	public void setCity(String city) {
		this.city = city;
		PreferenceUtilsFactory.getPreferenceUtilsInstance(this).saveStr("my_city", city);
	}

	public String getNewCity() {
		// Same fallback pattern, using the key my_new_city.
		return !TextUtils.isEmpty(newCity) ? newCity : PreferenceUtilsFactory.getPreferenceUtilsInstance(this).getStr("my_new_city");
	}

	public void setNewCity(String newCity) {
		this.newCity = newCity;
		PreferenceUtilsFactory.getPreferenceUtilsInstance(this).saveStr("my_new_city", newCity);
	}

	public String getNewProvince() {
		// Same fallback pattern, using the key my_new_province.
		return !TextUtils.isEmpty(newProvince) ? newProvince : PreferenceUtilsFactory.getPreferenceUtilsInstance(this).getStr("my_new_province");
	}

	public void setNewProvince(String newProvince) {
		this.newProvince = newProvince;
		PreferenceUtilsFactory.getPreferenceUtilsInstance(this).saveStr("my_new_province", newProvince);
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean isHasNewMsg() {
		return hasNewMsg;
	}

	public void setHasNewMsg(boolean hasNewMsg) {
		this.hasNewMsg = hasNewMsg;
	}

	public OnCategoryClickListener getOnCategoryClickListener() {
		return categoryClickListener;
	}

	public void setOnCategoryClickListener(OnCategoryClickListener onCategoryClickListener) {
		this.categoryClickListener = onCategoryClickListener;
	}

	public List<Category> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<Category> categoryList) {
		this.categoryList = categoryList;
	}

	public Category getCategory(int id) {
		Category category = null;
		// Linear scan that returns the first category whose id matches; the result is null when
		// the list is null, empty or has no such id.
		if (categoryList != null && categoryList.size() > 0) {
			for (int i=0, len=categoryList.size(); i<len; i++) {
				if (id == categoryList.get(i).getId()) {
					category = categoryList.get(i);
					break;
				}
			}
		}
		return category;
	}

	public DisplayImageOptions getDisplayImageOptions() {
		return options;
	}

	public DisplayImageOptions getDisplayImageOptions2() {
		return options_userCenter;
	}

	public DisplayImageOptions getDisplayImageOptions3() {
		return options_selfData;
	}

	public List<PlayObject> getViewList() {
		return viewList;
	}

	public void setViewList(List<PlayObject> viewList) {
		this.viewList = viewList;
	}

	public int getPlayingCategoryId() {
		return playingCategoryId;
	}

	public void setPlayingCategoryId(int playingCategoryId) {
		this.playingCategoryId = playingCategoryId;
	}

	/**
	 * @return the bufferingProgress
	 */
	public int getBufferingProgress() {
		return bufferingProgress;
	}

	/**
	 * @param bufferingProgress
	 *            the bufferingProgress to set
	 */
	public void setBufferingProgress(int bufferingProgress) {
		this.bufferingProgress = bufferingProgress;
	}

	/**
	 * @return the currentPlayer
	 */
	public PlayerObject getCurrentPlayer() {
		return currentPlayer;
	}

	/**
	 * @param currentPlayer the currentPlayer to set
	 */
	public void setCurrentPlayer(PlayerObject currentPlayer) {
		this.currentPlayer = currentPlayer;
	}

	/**
	 * Get current player status
	 *
	 * @return the playerStatus
	 */
	public PlayerStatus getPlayerStatus() {
		// A missing player reports IDLE rather than null.
		return (currentPlayer == null) ? PlayerStatus.IDLE : currentPlayer.getPlayerStatus();
	}

	public boolean isPlaying() {
		boolean playing = false;
		// Any state other than IDLE counts, so a paused player still reports playing here.
		if (currentPlayer != null && currentPlayer.getPlayerStatus() != PlayerStatus.IDLE) {
			playing = true;
		}
		return playing;
	}

	public boolean isStartAnimaWave() {
		boolean playing = false;
		// Narrower than isPlaying: true only for PLAYING or BUFFERING.
		if (currentPlayer != null
			&& (currentPlayer.getPlayerStatus() == PlayerStatus.PLAYING
			|| currentPlayer.getPlayerStatus() == PlayerStatus.BUFFERING))
			playing = true;
		return playing;
	}

	public List<CacheData> getMyPlayList() {
		// Lazy load: on first use the cached PlayStatusData is read from disk and replaces the
		// in-memory one. If the read yields null, null is returned and the next call reads the
		// file again.
		if (myPlayList == null) {
			playStatusData = (PlayStatusData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(PlayStatusData.CACHE_PATH);
			if (playStatusData != null) {
				myPlayList = playStatusData.getMyPlayList();
			}
		}
		return myPlayList;
	}

	public void setMyPlayList(List<CacheData> myPlayList) {
		this.myPlayList = myPlayList;
		if (playStatusData == null) {
			playStatusData = new PlayStatusData();
		}
		// Only updates the in-memory PlayStatusData; it reaches the cache file the next time
		// setPlayList saves it.
		playStatusData.setMyPlayList(myPlayList);
	}

	public List<PlayObject> getPlayList() {
		if (playList == null) {
			// Same lazy load as getMyPlayList, and it also points viewList at the loaded list.
			playStatusData = (PlayStatusData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(PlayStatusData.CACHE_PATH);
			if (playStatusData != null) {
				playList = playStatusData.getPlayList();
				viewList = playList;
				// A saved position is restored only for play_category lists; every other play type
				// starts at 0.
				if (playStatusData.getPlayType().equals("play_category")) {
					playingPosition = playStatusData.getPlayingPosition();
				} else {
					playingPosition = 0;
				}
			}
		}
		return playList;
	}

	public void setPlayList(List<PlayObject> playList, String playType) {
		// Created once and reused, so callers that already hold this.playList see the new
		// contents.
		if (this.playList == null) {
			this.playList = new ArrayList<PlayObject>();
		}
		// Skips null input and the case where the stored list itself is passed in, where clearing
		// first would empty the list being copied from.
		if (playList != null && this.playList != playList) {
			this.playList.clear();
			for (PlayObject playItem : playList) {
				this.playList.add(playItem);
			}
			if (playStatusData == null) {
				playStatusData = new PlayStatusData();
			}
			playStatusData.setPlayType(playType);
			playStatusData.setPlayList(playList);
			if (playType.equals("play_category")) {
				// For category lists, the current viewPosition is stored so getPlayList can
				// restore it later.
				playStatusData.setPlayingPosition(viewPosition);
			}
			// Each accepted change is written to PlayStatusData.CACHE_PATH straight away.
			FileUtilsFactory.getFileUtilsInstance().saveObject2File(playStatusData, PlayStatusData.CACHE_PATH);
		}
	}

	public int getPlayingPosition() {
		return playingPosition;
	}

	public int getViewPosition() {
		return viewPosition;
	}

	public void setViewPosition(int viewPosition) {
		this.viewPosition = viewPosition;
	}

	public PlayObject getCurrentViewTrack() {
		if (viewList == null) {
			return null;
		}
		// viewPosition must lie inside viewList. The call also makes it the playing position and
		// resets buffering progress to 0 for the new track.
		playingTrackId = viewList.get(viewPosition).getId();
		playingPosition = viewPosition;
		bufferingProgress = 0;
		return viewList.get(viewPosition);
	}

	public int getPlayingTrackId() {
		return playingTrackId;
	}

	public void setPlayingTrackId(int playingTrackId) {
		this.playingTrackId = playingTrackId;
	}

	public PlayObject getPlayingTrack() {
		// Returns null when nothing is playing or no list is loaded; otherwise playingPosition
		// must index playList.
		return (!isPlaying() || playList == null) ? null : playList.get(playingPosition);
	};

	public PlayObject getNextTrack() {
		PlayObject tmpTrack = null;
		// Advances only while a next item exists. With 3 items and viewPosition 2, 2 + 1 < 3
		// fails, so null is returned and nothing changes.
		if (playList != null && (viewPosition + 1 < playList.size())) {
			viewPosition++;
			playingCategoryId = playList.get(viewPosition).getId();
			playingPosition = viewPosition;
			playingTrackId = viewList.get(viewPosition).getId();
			tmpTrack = playList.get(viewPosition);

		}
		return tmpTrack;
	};

	public PlayObject getPrevTrack() {
		PlayObject tmpTrack = null;

		// Stops at the first item. With viewPosition 0, 0 - 1 > -1 fails, so null is returned and
		// viewPosition stays 0.
		if (playList != null && (viewPosition - 1 > -1)) {
			viewPosition--;
			tmpTrack = playList.get(viewPosition);
		}
		return tmpTrack;
	};

	/**
	 * @return the playerEngineLister
	 */
	public PlayerEngineListener getPlayerEngineListener() {
		return playerEngineLister;
	}

	/**
	 * @param playerEngineLister
	 *            the playerEngineLister to set
	 */
	public void setPlayerEngineListener(PlayerEngineListener playerEngineLister) {
		this.playerEngineLister = playerEngineLister;
	}

	public Map<String, PlayerEngineListener> getPlayerEngineListeners() {
		return playerEngineListeners;
	}

	public void setPlayerEngineListeners(Map<String, PlayerEngineListener> playerEngineListeners) {
		this.playerEngineListeners = playerEngineListeners;
	}

	private boolean isDrivingPlaying = false;//自驾游是否在播放


	public boolean isDrivingPlaying() {
		return isDrivingPlaying;
	}

	public void setDrivingPlaying(boolean drivingPlaying) {
		isDrivingPlaying = drivingPlaying;
	}
}
