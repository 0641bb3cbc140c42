/*
 * Splash screen that loads startup data and then routes to the next screen. It reads cached home,
 * FM and ad data, plays an intro video or a timed opening ad, refreshes stale caches over HTTP,
 * initialises Vitamio and requests one location fix, all at once. Each task ends by setting its
 * own "done" flag and calling gotoMain. gotoMain opens the next screen only once every flag it
 * checks is set, and homeStarted ensures that happens at most once. Every callback runs on the
 * main thread, except the ad countdown, which posts back through the handler.
 */
package fm.taolue.letu.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.yuntongxun.ecsdk.ECInitParams;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.dao.factory.AdDAOFactory;
import fm.taolue.letu.drivingmode.CarDriveMode;
import fm.taolue.letu.drivingmode.ModelEnum;
import fm.taolue.letu.factory.CarCircleInfoUtilsFactory;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.home.FmData;
import fm.taolue.letu.home.NewHomeData;
import fm.taolue.letu.home.OnGetCarCircleInfoListener;
import fm.taolue.letu.json.CategoryFactory;
import fm.taolue.letu.json.FmDataFactory;
import fm.taolue.letu.json.NewHomeDataFactory;
import fm.taolue.letu.json.RadioRegionFactory;
import fm.taolue.letu.json.RadioTypeFactory;
import fm.taolue.letu.object.AdData;
import fm.taolue.letu.object.AdDomain;
import fm.taolue.letu.object.CarCircleIconData;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.CategorysAllData;
import fm.taolue.letu.object.RadioRegion;
import fm.taolue.letu.object.RadioRegionData;
import fm.taolue.letu.object.RadioType;
import fm.taolue.letu.object.RadioTypeData;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.ytxcore.SDKCoreHelper;

import io.vov.vitamio.Vitamio;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cylenor.sdk.network.WebUtil;

public class Start extends Activity implements AMapLocationListener,View.OnClickListener {
	/**
	 * Action of the broadcast that closes this screen; the receiver is registered for it in
	 * onCreate.
	 */
	public static final String FINISH_START = "finish_start";
	private final static String GUIDE_ACTIVITY_KEY = "guide_activity";
	/**
	 * Countdown length in one-second ticks. The first tick fires at once, so runTime reaches 4
	 * (which is > 3) at about three seconds.
	 */
	private final static int OPENING_AD_DISPLAY_TIME = 3;
	private CategorysAllData data;
	private FmData fmData;
	private NewHomeData homeData;
	private AdData adData;
	private CarCircleIconData carCircleIconData;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The first three flags start true because their task may never start; only starting the video
	 * or the ad sets one of them false. The rest start false and are set true by their own
	 * callback. getLocationInfo is not checked by the gate.
	 */
	private boolean startAnimatDone = true, displayAdDone = true, getCarCircleInfoDone = true,getRadioDataDone,getHomeDataDone,getFmDataDone,getAllCategoryDone, getLocationInfo, getThirdPartyLibDone;
	private AdDomain jumpObject;
	/**
	 * Set when the opening ad is tapped and opens a link; from then on gotoMain never launches
	 * anything from this screen.
	 */
	private boolean jumpRequest;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	/**
	 * -1 means no opening ad was shown; 0 and up counts countdown ticks. gotoMain uses -1 to
	 * choose the delayed launch.
	 */
	private int runTime = -1;
	/**
	 * Set the first time the gate passes, so later callbacks calling gotoMain launch nothing
	 * again.
	 */
	private boolean homeStarted;

	private Handler handler = new Handler();
	
