/*
 * Runs the app's home screen. It fills the slides, weather, four shortcut tiles, recommended-audio
 * grid, new-car list, car-care list, banner and shopping sections from a NewHomeData object, which
 * comes from the launching intent or the on-disk cache and is later reloaded from the server on
 * pull-to-refresh, city change or a location fix. A one-shot location lookup feeds checkCity, and
 * checkCity picks the current city and starts the home-data, car-circle icon and start-ad
 * requests. Every resume also counts ad impressions, reads the clipboard for a group invite code
 * and opens any pending pushed content. The fields carry state between these asynchronous
 * callbacks, so displayData may only run after initData or refreshHomeData has filled the section
 * fields.
 */
package fm.taolue.letu.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.CarCareAdapter;
import fm.taolue.letu.adapter.HomeCarAudioAdapter;
import fm.taolue.letu.adapter.HomeNewCarAdapter;
import fm.taolue.letu.dao.factory.AdDAOFactory;
import fm.taolue.letu.drivingmode.CarDriveMode;
import fm.taolue.letu.drivingmode.ModelEnum;
import fm.taolue.letu.factory.CarCircleInfoUtilsFactory;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.NewHomeUtilsFactory;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.factory.WeatherUtilsFactory;
import fm.taolue.letu.home.NewHomeData;
import fm.taolue.letu.home.OnGetAudioChangeListener;
import fm.taolue.letu.home.OnGetCarCircleInfoListener;
import fm.taolue.letu.home.OnGetNewHomeDataListener;
import fm.taolue.letu.home.OnGetWeatherListener;
import fm.taolue.letu.json.StartAdFactory;
import fm.taolue.letu.json.TrackFactory;
import fm.taolue.letu.media.PlayerStatus;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.nearby.GetListener;
import fm.taolue.letu.nearby.GroupMember;
import fm.taolue.letu.nearby.GroupObject;
import fm.taolue.letu.nearby.NearbyUtilsFactory;
import fm.taolue.letu.object.AdData;
import fm.taolue.letu.object.AdDomain;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.CarCircleIconData;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.CategorysAllData;
import fm.taolue.letu.object.HomeAudioData;
import fm.taolue.letu.object.HomeAudioObject;
import fm.taolue.letu.object.HomeNewCarData;
import fm.taolue.letu.object.HomeShortcutData;
import fm.taolue.letu.object.HomeShortcutObject;
import fm.taolue.letu.object.LetuPushObject;
import fm.taolue.letu.object.PlayStatusData;
import fm.taolue.letu.object.Radio;
import fm.taolue.letu.object.Track;
import fm.taolue.letu.object.WeatherObject;
import fm.taolue.letu.service.PlayerService;
import fm.taolue.letu.talk.MyGroupActivity;
import fm.taolue.letu.thread.DownloadFileThread;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.version.AppUpdateUtils;
import fm.taolue.letu.widget.CheckInPopupWindow;
import fm.taolue.letu.widget.CustomDialog;
import fm.taolue.letu.widget.ExpandListView;
import fm.taolue.letu.widget.GuideView;
import fm.taolue.letu.widget.HomeBannerView;
import fm.taolue.letu.widget.HomeShoppingView;
import fm.taolue.letu.widget.HorizontalListView;
import fm.taolue.letu.widget.MyCustomDialog;
import fm.taolue.letu.widget.MyGridView;
import fm.taolue.letu.widget.MyImageButton;
import fm.taolue.letu.widget.NavigateBar;
import fm.taolue.letu.widget.SlidesView;
import fm.taolue.letu.widget.WeatherLoadingView;
import fm.taolue.letu.widget.WeatherView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

/**
 * The activity is itself the listener for gestures, clicks, touches, recommend clicks, check-in
 * draws, location fixes and file downloads, so every registration below passes this and arrives at
 * one of the callback methods further down.
 */
public class Home extends TopActivity implements GestureDetector.OnGestureListener, View.OnClickListener,
    View.OnTouchListener, HomeCarAudioAdapter.OnRecommendClickListener, CheckInPopupWindow.DrawListener,
    AMapLocationListener, DownloadFileThread.DownloadListener {

  private PullToRefreshScrollView scrollView;
  /**
   * Spacer whose height is set once to the navigation bar's measured height by the pre-draw
   * listener in initUI; paddingViewHeight keeps that value.
   */
  private View paddingView;

  private int paddingViewHeight;

  private NavigateBar navigateBar;
  private LinearLayout homeLayout;
  private ImageView userBt;

  private LinearLayout fmLayout;
  private LinearLayout shakeLayout;
  private LinearLayout nearbyLayout;
  private LinearLayout shortcutLayout4;

  private ImageButton fmBt;
  private ImageButton shakeBt;
  private ImageButton nearbyBt;
  private ImageButton shortcutBt4;

  private RelativeLayout chooseCityLayout;
  private ImageView driveModelBt;
  private ImageView headerIV;
  private TextView selectCityView;
  private WeatherView weatherLayout;
  private WeatherLoadingView weatherLoadingView;

  private TextView recommendTrackTitle;
  private TextView recommendTrackSub;
  private MyGridView carAudioGridview;
  private LinearLayout recommendLayout;
  private LinearLayout recommendTrackMore;
  private LinearLayout recommendTrackChange;

  private TextView newCarTitle;
  private TextView newCarSub;
  private LinearLayout newCarLayout;
  private HorizontalListView newCarListView;

  private TextView carCareName;
  private TextView carCareSub;
  private LinearLayout carCareLayout;
  private ExpandListView carCareListView;

  private ImageView recommendTrackView;

  private TextView shortcutTitle1;
  private TextView shortcutTitle2;
  private TextView shortcutTitle3;
  private TextView shortcutTitle4;
  private TextView shortcutRemind1;
  private TextView shortcutRemind2;
  private TextView shortcutRemind3;
  private TextView shortcutRemind4;

  private HomeBannerView homeBannerView;
  private HomeShoppingView homeShoppingView;

  /**
   * Home data currently shown. The section fields below are copied out of it, and refreshHomeData
   * replaces only the sections a newer result actually contains.
   */
  private NewHomeData homeData;
  private AdData adData;
  private HomeShortcutData homeShortcutData;
  private HomeAudioData homeAudioData;
  private HomeNewCarData homeNewCarData;
  /**
   * The car-care section reuses the new-car data type; displayData and onClick read the same name,
   * English subtitle, more-link and item list from it.
   */
  private HomeNewCarData homeCarCareData;
  private HomeNewCarAdapter homeNewCarAdapter;
  private CarCareAdapter carCareAdapter;
  private CategorysAllData allData;
  private HomeCarAudioAdapter homeCarAudioAdapter;
  private CarCircleIconData carCircleIconData;
  private CheckInPopupWindow checkInPopupWindow;

  private String locationCity;
  private CustomDialog dialog;
  private TextView dialogContent;
  private ImageView groupAvatar;
  private Button dialogAccept;
  private Button dialogRefuse;
  private User user;
  /**
   * Refreshed by checkLogined and set to true after a successful login result; user holds the
   * matching account, and autoJoinAction needs that user.
   */
  private boolean isLogined;
  /**
   * Payload of a notification tap, read from the "data" extra in initData or onNewIntent and acted
   * on in onResume.
   */
  private LetuPushObject pushObject;
  private List<Track> pushTracks;
  private List<Track> trackList;
  private GroupObject groupObject;
  private String groupCode;
  private CustomDialog.Builder builder;

  /**
   * City used for display and car-circle lookups. It is set from the location fix in checkCity,
   * from the city picker result, or in onResume from the application's city with the saved
   * preference as fallback.
   */
  private String curCity;

  /**
   * One map per category group key, stored under "type"; it is built in initData from the keys of
   * categoryAllList.
   */
  private List<Map<String, Object>> data_list;
  private List<String> myFmRadio;
  private ViewGroup.LayoutParams params;
  private ViewGroup.LayoutParams articalParams;
  private LinearLayout.LayoutParams articalSepParams;

  public static final String EXTRA_AD_DATA = "ad";
  public static final String EXTRA_HOME_DATA = "homeData";
  public static final String EXTRA_RECOMMEND_DATA = "recommend";
  public static final String EXTRA_ALL_CATEGORY_DATA = "allCategory";
  public static final String LOCATION_INFO = "location";
  public static final String CAR_CIRCLE_INFO = "carCircleInfo";
  public static final String JUMP_AD_OBJECT = "jumpAdObject";
  public static final String JUMP_AD_REQUEST = "jumpAdRequset";
  /**
   * Request code for SignInActivity; onActivityResult uses it to pick up the logged-in user and
   * resume a pending group join.
   */
  private static final int LOGIN_REQUEST = 20;

  private Map<String, List<Category>> categoryAllList;
  ToneGenerator toneGenerator = new ToneGenerator(1, 100);
  List<Category> categorys = new ArrayList<Category>(); // 所有节目列表
  HashMap<Integer, Category> categorysMap = new HashMap<Integer, Category>();
  /**
   * Both handlers are created while the activity is constructed on the main thread, so runnables
   * posted to them from network or download threads run on the UI thread.
   */
  Handler changeHandler = new Handler();
  /**
   * Set from intent extras when the screen was opened from a notification. onResume clears it
   * before scheduling the jump, so each push is handled once.
   */
  private boolean isPushNotification = false;
  /**
   * Set at the end of onCreate and cleared by checkIn, so the check-in request runs only on the
   * first window-focus change after creation.
   */
  private boolean isFirstOpen = false;

  /**
   * Recommended categories shown in the audio grid; onRecommendClick indexes it by grid position,
   * so it must match the adapter's current list.
   */
  private List<HomeAudioObject> track2Categorys;

  private SlidesView slidesView;

  private RelativeLayout playBar;

  private GestureDetector detector;

  private Handler handler = new Handler();

  /**
   * Page of the recommended-audio list now shown. It resets to 1 whenever new home audio data
   * arrives, so the first "change" tap asks for page 2.
   */
  private int carAudioPage = 1;

  /**
   * The user's own station list as cached on disk. When the cache is empty, initData rebuilds it
   * from preset categories.
   */
  private List<CacheData> myFmList;

  /**
   * Minimum horizontal travel for a fling, half the display width in pixels, computed once when
   * the class loads: a 1080-pixel-wide screen gives 540.
   */
  private static final int FLING_MIN_DISTANCE = Device.getDisplayWidth(MyRadioApplication.getInstance()) / 2;
  /**
   * Minimum horizontal fling speed in pixels per second, compared with the absolute velocityX that
   * GestureDetector reports.
   */
  private static final int FLING_MIN_VELOCITY = 1000;

  /**
   * City and province saved in preferences at start. checkCity compares the located city against
   * preCity, and onLocationChanged falls back to both when location fails.
   */
  private String preCity;
  private String preProvince;
  private String selectedCity;
  /**
   * Deferred action after login: -1 means none, and 1 is set by the group-invite flow so a
   * successful login continues into autoJoinAction.
   */
  private int action = -1;
  /**
   * Request codes checked in onActivityResult: a CALL_VOICE result of 3 resumes playback, and an
   * OK CALL_SELECT_CITY result switches city.
   */
  private static final int CALL_VOICE = 1;
  private static final int CALL_SELECT_CITY = 2;

  /**
   * Created only by getLocation, which initData calls when the launcher passed no location or no
   * city is known; onLocationChanged stops it after a good fix.
   */
  private AMapLocationClient locationClient;
  private AMapLocationClientOption locationOption;

  /**
   * Back is not passed to the superclass: it asks the application to finish its tracked top
   * activities and reports the key as not consumed. Every other key goes to the default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean isConsumed = false;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      MyRadioApplication.getInstance().finishAllTop();
      isConsumed = false;
    } else {
      isConsumed = super.onKeyDown(keyCode, event);
    }
    return isConsumed;
  }

  /**
   * The order matters. initUI must bind the views before initData writes the saved city into
   * selectCityView, and displayData needs the section fields that initData fills. The guide
   * overlay is added last so it sits above all content, and isFirstOpen arms the one-time check-in
   * for the first focus change.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.home);
    AppUpdateUtils.checkVersion(Home.this);
    detector = new GestureDetector(this, this);
    PushManager.getInstance().initialize(getApplicationContext());
    initUI();
    initData();
    displayData();
    openPlayMarker();

    isFirstOpen = true;
    // add guide view
    guideTips();
  }

  // 计算图片尺寸并初始化界面控件
  private void initUI() {
    // Slide image size comes from the screen width. At 1080 pixels, displayH = 1080*350/719 = 525
    // and displayW = 525*2/3 = 350. The first argument of the layout params is the width, so the
    // grid items get 525 by 350.
    int displayWidth = Device.getDisplayWidth(this);
    int displayH = displayWidth * 350 / 719;
    int displayW = displayH * 2 / 3;
    params = new RelativeLayout.LayoutParams(displayH, displayW);
    // An article cell takes a third of the screen width (360 on a 1080-pixel screen) and a fixed
    // 67 dp height.
    int articalW = (int) (displayWidth * 1 / 3);
    int articalH = PublicFunction.dip2px(this, 67);
    articalParams = new RelativeLayout.LayoutParams(articalW, articalH);
    int sepH = articalW - PublicFunction.dip2px(this, 60);
    // The car-care item params fill the weighted width with the article height and a 5 dp margin
    // on every side but the bottom; displayData passes them to CarCareAdapter.
    articalSepParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, articalH);
    articalSepParams.weight = 1;
    int margin = PublicFunction.dip2px(this, 5);
    articalSepParams.setMargins(margin, margin, margin, 0);

    slidesView = (SlidesView) findViewById(R.id.slidesView);
    userBt = (ImageView) findViewById(R.id.userBt);
    userBt.setOnClickListener(this);
    homeLayout = (LinearLayout) findViewById(R.id.homeLayout);
    homeLayout.setFocusable(true);
    homeLayout.setFocusableInTouchMode(true);
    homeLayout.requestFocus();

    navigateBar = (NavigateBar) findViewById(R.id.navigateBar);

    paddingView = findViewById(R.id.paddingView);
    // The bar's height is only known after layout, so the spacer is sized in a pre-draw pass. The
    // listener removes itself so the resize happens once, and returning true lets this first frame
    // draw.
    navigateBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

      @Override
      public boolean onPreDraw() {
        ViewGroup.LayoutParams params = paddingView.getLayoutParams();
        paddingViewHeight = navigateBar.getMeasuredHeight();
        params.height = paddingViewHeight;
        paddingView.setLayoutParams(params);
        navigateBar.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
      }
    });

    scrollView = (PullToRefreshScrollView) findViewById(R.id.homeScrollView);
    // Lets the user keep scrolling the content while a refresh request is still running; the
    // refresh ends only when the request's onFinish calls onRefreshComplete.
    scrollView.setScrollingWhileRefreshingEnabled(true);
    scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

      @Override
      public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        getHomeDataFromServer();
      }
    });
    scrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {

      @Override
      public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state,
          PullToRefreshBase.Mode direction) {
        String updatedAt = "";
        // The "updated at" label is set only while in the pull-to-refresh state. Before any home
        // data exists, the label is cleared to an empty string.
        if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
          if (homeData != null) {
            updatedAt = "更新于：" + homeData.getLastUpdateTimeStr();
          }
          scrollView.getLoadingLayoutProxy().setLastUpdatedLabel(updatedAt);
        }

      }
    });

    fmLayout = (LinearLayout) findViewById(R.id.fmLayout);
    shakeLayout = (LinearLayout) findViewById(R.id.shakeLayout);
    nearbyLayout = (LinearLayout) findViewById(R.id.nearbyLayout);
    shortcutLayout4 = (LinearLayout) findViewById(R.id.shortcutLayout4);
    // The first three shortcut buttons are cast to MyImageButton and the fourth to a plain
    // ImageButton. Each layout and its button share one onClick case, so tapping either opens the
    // same shortcut index.
    fmBt = (MyImageButton) findViewById(R.id.fmBt);
    shakeBt = (MyImageButton) findViewById(R.id.shakeBt);
    nearbyBt = (MyImageButton) findViewById(R.id.nearbyBt);
    shortcutBt4 = (ImageButton) findViewById(R.id.shortcutBt4);
    shortcutRemind1 = (TextView) findViewById(R.id.shortcutRemind1);
    shortcutRemind2 = (TextView) findViewById(R.id.shortcutRemind2);
    shortcutRemind3 = (TextView) findViewById(R.id.shortcutRemind3);
    shortcutRemind4 = (TextView) findViewById(R.id.shortcutRemind4);
    shortcutTitle1 = (TextView) findViewById(R.id.shortcutTitle1);
    shortcutTitle2 = (TextView) findViewById(R.id.shortcutTitle2);
    shortcutTitle3 = (TextView) findViewById(R.id.shortcutTitle3);
    shortcutTitle4 = (TextView) findViewById(R.id.shortcutTitle4);
    fmLayout.setOnClickListener(this);
    shakeLayout.setOnClickListener(this);
    nearbyLayout.setOnClickListener(this);
    shortcutLayout4.setOnClickListener(this);
    fmBt.setOnClickListener(this);
    shakeBt.setOnClickListener(this);
    nearbyBt.setOnClickListener(this);
    shortcutBt4.setOnClickListener(this);

    chooseCityLayout = (RelativeLayout) findViewById(R.id.chooseCityLayout);
    selectCityView = (TextView) findViewById(R.id.selectCityView);
    weatherLayout = (WeatherView) findViewById(R.id.weatherLayout);
    weatherLoadingView = (WeatherLoadingView) findViewById(R.id.weaterLoad);
    driveModelBt = (ImageView) findViewById(R.id.driveModelBt);
    headerIV = (ImageView) findViewById(R.id.headerIV);
    driveModelBt.setOnClickListener(this);
    headerIV.setOnClickListener(this);
    chooseCityLayout.setOnClickListener(this);

    recommendTrackTitle = (TextView) findViewById(R.id.recommendTrackTitle);
    recommendTrackSub = (TextView) findViewById(R.id.recommendTrackSub);
    carAudioGridview = (MyGridView) findViewById(R.id.recommendGridview);
    recommendLayout = (LinearLayout) findViewById(R.id.recommendLayout);
    recommendTrackMore = (LinearLayout) findViewById(R.id.recommendTrackMore);
    recommendTrackChange = (LinearLayout) findViewById(R.id.recommendTrackChange);
    recommendLayout.setOnClickListener(this);
    recommendTrackMore.setOnClickListener(this);
    recommendTrackChange.setOnClickListener(this);

    newCarTitle = (TextView) findViewById(R.id.newCarTitle);
    newCarSub = (TextView) findViewById(R.id.newCarSub);
    newCarLayout = (LinearLayout) findViewById(R.id.newCarLayout);
    newCarListView = (HorizontalListView) findViewById(R.id.newCarGrid);
    newCarLayout.setOnClickListener(this);

    carCareLayout = (LinearLayout) findViewById(R.id.carCareLayout);
    carCareName = (TextView) findViewById(R.id.carCareName);
    carCareSub = (TextView) findViewById(R.id.recommendArticalSub);
    carCareListView = (ExpandListView) findViewById(R.id.recommendArticalListView);
    carCareLayout.setOnClickListener(this);

    recommendTrackView = (ImageView) findViewById(R.id.recommendTrackView);
    recommendTrackView.setOnClickListener(this);

    homeBannerView = (HomeBannerView) findViewById(R.id.homeBannarView);
    homeShoppingView = (HomeShoppingView) findViewById(R.id.homeShoppingView);
  }

  // 监听剪切板
  private void detectClipboard() {
    // Called on every resume. When the clipboard holds plain text containing the group-invite
    // marker, it extracts the code and looks up that group.
    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
    if (null != cm) {
      // Only the first item of a plain-text clip is read; other MIME types are ignored.
      if (null != cm.getPrimaryClipDescription() && cm.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
        ClipData.Item item = cm.getPrimaryClip().getItemAt(0);
        String string = item.getText().toString();
        Log.d("clipContent", string);
        // #乐途会群口令#<口令> 长按复制这条信息 ...
        if (string.contains("#乐途会群口令#")) {
          // 清空内容
          ClipData clip = ClipData.newPlainText("", "");
          // The clipboard is emptied before the code is handled, so the same invite is not
          // processed again on the next resume.
          cm.setPrimaryClip(clip);

          // The code is the text between the marker and the copy hint, or the end of the text when
          // there is no hint. For example, "...#marker#AB12 " + hint gives "#marker#AB12", which
          // becomes "AB12" after the marker is removed and the rest trimmed.
          int startIndex = string.indexOf("#乐途会群口令#");
          int endIndex = string.indexOf(" 长按复制这条信息", startIndex);
          if (endIndex < 0) {
            endIndex = string.length();
          }
          String groupCode = string.substring(startIndex, endIndex);
          groupCode = groupCode.replace("#乐途会群口令#", "").trim();
          Log.d("groupCode", groupCode);
          getOneGroupInfo(groupCode);
        }
      }
    }
  }

  /**
   * Decodes the pasted code, keeps the full decoded string in groupCode for the join screens, and
   * fetches the group whose id is the part before the first "-" (a decoded "123-xyz" gives id
   * "123"). Loading is shown for the length of the request.
   */
  private void getOneGroupInfo(String code) {
    groupCode = PublicFunction.decodeGroupCode(code);
    Log.d("groupCode", groupCode);
    String groupId = groupCode.split("-")[0];
    NearbyUtilsFactory.getNearbyUtilsInstance(this).getOneGroup(groupId, new GetListener() {

      @Override
      public void onStart() {
        super.onStart();
        showLoading();
      }

      @Override
      public void onEnd() {
        super.onEnd();
        closeLoading();

      }

      @Override
      public void onFailure(String strMsg) {
        super.onFailure(strMsg);
        showMsg("获取群组数据失败");
      }

      @Override
      public void onGetOneGroup(GroupObject group) {
        super.onGetOneGroup(group);
        // The fetched group is kept in a field because the join may have to wait for the login
        // activity's result. action = 1 tells onActivityResult to continue into autoJoinAction
        // after a successful login.
        groupObject = group;
        // 判断是否登录
        checkLogined();
        if (isLogined) {
          autoJoinAction();
        } else {
          action = 1;
          login();
        }
      }

    });

  }

  private void checkLogined() {
    // The user object is reloaded only when logged in; otherwise the previous user field is left
    // as it is.
    isLogined = UserUtilsFactory.getUserUtilsInstance(this).isLogin();
    if (isLogined) {
      user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
    }
  }

  private void login() {
    Intent signInIntent = new Intent(Home.this, SignInActivity.class);
    startActivityForResult(signInIntent, LOGIN_REQUEST);
  }

  /**
   * Asks the server for fresh home data. onRefreshComplete in onFinish ends the pull-to-refresh
   * spinner whether the request succeeded or failed, and failures only show their message.
   */
  private void getHomeDataFromServer() {
    NewHomeUtilsFactory.getHomeUtilsInstance(this).getData(new OnGetNewHomeDataListener() {

      @Override
      public void onStart() {

      }

      @Override
      public void onFinish() {
        scrollView.onRefreshComplete();
      }

      @Override
      public void onFailure(String msg) {
        showMsg(msg);
      }

      @Override
      public void onSuccess(NewHomeData result) {
        refreshHomeData(result);
      }

    });
  }

  /**
   * A null result is ignored. Otherwise each section is replaced only when the new data carries
   * it, so a partial response keeps the older sections, and the screen is then redrawn.
   */
  private void refreshHomeData(NewHomeData result) {
    if (result != null) {
      homeData = result;
      if (homeData.getAdData() != null) {
        adData = homeData.getAdData();
      }
      if (homeData.getHomeAudioData() != null) {
        // New recommended audio restarts paging at 1, keeping recommendTrackChange's next request
        // in step with what is shown.
        carAudioPage = 1;
        homeAudioData = homeData.getHomeAudioData();
        track2Categorys = homeAudioData.getRecommendCategory();
      }
      if (homeData.getHomeShortcutData() != null) {
        homeShortcutData = homeData.getHomeShortcutData();
      }
      if (homeData.getHomeNewCarData() != null) {
        homeNewCarData = homeData.getHomeNewCarData();
      }
      if (homeData.getHomeCarCareData() != null) {
        homeCarCareData = homeData.getHomeCarCareData();
      }
      displayData();
    }
  }

  private void initData() {
    // Gathers everything the first displayData needs. It takes the saved city, then the intent
    // extras from the launcher, then cached files for anything still missing, then starts
    // location-dependent work, builds the category lists, and loads or creates the user's station
    // list.
    preCity = PreferenceUtilsFactory.getPreferenceUtilsInstance(this).getStr("city");
    preProvince = PreferenceUtilsFactory.getPreferenceUtilsInstance(this).getStr("province");
    locationCity = MyRadioApplication.getInstance().getCity();
    if (!TextUtils.isEmpty(preCity)) {
      selectCityView.setText(preCity);
    }
    Bundle bundle = this.getIntent().getExtras();
    if (null != bundle) {
      homeData = (NewHomeData) bundle.getSerializable(EXTRA_HOME_DATA);
      allData = (CategorysAllData) bundle.getSerializable(EXTRA_ALL_CATEGORY_DATA);
      carCircleIconData = (CarCircleIconData) bundle.getSerializable(CAR_CIRCLE_INFO);
      // A notification launch carries its payload in "data"; onResume acts on it after a delay.
      isPushNotification = bundle.getBoolean("isPushNotification", false);
      if (isPushNotification) {
        pushObject = (LetuPushObject) bundle.getSerializable("data");
      }
      // The launcher reports whether it already obtained a location. When it did not, a fresh
      // lookup starts; without any extras, a lookup starts only if the application has no city
      // yet.
      if (!bundle.getBoolean(LOCATION_INFO)) {
        getLocation();
      }
    } else {
      if (null == locationCity) {
        getLocation();
      }
    }

    // Falls back to the cached home data when the intent carried none; a read failure is only
    // logged and leaves homeData null.
    if (null == homeData) {
      try {
        homeData = (NewHomeData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(NewHomeData.CACHE_PATH);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (null != homeData) {
      adData = homeData.getAdData();
      homeShortcutData = homeData.getHomeShortcutData();
      homeAudioData = homeData.getHomeAudioData();
      track2Categorys = homeAudioData.getRecommendCategory();

      homeNewCarData = homeData.getHomeNewCarData();
      homeCarCareData = homeData.getHomeCarCareData();
    }
    if (null == allData) {
      allData = (CategorysAllData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(CategorysAllData.CACHE_PATH);
    }
    if (null == carCircleIconData) {
      carCircleIconData = (CarCircleIconData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(CarCircleIconData.CACHE_PATH);
    }
    // With a known city, checkCity and getAd run now. Otherwise they run later from
    // onLocationChanged once a fix arrives.
    if (null != locationCity) {
      checkCity();
      getAd();
    }
    if (allData != null) {
      categoryAllList = allData.getList();
    }

    // Each category group key becomes one entry in data_list, in the map's iteration order.
    List<String> temp = new ArrayList<String>();
    if (categoryAllList != null) {
      for (Map.Entry<String, List<Category>> entry : categoryAllList.entrySet()) {
        String str = entry.getKey();
        temp.add(str);
      }
    }

    data_list = new ArrayList<Map<String, Object>>();
    for (int i = 0; i < temp.size(); i++) {
      Map<String, Object> map = new HashMap<String, Object>();
      map.put("type", temp.get(i));
      data_list.add(map);
    }

    // 所有电台数组
    if (categoryAllList != null) {
      // All groups are flattened into one category list, which the application also keeps for
      // looking up the playing album.
      for (Map.Entry<String, List<Category>> entry : categoryAllList.entrySet()) {
        categorys.addAll(entry.getValue());

      }
    }
    // 通知栏点击时按正在播放的专辑id查找
    MyRadioApplication.getInstance().setCategoryList(categorys);
    // 从文件中获取我的电台列表
    myFmList = (List<CacheData>) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(Constant.MYFM_CACHE_PATH);
    // 如果文件中获取的list不为空，就直接用，否则用预置节目生成并保存
    if (myFmList == null || myFmList.size() == 0) {
      myFmList = new ArrayList<CacheData>();
      // Default stations are clones of the preset categories with their track count set to 0. An
      // extra "add" entry is appended only when some categories are not preset: 10 categories with
      // 4 presets give 4 clones plus the add entry, while 10 presets give none. The list is saved
      // even when it stays empty.
      int originDefaultCount = 0;
      if (null != categorys && categorys.size() > 0) {
        originDefaultCount = categorys.size();
        for (int i = 0; i < originDefaultCount; i++) {
          if (categorys.get(i).isPreset()) {
            Category tempC = (Category) categorys.get(i).clone();
            tempC.setTrackNum(0);
            myFmList.add(tempC);
          }
        }
        if (originDefaultCount > myFmList.size()) {
          myFmList.add(new Category("添加", null, null));
        }
      }
      FileUtilsFactory.getFileUtilsInstance().saveObject2File(myFmList, Constant.MYFM_CACHE_PATH);
    } else {
      // A cached list keeps each radio's color stable by position: entry i gets getColorIndex(i %
      // MAX_COLOR_NUM), keyed by the radio's name, so colors repeat every MAX_COLOR_NUM entries.
      for (int i = 0; i < myFmList.size(); i++) {
        if (myFmList.get(i) instanceof Radio) {
          int colorIndex = MyRadioApplication.getInstance().getColorIndex(i % MyRadioApplication.MAX_COLOR_NUM);
          MyRadioApplication.getInstance().getRadioColorMap().put(myFmList.get(i).getName(), colorIndex);
        }
      }
    }
    initPlayingRadioColor();

  }

  /**
   * When the saved play status is a radio playlist whose category has no color yet, it gets a
   * random color index, which also becomes the playing-radio color.
   */
  private void initPlayingRadioColor() {
    PlayStatusData playstatusData = (PlayStatusData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(PlayStatusData.CACHE_PATH);
    if (null != playstatusData && playstatusData.getPlayType().equals("play_radio")) {
      if (!MyRadioApplication.getInstance().getRadioColorMap().containsKey(playstatusData.getPlayList().get(0).getCategoryName())) {
        int colorIndex = MyRadioApplication.getInstance().getRadomColorIndex();
        MyRadioApplication.getInstance().getRadioColorMap().put(playstatusData.getPlayList().get(0).getCategoryName(), colorIndex);
        MyRadioApplication.getInstance().setPlayingRadioColor(colorIndex);
      }
    }
  }

  /**
   * Fetches the car-circle icon info for a non-empty city. The result is cached even when null,
   * and a null result resets the navigation bar on the UI thread. onFinish always starts the icon
   * downloads from whatever data is then held, including older cached data after a failure.
   */
  private void getCarCircleInfo(String city) {
    if (!TextUtils.isEmpty(city)) {
      CarCircleInfoUtilsFactory.getCarCircleInfoUtilsInstance(this).getData(city, new OnGetCarCircleInfoListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {
          downloadCarCircleIcon();
        }

        @Override
        public void onFailure(String msg) {

        }

        @Override
        public void onSuccess(CarCircleIconData result) {
          carCircleIconData = result;
          if (null != result) {
            carCircleIconData.setDataUpdated();
          }
          FileUtilsFactory.getFileUtilsInstance().saveObject2File(carCircleIconData, CarCircleIconData.CACHE_PATH);
          if (null == result) {
            handler.post(new Runnable() {

              @Override
              public void run() {
                navigateBar.resetCarCircleInfo();
              }
            });
          }
        }
      });
    }
  }

  /**
   * Starts one download thread for the normal icon and one for the hover icon, each only when its
   * URL is non-empty. Each success calls onDownloadSuccess.
   */
  private void downloadCarCircleIcon() {
    if (null != carCircleIconData) {
      if (!TextUtils.isEmpty(carCircleIconData.getIconUrl())) {
        DownloadFileThread thread = new DownloadFileThread(this, carCircleIconData.getIconUrl(), Constant.IMAGE_CACHE_PATH);
        thread.setDownloadListener(this);
        thread.start();
      }
      if (!TextUtils.isEmpty(carCircleIconData.getIconHoverUrl())) {
        DownloadFileThread thread = new DownloadFileThread(this, carCircleIconData.getIconHoverUrl(), Constant.IMAGE_CACHE_PATH);
        thread.setDownloadListener(this);
        thread.start();
      }
    }
  }

  /**
   * Looks under the image cache path for two files named by each URL's hashCode, and updates the
   * navigation bar only when both exist. After the first of two downloads finishes, this call
   * usually does nothing, and the second one applies the icons.
   */
  private void changeCarCircleInfo() {
    if (null != carCircleIconData) {
      final String iconPath = Constant.IMAGE_CACHE_PATH + String.valueOf(carCircleIconData.getIconUrl().hashCode());
      final String iconCoverPath = Constant.IMAGE_CACHE_PATH + String.valueOf(carCircleIconData.getIconHoverUrl().hashCode());
      if (FileUtilsFactory.getFileUtilsInstance().fileIsExists(iconPath) && FileUtilsFactory.getFileUtilsInstance().fileIsExists(iconCoverPath)) {
        handler.post(new Runnable() {

          @Override
          public void run() {
            navigateBar.setCarCircleIconData(carCircleIconData, imageLoader);
          }
        });
      }
    }
  }

  /**
   * Every focus change calls checkIn, but checkIn acts only while isFirstOpen is set, so the
   * request goes out once per creation.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    checkIn();

  }

  /**
   * Sends the sign-in request for a logged-in user when a network is available. isFirstOpen is
   * cleared whether or not the request was sent, so a missed check-in is not retried until the
   * activity is created again.
   */
  private void checkIn() {
    if (isFirstOpen) {
      if (user == null) {
        user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
      }
      if (user != null && WebUtil.isConnected(Home.this)) {
        String url = "http://api.radio.example/memberapi/mbsigned?token=" + user.getToken();
        Log.d("url", "http://api.radio.example/memberapi/mbsigned?token=***");
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

          @Override
          public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            String result = new String(arg2);
            Log.d("response", result);
            try {
              JSONObject object = new JSONObject(result);
              int code = object.getInt("errcode");
              // errcode 0 means the sign-in succeeded. In that case showlottery = 1 also shows the
              // popup with score, days, chance and draw link. Any other errcode still records the
              // lottery flag but shows nothing.
              if (code == 0) {
                // 0是签到成功
                int isShowLickBox = object.getInt("showlottery");
                if (isShowLickBox == 1) {
                  MyRadioApplication.getInstance().setShowLottery(true);
                  int score = object.getInt("score");
                  int signdays = object.getInt("days");
                  int chance = object.getInt("chance");
                  String url = object.getString("url");
                  // The popup is created once and reused; its draw link comes back through
                  // onDrawClickListener.
                  if (null == checkInPopupWindow) {
                    checkInPopupWindow = new CheckInPopupWindow(Home.this);
                  }
                  checkInPopupWindow.setData(score, signdays, chance, url, Home.this);
                  checkInPopupWindow.showAtLocation((View) findViewById(R.id.homeLayout), Gravity.CENTER, 0, 0);
                }
              } else {
                int isShowLickBox = object.getInt("showlottery");
                if (isShowLickBox == 1) {
                  MyRadioApplication.getInstance().setShowLottery(true);
                }
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

          }
        });
      }
      isFirstOpen = false;
    }
  }

  /**
   * Redraws every section from the current fields, so it expects homeData and its shortcut, audio,
   * new-car and car-care sections to be set. Adapters and item listeners are rebuilt on each call.
   */
  private void displayData() {
    // Without a slide list, null is passed so the slides view can show its empty state.
    if (null != adData && null != adData.getIndexList()) {
      slidesView.setData(adData.getIndexList());
      slidesView.setCategoryAllData(allData);
    } else {
      slidesView.setData(null);
    }

    if (!TextUtils.isEmpty(curCity)) {
      selectCityView.setText(curCity);
    }

    if (null != homeData.getWeatherData()) {
      weatherLayout.displayContent(homeData.getWeatherData(), imageLoader);
    }

    // Shortcut tiles are filled only when the server sends at least three. Items 0, 1 and 2 go to
    // the fm, shake and nearby buttons, and a fourth tile appears only when a fourth item exists.
    // onClick uses the same index mapping.
    if (null != homeShortcutData.getHomeShortcutObjects() && homeShortcutData.getHomeShortcutObjects().size() > 2) {
      if (homeShortcutData.getHomeShortcutObjects().size() > 3) {
        HomeShortcutObject bt4Object = homeShortcutData.getHomeShortcutObjects().get(3);
        shortcutLayout4.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(bt4Object.getIcon(), shortcutBt4, MyRadioApplication.getInstance().getDisplayImageOptions());
        shortcutTitle4.setText(bt4Object.getfName());
        // Each tile's remind badge shows only for a non-empty remind text and is hidden otherwise.
        if (!TextUtils.isEmpty(bt4Object.getRemind())) {
          shortcutRemind4.setVisibility(View.VISIBLE);
          shortcutRemind4.setText(bt4Object.getRemind());
        } else {
          shortcutRemind4.setVisibility(View.GONE);
        }

      } else {
        shortcutLayout4.setVisibility(View.GONE);
      }

      HomeShortcutObject object1 = homeShortcutData.getHomeShortcutObjects().get(0);
      ImageLoader.getInstance().displayImage(object1.getIcon(), fmBt, MyRadioApplication.getInstance().getDisplayImageOptions());
      shortcutTitle1.setText(object1.getfName());
      if (!TextUtils.isEmpty(object1.getRemind())) {
        shortcutRemind1.setVisibility(View.VISIBLE);
        shortcutRemind1.setText(object1.getRemind());
      } else {
        shortcutRemind1.setVisibility(View.GONE);
      }

      HomeShortcutObject object2 = homeShortcutData.getHomeShortcutObjects().get(1);
      ImageLoader.getInstance().displayImage(object2.getIcon(), shakeBt, MyRadioApplication.getInstance().getDisplayImageOptions());
      shortcutTitle2.setText(object2.getfName());
      if (!TextUtils.isEmpty(object2.getRemind())) {
        shortcutRemind2.setVisibility(View.VISIBLE);
        shortcutRemind2.setText(object2.getRemind());
      } else {
        shortcutRemind2.setVisibility(View.GONE);
      }

      HomeShortcutObject object3 = homeShortcutData.getHomeShortcutObjects().get(2);
      ImageLoader.getInstance().displayImage(object3.getIcon(), nearbyBt, MyRadioApplication.getInstance().getDisplayImageOptions());
      shortcutTitle3.setText(object3.getfName());
      if (!TextUtils.isEmpty(object3.getRemind())) {
        shortcutRemind3.setVisibility(View.VISIBLE);
        shortcutRemind3.setText(object3.getRemind());
      } else {
        shortcutRemind3.setVisibility(View.GONE);
      }

    }

    recommendTrackTitle.setText(homeAudioData.getName());
    recommendTrackSub.setText(homeAudioData.getEngname());

    homeCarAudioAdapter = new HomeCarAudioAdapter(this, carAudioGridview, track2Categorys, imageLoader, params, 2);
    carAudioGridview.setAdapter(homeCarAudioAdapter);
    homeCarAudioAdapter.setOnRecommendClickListener(this);

    newCarTitle.setText(homeNewCarData.getName());
    newCarSub.setText(homeNewCarData.getEngname());
    homeNewCarAdapter = new HomeNewCarAdapter(this, homeNewCarData.getList());
    newCarListView.setAdapter(homeNewCarAdapter);
    newCarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent articleListIntent = new Intent(Home.this, CarContentActivity.class);
        Bundle bundle = new Bundle();
        // Item ids arrive as strings and are parsed to int for CarContentActivity; last_update is
        // passed along next to the id.
        bundle.putInt("id", Integer.parseInt(homeNewCarData.getList().get(position).getId()));
        bundle.putString("last_update", homeNewCarData.getList().get(position).getLastUpdate());
        articleListIntent.putExtras(bundle);
        startActivity(articleListIntent);
      }
    });

    carCareName.setText(homeCarCareData.getName());
    carCareSub.setText(homeCarCareData.getEngname());
    carCareAdapter = new CarCareAdapter(this, homeCarCareData.getList(), imageLoader, articalSepParams);
    carCareListView.setAdapter(carCareAdapter);
    carCareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
        Intent articleListIntent = new Intent(Home.this, CarContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", Integer.parseInt(homeCarCareData.getList().get(position).getId()));
        bundle.putString("last_update", homeCarCareData.getList().get(position).getLastUpdate());
        articleListIntent.putExtras(bundle);
        startActivity(articleListIntent);
      }
    });

    // The banner shows only when it has a non-empty image URL.
    if (homeData.getBanner() != null && !TextUtils.isEmpty(homeData.getBanner().getImgUrl())) {
      homeBannerView.setVisibility(View.VISIBLE);
      homeBannerView.setData(homeData.getBanner(), allData);
    } else {
      homeBannerView.setVisibility(View.GONE);
    }
    homeShoppingView.setData(homeData.getHomeShoppingData());
    // Cached car-circle data can update the navigation bar right away when both icon files already
    // exist on disk.
    if (carCircleIconData != null) {
      changeCarCircleInfo();
    }

  }

  /**
   * Shows the city without a trailing "市" (for example "X市" shows as "X") but queries the weather
   * with the full name. The weather view is swapped for the loading view while the request runs.
   */
  private void queryWeather(String city) {
    if (null != city) {
      if (city.endsWith("市")) {
        selectCityView.setText(city.substring(0, city.length() - 1));
      } else {
        selectCityView.setText(city);
      }
      WeatherUtilsFactory.getWeatherUtilsInstance(this).getData(city, new OnGetWeatherListener() {

        @Override
        public void onStart() {
          weatherLayout.setVisibility(View.GONE);
          weatherLoadingView.setVisibility(View.VISIBLE);
          weatherLoadingView.startLoading();
        }

        @Override
        public void onFinish() {
          weatherLayout.setVisibility(View.VISIBLE);
          weatherLoadingView.setVisibility(View.GONE);
          weatherLoadingView.stopLoading();
        }

        @Override
        public void onFailure(String msg) {
          showMsg(msg);

        }

        @Override
        public void onSuccess(WeatherObject result) {
          if (null != result) {
            weatherLayout.displayContent(result, imageLoader);
          }
        }
      });
    }
  }

  /**
   * Start-screen ad data, kept apart from the home slides' adData. It is read from cache in getAd
   * and replaced by the server result.
   */
  private AdData startAdData;

  /**
   * Requests new start ads only when there is no cached copy or the cache reports it needs
   * updating, and only with a network. City and province stay empty strings when no located city
   * is known.
   */
  private void getAd() {
    startAdData = (AdData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(AdData.CACHE_PATH);
    boolean needUpdate = true;
    if (null != startAdData) {
      needUpdate = startAdData.dataNeed2Update();
    }
    if (needUpdate && WebUtil.isConnected(this)) {
      String city = "";
      String province = "";
      if (!TextUtils.isEmpty(locationCity)) {
        city = locationCity;
        province = MyRadioApplication.getInstance().getProvince();
      }
      String httpUrl = "http://api.radio.example/advertise/getStart" + "?city=" + city + "&province=" + province;
      Log.d("ad_url", httpUrl);
      MyRadioHttpClient.get(httpUrl, null, new AsyncHttpResponseHandler() {

        @Override
        public void onStart() {
          super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
          String result = new String(responseBody);
          String token = "";
          if (user != null) {
            token = user.getToken();
          }
          // The response is parsed with the device IMEI and the user's token, or an empty token
          // when logged out. A parse that yields null deletes the cached ads instead of keeping
          // stale ones.
          startAdData = StartAdFactory.getAdData(result, Device.getIMEI(Home.this), token);
          if (null != startAdData) {
            startAdData.setDataUpdated();
            FileUtilsFactory.getFileUtilsInstance().saveObject2File(startAdData, AdData.CACHE_PATH);
          } else {
            FileUtilsFactory.getFileUtilsInstance().deleteFiles(AdData.CACHE_PATH);
          }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }

        @Override
        public void onFinish() {
          super.onFinish();
          // onFinish runs after success or failure, so the opening-ad images are fetched from
          // whichever start-ad data is held, even when the request failed.
          downloadOpeningAd();
        }
      });
    }
  }

  /**
   * Downloads each opening-ad image into the image cache without a listener, so their results are
   * not observed here.
   */
  private void downloadOpeningAd() {
    if (null != startAdData) {
      List<AdDomain> openingAdList = startAdData.getOpeningList();
      if (null != openingAdList && openingAdList.size() != 0) {
        for (AdDomain ad : openingAdList) {
          DownloadFileThread thread = new DownloadFileThread(this, ad.getImgUrl(), Constant.IMAGE_CACHE_PATH);
          thread.start();
        }
      }
    }
  }

  /**
   * Requests a single battery-saving location fix; the result arrives in onLocationChanged.
   */
  private void getLocation() {
    locationClient = new AMapLocationClient(getApplicationContext());
    locationOption = new AMapLocationClientOption();
    locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
    locationOption.setOnceLocation(true);
    // 设置定位监听
    locationClient.setLocationListener(this);
    // 设置定位参数
    locationClient.setLocationOption(locationOption);
    // 启动定位
    locationClient.startLocation();
  }

  @SuppressWarnings("unused")
  private void ShowPlayBar() {
  }

  /**
   * Records one display of every home slide ad with today's date on each resume; ad ids are parsed
   * from strings to int.
   */
  private void saveAdDisplayCount() {
    if (adData != null && adData.getIndexList() != null && adData.getIndexList().size() > 0) {
      for (AdDomain ad : adData.getIndexList()) {
        AdDAOFactory.getAdDAOInstance(this).saveDisplayCount(Integer.parseInt(ad.getId()), PublicFunction.getNowDate());
      }
    }
  }

  /**
   * Only stores the push flag and payload; the jump itself happens in the onResume that follows.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Bundle bundle = intent.getExtras();
    if (null != bundle) {
      isPushNotification = bundle.getBoolean("isPushNotification", false);
      if (isPushNotification) {
        pushObject = (LetuPushObject) bundle.getSerializable("data");
      }
    }
  }

  /**
   * Runs on every return to the screen. It registers with the application, highlights the first
   * navigation tab, counts ad impressions, checks the clipboard, handles a pending push, forces
   * the app mode back to normal, refreshes car-circle data when the city has changed, and reloads
   * the avatar.
   */
  @Override
  protected void onResume() {
    super.onResume();
    MyRadioApplication.getInstance().addActivity(this);
    StatService.onResume(this);
    navigateBar.setHighLight(1);
    saveAdDisplayCount();
    detectClipboard();
    // The flag is cleared before the delayed jump so a later resume cannot repeat it. A "link"
    // push opens the web page, an "audio" push loads its album, and other types do nothing.
    if (isPushNotification) {
      isPushNotification = false;
      // jump to the pushed content after a short delay
      handler.postDelayed(new Runnable() {

        @Override
        public void run() {
          if (null != pushObject) {
            if (pushObject.getType().equals("link")) {
              Intent linkIntent = new Intent(Home.this, WebLink.class);
              linkIntent.putExtra("link", pushObject.getUrl());
              linkIntent.putExtra("title", pushObject.getTitle());
              startActivity(linkIntent);
            } else if (pushObject.getType().equals("audio")) {
              fetchCategory(pushObject.getTrack().getCategoryId(), pushObject.getTrack().getId());
            }
          }
        }
      }, 1000);
    }
    // reset the app mode to normal mode
    PreferenceUtilsFactory.getPreferenceUtilsInstance(this).saveInt("app_model", ModelEnum.NORMAL_MODEL.ordinal());
    // curCity follows the application's city and falls back to the saved preference. Car-circle
    // info is fetched again only when the city is empty or differs from the one last used.
    if (TextUtils.isEmpty(curCity) || !curCity.equals(MyRadioApplication.getInstance().getCity())) {
      curCity = MyRadioApplication.getInstance().getCity();
      if (TextUtils.isEmpty(curCity)) {
        curCity = PreferenceUtilsFactory.getPreferenceUtilsInstance(this).getStr("city");
      }
      getCarCircleInfo(curCity);
    }
    // resume head icon
    if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
      User user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
      imageLoader.displayImage(user.getPhotoUrl(), headerIV, MyRadioApplication.getInstance().getDisplayImageOptions2());
    } else {
      headerIV.setImageResource(R.drawable.icon_personal_center);
    }
  }

  /**
   * Loads the pushed track's album and opens it with the list scrolled to that track. A failed
   * request or an empty list shows the no-network tip.
   */
  private void fetchCategory(int categoryId, final int trackId) {
    if (WebUtil.isConnected(this)) {
      String params = "?id=" + categoryId;
      MyRadioHttpClient.get("http://api.radio.example/radio/getById" + params, null, new AsyncHttpResponseHandler() {

        @Override
        public void onStart() {
          super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
          String result = new String(arg2);
          pushTracks = TrackFactory.getTrackList(result);
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
          pushTracks = null;
        }

        @Override
        public void onFinish() {
          super.onFinish();
          if (null != pushTracks && !pushTracks.isEmpty()) {

            // The track's index becomes the view position. For ids [5, 8, 9] and trackId 8 it is
            // 1, and an id not in the list gives the list size.
            int viewPosition = 0;
            for (Track tr : pushTracks) {
              if (tr.getId() == trackId) {
                break;
              }
              viewPosition++;
            }
            // The album is rebuilt from the fetched tracks and named after the first track's
            // category, since the push carries only ids.
            Category pushCategory = new Category();
            pushCategory.setName(pushTracks.get(0).getCategoryName());
            pushCategory.setTrackList(pushTracks);
            Intent intent1 = new Intent(Home.this, NewCategoryDetail.class);
            intent1.putExtra("category", pushCategory);
            MyRadioApplication.getInstance().setViewPosition(viewPosition);
            intent1.putExtra("categorys", allData);
            intent1.putExtra("comfromCode", 9);
            startActivity(intent1);
          } else {
            PublicFunction.noNetworkTip(Home.this);
          }
        }
      });
    } else {
      PublicFunction.noNetworkTip(this);
    }
  }

  @Override
  protected void notifyPlayMarker(boolean isPlaying, boolean isOnline) {
  }

  @Override
  protected void onPause() {
    super.onPause();
    StatService.onPause(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Touches not consumed by the views go to the gesture detector, which is how a fling on empty
   * space reaches onFling.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return detector.onTouchEvent(event);
  }

  /**
   * Touches on the slides pager or the new-car list skip the gesture detector, so their own
   * horizontal scrolling cannot also trigger a screen-level fling. Every event still goes on to
   * normal dispatch.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (touchScrollLayout(ev)) {
    } else {
      detector.onTouchEvent(ev);
    }
    return super.dispatchTouchEvent(ev);
  }

  public CategorysAllData getCategoryAllData() {
    return allData;
  }

  // whether the touch falls on the slides or the new car list, which scroll horizontally
  @SuppressLint("InlinedApi")
  private boolean touchScrollLayout(MotionEvent event) {
    boolean stopScroll = false;
    // ignore area while scrolling
    Rect globalRect = new Rect();
    // When the slides have no pager, the rect stays empty and contains no point, so only the
    // new-car list is tested.
    if (slidesView.getViewPager() != null) {
      slidesView.getViewPager().getGlobalVisibleRect(globalRect);
    }
    if (!globalRect.contains((int) event.getX(), (int) event.getY())) {
      newCarListView.getGlobalVisibleRect(globalRect);
      if (!globalRect.contains((int) event.getX(), (int) event.getY())) {
        stopScroll = false;
      } else {
        stopScroll = true;
      }
    } else {
      stopScroll = true;
    }
    return stopScroll;
  }

  /**
   * Returning true on down keeps the detector tracking the gesture so it can report a fling.
   */
  @Override
  public boolean onDown(MotionEvent e) {
    return true;
  }

  @Override
  public void onShowPress(MotionEvent e) {

  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    return false;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e) {

  }

  /**
   * Only horizontal flings count. A left swipe is consumed without action. A right swipe longer
   * than FLING_MIN_DISTANCE and faster than FLING_MIN_VELOCITY opens drive mode: on a 1080-pixel
   * screen, from x=100 to x=700 at 1500 px/s passes (600 > 540, 1500 > 1000). An exception while
   * reading the events leaves the fling unconsumed.
   */
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    boolean touchFlag = false;
    try {
      if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
        touchFlag = true;
      } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
        startSocialMap();
        touchFlag = true;
      }
    } catch (Exception e) {
      touchFlag = false;
    }
    return touchFlag;
  }

  /**
   * Opens the drive-mode screen. When audio is playing or paused, the user must first confirm in a
   * dialog, and confirming sends "stop" to PlayerService before the switch. Both paths use the
   * same slide-in transition.
   */
  private void startSocialMap() {
    Intent intent4 = new Intent();
    intent4.setClass(Home.this, CarDriveMode.class);

    PlayerStatus playerStatus = MyRadioApplication.getInstance().getPlayerStatus();
    if (null != playerStatus && (playerStatus.equals(PlayerStatus.PLAYING) || playerStatus.equals(PlayerStatus.PAUSING))) {
      final MyCustomDialog myCustomDialog = new MyCustomDialog(Home.this, R.style.fullScreenDialog);
      myCustomDialog.setText("提示", "切换至驾车模式，节目将会停止播放。是否切换？", "取消", "确定");
      myCustomDialog.setClickListener(new MyCustomDialog.ClickListener() {

        @Override
        public void onClickLeft() {
          myCustomDialog.cancel();
        }

        @Override
        public void onClickRight() {
          myCustomDialog.cancel();
          Intent playIntent = new Intent(Home.this, PlayerService.class);
          playIntent.setAction("stop");
          startService(playIntent);
          startActivity(intent4);
          overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
      });
      myCustomDialog.show();
    } else {
      startActivity(intent4);
      overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.shakeLayout:
      case R.id.shakeBt:
        // Tap targets map to shortcut indexes 1 (shake), 0 (fm) and 2 (nearby), guarded by the
        // same more-than-two check that displayData uses before showing the tiles.
        if (homeShortcutData.getHomeShortcutObjects().size() > 2) {
          shortcutGo(homeShortcutData.getHomeShortcutObjects().get(1));
        }
        break;
      case R.id.recommendLayout:
      case R.id.recommendTrackMore:
        Intent recommendIntent = new Intent(Home.this, FmHome.class);
        recommendIntent.putExtra(EXTRA_ALL_CATEGORY_DATA, allData);
        startActivity(recommendIntent);
        // Opens the full audio home with no transition animation, unlike the recommendTrackView
        // case below.
        this.overridePendingTransition(0, 0);
        break;
      case R.id.newCarLayout:
        Intent newCarIntent = new Intent(Home.this, ArticleList.class);
        Bundle newCarBundle = new Bundle();
        newCarBundle.putString("title", homeNewCarData.getName());
        newCarBundle.putString("url", homeNewCarData.getMoreUrl());
        newCarIntent.putExtras(newCarBundle);
        startActivity(newCarIntent);
        break;
      case R.id.carCareLayout:
        Intent carCareIntent = new Intent(Home.this, ArticleList.class);
        Bundle carCareBundle = new Bundle();
        carCareBundle.putString("title", homeCarCareData.getName());
        carCareBundle.putString("url", homeCarCareData.getMoreUrl());
        carCareIntent.putExtras(carCareBundle);
        startActivity(carCareIntent);
        break;
      case R.id.userBt:
        gotoActivity(UserCenter.class, false);
        break;
      case R.id.driveModelBt:
        startSocialMap();
        break;
      case R.id.headerIV:
        Intent intent4 = new Intent(this, UserCenter.class);
        startActivity(intent4);
        break;
      case R.id.chooseCityLayout:
        Intent weatherIntent = new Intent(this, SelectCityActivity.class);
        weatherIntent.putExtra("city", locationCity);
        startActivityForResult(weatherIntent, CALL_SELECT_CITY);
        break;
      case R.id.fmLayout:
      case R.id.fmBt:
        if (homeShortcutData.getHomeShortcutObjects().size() > 2) {
          shortcutGo(homeShortcutData.getHomeShortcutObjects().get(0));
        }
        break;
      case R.id.nearbyLayout:
      case R.id.nearbyBt:
        if (homeShortcutData.getHomeShortcutObjects().size() > 2) {
          shortcutGo(homeShortcutData.getHomeShortcutObjects().get(2));
        }
        break;
      case R.id.shortcutLayout4:
      case R.id.shortcutBt4:
        shortcutGo(homeShortcutData.getHomeShortcutObjects().get(3));
        break;
      // These ids belong to the invite dialog from showDialog. Accepting opens the group screen
      // marked as auto-joined with the pasted code, and both buttons close the dialog.
      case R.id.btn_dialog_refuse:
        dialog.dismiss();
        break;
      case R.id.btn_dialog_accept:
        Intent myGroupIntent = new Intent(Home.this, MyGroupActivity.class);
        myGroupIntent.putExtra("groupData", groupObject);
        myGroupIntent.putExtra("isAutoJoined", true);
        myGroupIntent.putExtra("groupCode", groupCode);
        startActivity(myGroupIntent);
        dialog.dismiss();
        break;
      // Advances the recommended-audio page and rebuilds the grid with the returned list. The
      // adapter is recreated rather than updated, and requestLayout lets the grid re-measure for
      // the new item count.
      case R.id.recommendTrackChange:
        if (!WebUtil.isConnected(this)) {
          showMsg("没有可用的网络连接，请稍后重试");
          break;
        }
        carAudioPage++;
        NewHomeUtilsFactory.getHomeUtilsInstance(this).getHomeAudioChange(carAudioPage, new OnGetAudioChangeListener() {

          @Override
          public void onStart() {

          }

          @Override
          public void onFinish() {

          }

          @Override
          public void onFailure(String msg) {

          }

          @Override
          public void onSuccess(int page, List<HomeAudioObject> result) {
            // The page number the server reports replaces the local counter, so later requests
            // continue from what was actually returned.
            carAudioPage = page;
            homeAudioData.setRecommendCategory(result);
            track2Categorys = homeAudioData.getRecommendCategory();
            homeCarAudioAdapter = new HomeCarAudioAdapter(Home.this, carAudioGridview, track2Categorys, imageLoader, params, 2);
            homeCarAudioAdapter.setOnRecommendClickListener(Home.this);
            carAudioGridview.setAdapter(homeCarAudioAdapter);
            carAudioGridview.requestLayout();
          }

        });
        break;
      case R.id.recommendTrackView:
        Intent recommendTrackIntent = new Intent(this, FmHome.class);
        recommendTrackIntent.putExtra(EXTRA_ALL_CATEGORY_DATA, allData);
        startActivity(recommendTrackIntent);
        break;
      default:
        break;
    }
  }

  /**
   * A city picked in SelectCityActivity always updates the label, but home data and car-circle
   * info reload only when it differs from curCity. A successful login stores the returned user
   * and, when action is 1, finishes the pending group join.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == CALL_VOICE && resultCode == 3) {
      Intent intent1 = new Intent(Home.this, PlayerService.class);
      intent1.setAction("resume");
      startService(intent1);
    }
    if (requestCode == CALL_SELECT_CITY && resultCode == RESULT_OK) {
      selectedCity = data.getStringExtra("city");
      selectCityView.setText(selectedCity);
      if (curCity == null || !curCity.equals(selectedCity)) {
        curCity = selectedCity;
        getHomeDataFromServer();
        getCarCircleInfo(curCity);
      }
    }
    if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
      showMsg("登录成功");
      isLogined = true;
      user = (User) data.getExtras().get("user");
      if (action == 1) {
        autoJoinAction();
      }
    }
  }

  /**
   * A user who is already a member goes straight to the group screen, flagged as creator when
   * their member id matches the group's creator id. Anyone else gets the invite dialog first.
   */
  private void autoJoinAction() {
    if (queryIsExistGroup()) {
      Intent intent = new Intent();
      intent.setClass(this, MyGroupActivity.class);
      intent.putExtra("groupData", groupObject);
      intent.putExtra("isAutoJoined", true);
      intent.putExtra("groupCode", groupCode);
      intent.putExtra("jumpDirect", true);
      if (groupObject.getCreatorId().equals(user.getMemberId())) {
        intent.putExtra("creator", true);
      } else {
        intent.putExtra("creator", false);
      }
      startActivity(intent);
    } else {
      showDialog();
    }
  }

  /**
   * Membership is a match between the user's member id and any member's user id; a null group or
   * an empty member list counts as not a member.
   */
  private boolean queryIsExistGroup() {
    if (null != groupObject && groupObject.getMembers().size() > 0) {
      for (GroupMember member : groupObject.getMembers()) {
        if (user.getMemberId().equals(member.getUserId())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * A new builder and dialog are created on each call; the dialog field is what the accept and
   * refuse clicks dismiss.
   */
  private void showDialog() {
    builder = new CustomDialog.Builder(this);
    dialog = builder.create(R.layout.layout_dialog_chat);
    initDialog(dialog);
    dialog.show();
  }

  /**
   * Fills in the invite text with the group name in quotes and routes both buttons to this
   * activity's onClick.
   */
  private void initDialog(CustomDialog myDialog) {
    dialogContent = (TextView) dialog.findViewById(R.id.contentView);
    dialogContent.setText("“" + groupObject.getName() + "”邀请你加入");
    groupAvatar = (ImageView) dialog.findViewById(R.id.img_dialog_head);
    dialogAccept = (Button) dialog.findViewById(R.id.btn_dialog_accept);
    dialogRefuse = (Button) dialog.findViewById(R.id.btn_dialog_refuse);
    dialogAccept.setOnClickListener(this);
    dialogRefuse.setOnClickListener(this);
  }

  /**
   * Plays a fade animation for down, up and move. It returns false so the view's own click
   * handling still runs after the effect.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    Animation animation = null;
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        animation = AnimationUtils.loadAnimation(this, R.anim.image_alpha_down);
        v.startAnimation(animation);
        break;
      case MotionEvent.ACTION_UP:
        animation = AnimationUtils.loadAnimation(this, R.anim.image_alpha_up);
        v.startAnimation(animation);
        break;

      case MotionEvent.ACTION_MOVE:
        animation = AnimationUtils.loadAnimation(this, R.anim.image_alpha_move);
        v.startAnimation(animation);
        break;
      default:
        break;
    }
    return false;
  }

  /**
   * The grid position picks the recommended category and the track to open inside it.
   */
  @Override
  public void onRecommendClick(int position) {
    fetchTargetTrack(track2Categorys.get(position).getCategory().getId(), track2Categorys.get(position).getTrackId(), position);

  }

  /**
   * Fetches the category's tracks and opens the category screen scrolled to the recommended track.
   * The string trackId is compared with each numeric id's text form, and a missing id puts the
   * position at the list size. Only a failed request, which leaves trackList null, shows the
   * no-network tip.
   */
  private void fetchTargetTrack(int categoryId, final String trackId, final int position) {
    if (WebUtil.isConnected(this)) {
      String params = "?id=" + categoryId;
      MyRadioHttpClient.get("http://api.radio.example/radio/getById" + params, null, new AsyncHttpResponseHandler() {

        @Override
        public void onStart() {
          super.onStart();
        }

        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
          String result = new String(arg2);
          trackList = TrackFactory.getTrackList(result);
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
          trackList = null;
        }

        @Override
        public void onFinish() {
          super.onFinish();
          if (null != trackList) {

            int viewPosition = 0;
            for (Track tr : trackList) {
              if (String.valueOf(tr.getId()).equals(trackId)) {
                break;
              }
              viewPosition++;
            }
            Intent intent1 = new Intent(Home.this, NewCategoryDetail.class);
            intent1.putExtra("category", track2Categorys.get(position).getCategory());
            MyRadioApplication.getInstance().setViewPosition(viewPosition);
            intent1.putExtra("categorys", allData);
            intent1.putExtra("comfromCode", 11);
            startActivity(intent1);
          } else {
            PublicFunction.noNetworkTip(Home.this);
          }
        }
      });
    } else {
      PublicFunction.noNetworkTip(this);
    }
  }

  /**
   * The check-in popup's draw link opens in the web screen with the native-title flag set.
   */
  @Override
  public void onDrawClickListener(String url) {
    Intent intent = new Intent(this, WebLink.class);
    intent.putExtra("link", url);
    intent.putExtra("web_native_title", true);
    startActivity(intent);

  }

  /**
   * A fix with error code 0 stops the client and hands the city to checkCity; the province is read
   * but not stored here. On failure, the application falls back to the saved city and province, or
   * to null when none was saved. Start ads are requested in both cases.
   */
  @Override
  public void onLocationChanged(AMapLocation aMapLocation) {
    if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
      locationClient.stopLocation();
      String province = aMapLocation.getProvince();
      String city = aMapLocation.getCity();
      locationCity = city;
      checkCity();
    } else {
      if (!TextUtils.isEmpty(preCity)) {
        MyRadioApplication.getInstance().setCity(preCity);
        MyRadioApplication.getInstance().setProvince(preProvince);
      } else {
        MyRadioApplication.getInstance().setProvince(null);
        MyRadioApplication.getInstance().setCity(null);
      }
    }
    getAd();
  }

  /**
   * Download callbacks other than success are left empty, so a failed icon download leaves the
   * navigation bar unchanged.
   */
  @Override
  public void onCreateSavePathFailed() {

  }

  @Override
  public void onNetworkUnavailable() {

  }

  @Override
  public void onUrlIsNotValid() {

  }

  @Override
  public void onDownloadException(String msg) {

  }

  @Override
  public void onStartDownload() {

  }

  @Override
  public void onDownloadProgress(int value) {

  }

  /**
   * Called from the download thread; the work is posted to the main-thread handler because
   * changeCarCircleInfo touches views.
   */
  @Override
  public void onDownloadSuccess() {
    changeHandler.post(new Runnable() {

      @Override
      public void run() {
        changeCarCircleInfo();
      }
    });

  }

  @Override
  public void onCancelDownload() {

  }

  /**
   * Opens a shortcut link in the web screen. Position-aware shortcuts get the current city
   * appended with "&" or "?", depending on whether the link already has a query: "page?a=1" with
   * param "city" and city "X" becomes "page?a=1&city=X".
   */
  private void shortcutGo(HomeShortcutObject shortcutObject) {
    String url = shortcutObject.getLink();
    if (shortcutObject.isPositionFlag()) {
      if (url.contains("?")) {
        url += "&" + shortcutObject.getPositionParam() + "=" + MyRadioApplication.getInstance().getCity();
      } else {
        url += "?" + shortcutObject.getPositionParam() + "=" + MyRadioApplication.getInstance().getCity();
      }
    }
    Intent intent = new Intent(this, WebLink.class);
    intent.putExtra("title", shortcutObject.getfName());
    intent.putExtra("cover", shortcutObject.getIcon());
    intent.putExtra("link", url);
    startActivity(intent);
  }

  /**
   * Needs a non-null locationCity. A trailing "市" is removed and the result becomes curCity. On
   * the first run in normal mode (guide not yet dismissed) the located city is adopted silently
   * and saved. Later, a city different from the saved one brings up a switch prompt, and the same
   * city only refreshes car-circle info.
   */
  private void checkCity() {
    if (locationCity.endsWith("市")) {
      locationCity = locationCity.substring(0, locationCity.length() - 1);
    }
    curCity = locationCity;
    boolean isFirstOrdinary = (boolean) PreferenceUtilsFactory.getPreferenceUtilsInstance(this).getBoolean("normal_mode_first", true);
    if (!isFirstOrdinary) {
      if (!TextUtils.isEmpty(locationCity) && (preCity == null || !preCity.equals(locationCity))) {
        // Cancel keeps the saved city in the application and loads car-circle info for it. Confirm
        // reloads home data, saves the located city and province, and loads car-circle info for
        // the new city.
        final MyCustomDialog dialog = new MyCustomDialog(Home.this, R.style.fullScreenDialog);
        dialog.setText("提示", "系统定位到你在" + locationCity + "，切换至" + locationCity + "吗？", "取消", "确定");
        dialog.setClickListener(new MyCustomDialog.ClickListener() {

          @Override
          public void onClickLeft() {
            dialog.cancel();
            MyRadioApplication.getInstance().setCity(preCity);
            getCarCircleInfo(preCity);
          }

          @Override
          public void onClickRight() {
            dialog.cancel();
            // get home data
            getHomeDataFromServer();
            PreferenceUtilsFactory.getPreferenceUtilsInstance(Home.this).saveStr("city", locationCity);
            PreferenceUtilsFactory.getPreferenceUtilsInstance(Home.this).saveStr("province", MyRadioApplication.getInstance().getProvince());
            getCarCircleInfo(locationCity);
          }
        });
        dialog.show();
      } else {
        getCarCircleInfo(locationCity);
      }

    } else {
      getHomeDataFromServer();
      getCarCircleInfo(locationCity);
      PreferenceUtilsFactory.getPreferenceUtilsInstance(Home.this).saveStr("city", locationCity);
      PreferenceUtilsFactory.getPreferenceUtilsInstance(Home.this).saveStr("province", MyRadioApplication.getInstance().getProvince());
      getCarCircleInfo(locationCity);
    }
  }

  /**
   * Shows the full-screen guide until the user taps its button, which hides it and clears
   * normal_mode_first. Clearing that flag also makes checkCity prompt before switching to a newly
   * located city.
   */
  private void guideTips() {
    boolean isFirstOrdinary = (boolean) PreferenceUtilsFactory.getPreferenceUtilsInstance(this).getBoolean("normal_mode_first", true);
    if (isFirstOrdinary) {
      final GuideView guideView = new GuideView(this);
      guideView.setBackground(R.drawable.app_ordinary_guide);
      // Setting a click listener, even null, makes the overlay clickable, so taps on it do not
      // reach the home content underneath.
      guideView.setOnClickListener(null);
      guideView.setBtClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
          guideView.setVisibility(View.GONE);
          PreferenceUtilsFactory.getPreferenceUtilsInstance(Home.this).saveBoolean("normal_mode_first", false);
        }
      });
      addContentView(guideView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
  }

}