	private DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	private Timer timer;
	private long loadingTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		// Start timestamp; it is later subtracted from the current time to log elapsed loading
		// time.
		loadingTime = System.currentTimeMillis();
		// 在这里添加需要监听的Action
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(FINISH_START);
		// Unregistered in onDestroy, so the receiver lives as long as this activity.
		registerReceiver(broadcastReceiver, intentFilter);
		initVitamio();
		// Caches are read before displayOpeningAd and the fetches because those read these fields.
		// If one read throws, the reads after it are skipped and those fields stay null, which
		// forces a network refresh.
		try {
			homeData = (NewHomeData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(NewHomeData.CACHE_PATH);
			fmData = (FmData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(FmData.CACHE_PATH);
			adData = (AdData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(AdData.CACHE_PATH);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A fetch may call gotoMain right away when its cache is fresh or the device is offline.
		// The gate still holds, because getThirdPartyLibDone is set only in onPostExecute, which
		// runs after onCreate returns.
		displayOpeningAd();
		getHomeData();
		getFmData();
		getCategorys();
		getRadioData();
		getLocation();
		// A logged-in user with a stored profile also starts the messaging SDK in forced-login
		// mode.
		if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
			User user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
			if (user != null) {
				SDKCoreHelper.init(user, ECInitParams.LoginMode.FORCE_LOGIN);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Releases the location client when the screen leaves the foreground; the null check stops
		// a second release on a later pause.
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the splash cannot be dismissed while it loads.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressWarnings("deprecation")
	private void displayOpeningAd() {
		// showOpeningAd becomes true only if the first opening ad exists, is inside its time
		// window and already has its image on disk. Nothing is downloaded here.
		boolean showOpeningAd = false;
		AdDomain openingAd = null;
		String adImgPath = null;
		// 处理开屏广告
		if (adData != null && adData.getOpeningList() != null && adData.getOpeningList().size() > 0) {
			openingAd = adData.getOpeningList().get(0);
			long nowTime = System.currentTimeMillis();
			// The window includes the start time and excludes the end time.
			if (openingAd != null && nowTime >= openingAd.getStartTime() && nowTime < openingAd.getEndTime()) {
				// The cache file name is the decimal hashCode of the image URL, so it can begin
				// with a minus sign.
				adImgPath = Constant.IMAGE_CACHE_PATH + String.valueOf(openingAd.getImgUrl().hashCode());
				if (FileUtilsFactory.getFileUtilsInstance().fileIsExists(adImgPath)) {
					showOpeningAd = true;
				}
			}
		}
		if (!showOpeningAd) {
			// The "sogou" flavour shows a fixed image and touches no gate flag, so it waits only
			// on the data tasks.
			if (getString(R.string.productFlavors).equals("sogou")) {
				LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
				adLayout.setVisibility(View.VISIBLE);
				RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.bottomBar);
				bottomLayout.setVisibility(View.GONE);
				ImageView adView = (ImageView) findViewById(R.id.adView);
				adView.setVisibility(View.VISIBLE);
				adView.setImageResource(R.drawable.sogou_start);
			} else {
				initAnimat();
			}
		} else {
			LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
			adLayout.setVisibility(View.VISIBLE);
			ImageView adView = (ImageView) findViewById(R.id.adView);
			adView.setVisibility(View.VISIBLE);
			imageLoader.displayImage("file://" + adImgPath, adView, options);
			adView.setOnClickListener(this);
			// Marks the ad as shown and closes the gate until the countdown ends.
			runTime = 0;
			displayAdDone = false;
			// Records one display per start; Integer.parseInt throws NumberFormatException if the
			// ad id is not numeric.
			AdDAOFactory.getAdDAOInstance(this).saveDisplayCount(Integer.parseInt(openingAd.getId()), PublicFunction.getNowDate());
			// Daemon timer ticking every 1000 ms from zero delay. The task runs on the timer
			// thread, so the flag and gotoMain are set back on the main thread through the
			// handler.
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					runTime++;
					if (runTime > OPENING_AD_DISPLAY_TIME) {
						// Stops this task and the timer thread, so the countdown fires gotoMain
						// only once.
						cancel();
						timer.cancel();
						handler.post(new Runnable() {
							@Override
							public void run() {
								displayAdDone = true;
								gotoMain();
							}
						});
					}
				}
			}, 0, 1000);
		}
	}

	private void initVitamio() {
		new AsyncTask<Object, Object, Boolean>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				// Looks up the native library resource by its name in res/raw at run time; the
				// result reports whether initialisation succeeded.
				return Vitamio.initialize(Start.this, getResources().getIdentifier("libarm", "raw", getPackageName()));
			}

			@Override
			protected void onPostExecute(Boolean inited) {
				// A false result opens the gate too: the station screen loads the libraries again
				// (PublicFunction.checkVitamioLibs).
				getThirdPartyLibDone = true;
				gotoMain();
				if (inited) {
					// Elapsed time is logged only when initialisation succeeded.
					loadingTime = System.currentTimeMillis() - loadingTime;
					Log.d("start", "getThirdPartyLibDone-------------" + (loadingTime / 1000) + "s --------------");
				}
			}
		}.execute();
	}

	private SurfaceView surfaceview;

	private void initAnimat() {
		surfaceview = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceview.setVisibility(View.VISIBLE);
		startAnimat();
	}

	private MediaPlayer mediaPlayer;

	private void startAnimat() {
		// Closes the gate before the surface exists. It reopens only when playback completes in
		// play's completion listener.
		startAnimatDone = false;
		mediaPlayer = new MediaPlayer();
		surfaceview.getHolder().setKeepScreenOn(true);
		// Playback cannot start until the surface is ready, so play is called from surfaceCreated.
		surfaceview.getHolder().addCallback(new SurfaceViewLis());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.adView:
			// Re-reads the first opening ad; the click listener is attached only in the ad branch,
			// where that list is known to be non-empty.
			jumpObject = adData.getOpeningList().get(0);
			// An empty target URL does nothing, and the countdown goes on to gotoMain.
			if (!TextUtils.isEmpty(jumpObject.getTargetUrl())) {
				// Holding the gate closed stops the countdown from launching the home screen over
				// the link page.
				jumpRequest = true;
				Intent intent = new Intent(this, WebLink.class);
				intent.putExtra("link", jumpObject.getTargetUrl());
				intent.putExtra("title", jumpObject.getTitle());
				intent.putExtra("cover", jumpObject.getShareThumb());
				intent.putExtra("content", jumpObject.getDescription());
				intent.putExtra("comfrom_start_ad", true);
				startActivity(intent);
			}
			break;
		}
	}
	
	private void play() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		// 设置需要播放的视频
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// The video is stored in the APK's assets, so its offset and length inside the package
		// must be passed to setDataSource.
		AssetFileDescriptor fd = getAssets().openFd("start3.mp4");
		mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
		mediaPlayer.setLooping(false);
		mediaPlayer.setDisplay(surfaceview.getHolder());
		// Preparation is asynchronous; start is called from onPrepared.
		mediaPlayer.prepareAsync();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mediaPlayer.start();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				startAnimatDone = true;
				gotoMain();
			}
		});
	}

	private class SurfaceViewLis implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Playback begins only when position is 0.
			if (position == 0) {
				try {
					play();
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
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}
	
	/**
	 * Read only by surfaceCreated, which plays the video when it is 0.
	 */
	private int position = 0;
	
	private void getRadioData() {
		boolean needUpdate = true;
		// This cache lives only in this method; no field keeps it.
		RadioTypeData data = (RadioTypeData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(RadioTypeData.CACHE_PATH);
		if(data != null && !data.dataNeed2Update()){
			needUpdate = false;
		}
		// Offline or fresh data skips the request and opens this gate at once, even when no cache
		// exists.
		if (needUpdate && WebUtil.isConnected(this)) {
			MyRadioHttpClient.get("http://api.radio.example/broadcast/getRegionCate", null, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}
		
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// One response holds both radio types and regions; each is parsed and cached
					// on its own.
					String response = new String(responseBody);
					List<RadioType> radioTypeList = RadioTypeFactory.getTypeList(response);
					List<RadioRegion> radioRegionList = RadioRegionFactory.getRegionList(response);
					// An empty or null list leaves the old cache file untouched.
					if (radioTypeList != null && radioTypeList.size() > 0) {
						RadioTypeData data = new RadioTypeData();
						data.setList(radioTypeList);
						data.setDataUpdated();
						FileUtilsFactory.getFileUtilsInstance().saveObject2File(data, RadioTypeData.CACHE_PATH);
					}
					if(radioRegionList != null && radioRegionList.size() > 0){
						RadioRegionData data = new RadioRegionData();
						data.setList(radioRegionList);
						data.setDataUpdated();
						FileUtilsFactory.getFileUtilsInstance().saveObject2File(data, RadioRegionData.CACHE_PATH);
					}
				}
		
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					// onFinish follows both success and failure, so the gate opens even when the
					// request fails.
					getRadioDataDone = true;
					gotoMain();
				}
			});
		}else {
			getRadioDataDone = true;
			gotoMain();
		}
	}
	
	private void getHomeData(){
		boolean needUpdate = true;
		// homeData came from the cache read in onCreate; if it is missing or stale, a refresh is
		// needed.
		if (homeData != null && !homeData.dataNeed2Update()) {
			needUpdate = false;
		}
		if (needUpdate && WebUtil.isConnected(this)) {
			MyRadioHttpClient.get("http://api.radio.example/index/getListv2", null, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}
		
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String response = new String(responseBody);
					NewHomeData newHomeData = NewHomeDataFactory.getData(response,Start.this);
					// A null parse result keeps the cached homeData, if any.
					if (newHomeData != null) {
						homeData = newHomeData;
						getHomeDataDone = true;
						homeData.setDataUpdated();
						FileUtilsFactory.getFileUtilsInstance().saveObject2File(homeData, NewHomeData.CACHE_PATH);
					}
				}
		
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					// Runs after success and failure alike. If the refresh failed and no cache
					// existed, homeData stays null and gotoMain reports an error.
					getHomeDataDone = true;
					gotoMain();
				}
			});
		}else {
			getHomeDataDone = true;
			gotoMain();
		}
	}
	
	private void getFmData(){
		boolean needUpdate = true;
		// Same cache rule as getHomeData, using the fmData read in onCreate.
		if (fmData != null && !fmData.dataNeed2Update()) {
			needUpdate = false;
		}
		if (needUpdate && WebUtil.isConnected(this)) {
			MyRadioHttpClient.get("http://api.radio.example/fmindex/getList", null, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}
		
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String response = new String(responseBody);
					FmData newFmData = FmDataFactory.getData(response, Start.this);
					// A null parse result keeps the cached fmData, if any.
					if (newFmData != null) {
						fmData = newFmData;
						getFmDataDone = true;
						fmData.setDataUpdated();
						FileUtilsFactory.getFileUtilsInstance().saveObject2File(fmData, FmData.CACHE_PATH);
					}
				}
		
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
				@Override
				public void onFinish() {
					super.onFinish();
					getFmDataDone = true;
					gotoMain();
				}
			});
		} else {
			getFmDataDone = true;
			gotoMain();
		}
	}

	private void getCarCircleInfo() {
		boolean needUpdate = true;
		// carCircleIconData is not loaded from the cache here, so at this point only a non-null
		// value in the field avoids a refresh.
		if (carCircleIconData != null && !carCircleIconData.dataNeed2Update()) {
			needUpdate = false;
		}
		if (needUpdate && WebUtil.isConnected(this)) {
			// The request uses the city stored in preferences, not the one from the location fix.
			String preCity = PreferenceUtilsFactory.getPreferenceUtilsInstance(this).getStr("city");
			CarCircleInfoUtilsFactory.getCarCircleInfoUtilsInstance(this).getData(preCity, new OnGetCarCircleInfoListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
					// This listener's onFinish opens the gate; onFailure only logs.
					getCarCircleInfoDone = true;
					gotoMain();
				}
				
				@Override
				public void onFailure(String msg) {
					Log.d("carCircleInfo", msg);
				}
				
				@Override
				public void onSuccess(CarCircleIconData data) {
					if (data != null) {
						carCircleIconData = data;
						carCircleIconData.setDataUpdated();
						FileUtilsFactory.getFileUtilsInstance().saveObject2File(carCircleIconData, CarCircleIconData.CACHE_PATH);
					}
				}
			});
		} else {
			getCarCircleInfoDone = true;
			gotoMain();
		}
	}
	
	private void getCategorys() {
		// Unlike the other fetches, the category cache is read here and not in onCreate.
		data = (CategorysAllData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(CategorysAllData.CACHE_PATH);
		boolean needUpdate = true;
		if(data != null && !data.dataNeed2Update()){
			needUpdate = false;
		}
		if (needUpdate && WebUtil.isConnected(this)) {
			MyRadioHttpClient.get("http://api.radio.example/category/getList", null, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}
		
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String response = new String(responseBody);
					Map<String, List<Category>> categoryAllList = CategoryFactory.getCategoryList(response);
					// Only a non-empty map replaces data and the cache; otherwise the cached data,
					// or null, stays.
					if (categoryAllList != null && categoryAllList.size() > 0) {
						data = new CategorysAllData(categoryAllList);
						data.setDataUpdated();
						FileUtilsFactory.getFileUtilsInstance().saveObject2File(data, CategorysAllData.CACHE_PATH);
					}
				}
		
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					getAllCategoryDone = true;
					gotoMain();
				}
			});
		}else {
			getAllCategoryDone = true;
			gotoMain();
		}
	}
	
	private void getLocation(){
			 locationClient = new AMapLocationClient(getApplicationContext());
			 locationOption = new AMapLocationClientOption();
			 // Asks for a single low-power fix; the answer arrives in onLocationChanged.
			 locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
			 locationOption.setOnceLocation(true);		
			 locationClient.setLocationListener(this);
			 locationClient.setLocationOption(locationOption);
			 locationClient.startLocation();
	}
	
	private boolean isFirstEnter(Context context, String className) {
		// Null context, null class name or empty class name count as not first entry.
		if (context == null || className == null || "".equalsIgnoreCase(className)) {
			return false;
		} else {
			String mResultStr = PreferenceUtilsFactory.getPreferenceUtilsInstance(context).getStr(
					GUIDE_ACTIVITY_KEY);
			// Only a stored value equal to "false" (ignoring case) counts as seen; any other value
			// means the guide shows.
			if (mResultStr.equalsIgnoreCase("false")) {
				return false;
			} else
				return true;
		}
	}

	private void gotoMain() {
		// Needs every task flag, no pending ad link and no earlier launch. Location is not part of
		// this check.
		if (!homeStarted && !jumpRequest && startAnimatDone && getAllCategoryDone && getThirdPartyLibDone && displayAdDone && getRadioDataDone && getHomeDataDone && getFmDataDone && getCarCircleInfoDone) {
			// Set before dispatch, so callbacks arriving during the 2200 ms delay cannot launch
			// twice.
			homeStarted = true;
			// Home, FM and category data are required; radio and car-circle data may be missing.
			if (homeData != null && fmData != null && data != null) {
				// Without an opening ad, for example after the intro video, the launch waits 2200
				// ms more. After an ad, which already held the screen for about three seconds, it
				// launches at once.
				if (runTime == -1) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startHomeActivity();
						}
					}, 2200);
				} else {
					startHomeActivity();
				}
			} else {
				// Missing required data shows a network error and closes the app's entry screen
				// instead of opening home.
				PublicFunction.showMsg(this, "数据初始化失败，请检查您的网络是否可用");
				finish();
			}
		}else {
			if(!getLocationInfo){
				System.out.println("------------getLocationInfo------------");
			}
		}
	}
	
	private void startHomeActivity(){
		loadingTime = System.currentTimeMillis() - loadingTime;
		Log.d("start", "加载总时间-------------" + (loadingTime / 1000) + "s --------------");
		// The guide screen gets no data extras; every other branch gets a screen chosen by the
		// saved app mode.
		boolean isFirst = isFirstEnter(Start.this, Start.class.getName());
		if (isFirst) {
			Intent intent = new Intent(Start.this, GuideActivity.class);
			startActivity(intent);
		} else {
			// The mode is stored as an enum ordinal, and NONE is the default, so a fresh install
			// goes to ModelSelect.
			int modelEnum = PreferenceUtilsFactory.getPreferenceUtilsInstance(Start.this).getInt("app_model", ModelEnum.NONE.ordinal());
			Intent intent;
			if (modelEnum == ModelEnum.CAR_DRIVE_MODEL.ordinal()) {
				intent = new Intent(Start.this, CarDriveMode.class);
				// Drive mode receives only the categories; normal mode also receives home data,
				// the location flag and car-circle data, which may be null.
				intent.putExtra("allCategory", data);
			}else if (modelEnum == ModelEnum.NORMAL_MODEL.ordinal()) {
				intent = new Intent(Start.this, Home.class);
				intent.putExtra("homeData", homeData);
				intent.putExtra("allCategory", data);
				intent.putExtra("location", getLocationInfo);
				intent.putExtra("carCircleInfo", carCircleIconData);
			}else {
				intent = new Intent(Start.this, ModelSelect.class);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.in, R.anim.out);
		}
		// Finishes in every branch, so this screen never stays in the back stack.
		finish();
	}
	

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Error code 0 means a successful fix.
		if (amapLocation != null && amapLocation.getErrorCode() == 0) {
			String province = amapLocation.getProvince();
			String city = amapLocation.getCity();
			// A trailing "市" is removed, so "北京市" is stored as "北京".
			if(city != null && city.endsWith("市"))
				city = city.substring(0,city.length() - 1);
			MyRadioApplication.getInstance().setProvince(province);
			MyRadioApplication.getInstance().setCity(city);
			double latitude = amapLocation.getLatitude();
			double longitude = amapLocation.getLongitude();
			MyRadioApplication.getInstance().setLatitude(latitude);
			MyRadioApplication.getInstance().setLongitude(longitude);
		}else {
			MyRadioApplication.getInstance().setProvince(null);
			MyRadioApplication.getInstance().setCity(null);
		}
		// Set for success and failure alike; Home receives it as the "location" extra.
		getLocationInfo = true;
		gotoMain();
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 在这处理收到的广播消息
			String action = intent.getAction();
			// Any other action reaching this receiver is ignored.
			if (FINISH_START.equals(action)) {
				finish();
			}
		}
	};
}
