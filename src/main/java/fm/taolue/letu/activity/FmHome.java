/*
 * Builds the app's home screen: an ad carousel, a grid of recommended categories, a bottom banner
 * and a server-supplied list of category panels, with taps routed to other screens. initData fills
 * the shared fields from intent extras or on-disk caches, and may start a background server fetch.
 * Each fetched result goes through refreshHomeData into displayData, which rebuilds the views from
 * those fields. On every resume it checks for listener messages and records ad impressions, and
 * after a push notification it opens the pushed link or track one second later. Tapping a
 * recommended or pushed track fetches that category's track list over HTTP, then opens the detail
 * screen at that track's index.
 */
package fm.taolue.letu.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.HomeRecommendAdapter;
import fm.taolue.letu.dao.factory.AdDAOFactory;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.FmUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.home.FmData;
import fm.taolue.letu.home.OnGetFmDataListener;
import fm.taolue.letu.json.TrackFactory;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.object.AdData;
import fm.taolue.letu.object.AdDomain;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.CategorysAllData;
import fm.taolue.letu.object.CategorysListData;
import fm.taolue.letu.object.LetuPushObject;
import fm.taolue.letu.object.Track;
import fm.taolue.letu.object.Track2Category;
import fm.taolue.letu.object.Track2CategorysData;
import fm.taolue.letu.service.PlayerService;
import fm.taolue.letu.social.GetSocialPostListener;
import fm.taolue.letu.social.SocialMsgObject;
import fm.taolue.letu.social.SocialPostUtilsFactory;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.CategoryPanelView;
import fm.taolue.letu.widget.MyGridView;
import fm.taolue.letu.widget.MyImageButton;
import fm.taolue.letu.widget.NavigateBar;
import fm.taolue.letu.widget.SlidesView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

public class FmHome extends TopActivity implements GestureDetector.OnGestureListener,
        View.OnClickListener, View.OnTouchListener, HomeRecommendAdapter.OnRecommendClickListener {
    /** 手势：滑动速度和距离 */
    private static final int FLING_MIN_DISTANCE = 300, FLING_MIN_VELOCITY = 1000;
    ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM,
            ToneGenerator.MAX_VOLUME);
    /** 滑动容器类 */
    private SlidesView slidesView;
    /** 广告数据 */
    private AdData adData;
    private ImageView searchView;
    private NavigateBar navigateBar;
    private String locationCity;
    /**
     * Filled once by initData with every category from every group of allData, flattened into one
     * list in map iteration order.
     */
    List<Category> categorys = new ArrayList<Category>();
    HashMap<Integer, Category> categorysMap = new HashMap<Integer, Category>();
    private LinearLayout myFmLayout, radioLayout, selectionLayout,
            shakeLayout, dynCategoryLayout, moreView;
    private MyImageButton radioBt, collectBt, myFmBt, shakeBt;
    private LinearLayout homeLayout;
    private ImageView backBt;
    @SuppressWarnings("deprecation")
    private ViewGroup.LayoutParams params;
    private MyGridView gridView;
    private HomeRecommendAdapter adapter;
    private AdDomain bannerData;
    private CategorysAllData allData;
    private Map<String, List<Category>> categoryAllList;
    private ImageView bannerAd;
    private List<Track2Category> smartCategory;
    // 手势事件
    private GestureDetector detector;
    // 底部正在播放
    private RelativeLayout playBar;
    private int paddingViewHeight;
    // 获取用户基本信息
    private User user;
    // 社区信息
    private boolean hasNewMsg = false;
    private static final int CALL_SELECT_CITY = 2;
    /**
     * Used both as the request code for the voice screen and as its "from" extra; onActivityResult
     * matches on it.
     */
    private static final int CALL_VOICE = 1;

    /**
     * Set from the launching or new intent's extras and cleared by onResume before the pushed
     * action runs, so one notification opens its content only once.
     */
    private boolean isPushNotification = false;
    private LetuPushObject pushObject;
    /**
     * Created on the UI thread with the no-argument constructor, so runnables posted here (the
     * delayed push action) run on the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Loaded from the cache file at the end of initData with an unchecked cast; the cached object
     * must be a list of CacheData.
     */
    private List<CacheData> myFmList;
    private List<String> myFmRadio;

    // Intent extra 键
    public static final String EXTRA_HOME_DATA = "fmData";
    /**
     * These keys name the Serializable extras that initData reads; only the home-data and
     * all-category keys are read in this class.
     */
    public static final String EXTRA_ALL_CATEGORY_DATA = "allCategory";
    public static final String EXTRA_AD_DATA = "ad";
    public static final String EXTRA_RECOMMEND_DATA = "recommend";
    public static final String EXTRA_SMART_CATEGORY_DATA = "smartCategory";

    /**
     * One map per category group, holding the group key under "type"; its index decides the
     * group's color in displayData.
     */
    private List<Map<String, Object>> data_list;
    private FmData fmData;
    private CategorysListData categorysListData;
    private PullToRefreshScrollView scrollView;

    /**
     * trackList and pushTracks carry a parsed HTTP response from onSuccess to onFinish of their
     * request; each request's onStart resets its field to null first.
     */
    private List<Track> trackList;
    private List<Track> pushTracks;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key asks the application to finish its top-level activities and returns false
        // without calling super, so the default back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyRadioApplication.getInstance().finishAllTop();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_home);
        // The detector reports to this activity's OnGestureListener methods; dispatchTouchEvent
        // and onTouchEvent both feed it.
        detector = new GestureDetector(this, this);

        // The push SDK is initialized with the application context rather than the activity.
        PushManager.getInstance().initialize(this.getApplicationContext());
        // 播放标志
        openPlayMarker();

        // Order matters: initUI must find the views before displayData fills them, and displayData
        // reads the fields that initData sets.
        initUI();
        initData();
        displayData();
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        // Side length is 210/719 of the screen width with integer division; for a 720 px wide
        // screen, 720*210 = 151200 and 151200/719 = 210, so each picture is 210 by 210.
        int picWidth = (Device.getDisplayWidth(this) * 210) / 719;
        int picHeight = (Device.getDisplayWidth(this) * 210) / 719;
        @SuppressWarnings("deprecation")
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                picWidth, picHeight);
        this.params = params;
        slidesView = (SlidesView) findViewById(R.id.slidesView);
        backBt = (ImageView) findViewById(R.id.backBt);
        backBt.setOnClickListener(this);

        homeLayout = (LinearLayout) findViewById(R.id.homeLayout);
        // Giving the container focus at startup makes the screen open with focus on it rather than
        // on one of its child views.
        homeLayout.setFocusable(true);
        homeLayout.setFocusableInTouchMode(true);
        homeLayout.requestFocus();

        bannerAd = (ImageView) findViewById(R.id.bannerAd);

        scrollView = (PullToRefreshScrollView) findViewById(R.id.homeScrollView);
        // Lets the user keep scrolling the content while a refresh request is still running.
        scrollView.setScrollingWhileRefreshingEnabled(true);
        scrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

                    // Pulling down triggers a fresh server fetch; the list's refresh indicator is
                    // ended by the fetch listener's onFinish.
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // 从服务器获取电台频道数据
                        getHomeDataFromServer();
                    }
                });
        ((PullToRefreshScrollView) scrollView)
                .setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {

                    @Override
                    public void onPullEvent(
                            PullToRefreshBase<ScrollView> refreshView,
                            PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                        // Pull Label显示文字的提示
                        if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                            String updateTime = "";
                            if (fmData != null) {
                                updateTime += "更新于："
                                        + fmData.getLastUpdateTimeStr();
                            }
                            scrollView.getLoadingLayoutProxy()
                                    .setLastUpdatedLabel(updateTime);
                        }
                    }
                });

        gridView = (MyGridView) findViewById(R.id.recommendGridview);
        shakeLayout = (LinearLayout) findViewById(R.id.shakeLayout);
        radioLayout = (LinearLayout) findViewById(R.id.radioLayout);
        selectionLayout = (LinearLayout) findViewById(R.id.selectionLayout);
        myFmLayout = (LinearLayout) findViewById(R.id.myFmLayout);

        radioBt = (MyImageButton) findViewById(R.id.radioBt);
        collectBt = (MyImageButton) findViewById(R.id.collectBt);
        myFmBt = (MyImageButton) findViewById(R.id.myFmBt);
        shakeBt = (MyImageButton) findViewById(R.id.shakeBt);

        dynCategoryLayout = (LinearLayout) findViewById(R.id.dynCategoryLayout);
        moreView = (LinearLayout) findViewById(R.id.moreView);
        searchView = (ImageView) findViewById(R.id.searchView);

        navigateBar = (NavigateBar) findViewById(R.id.navigateBar);

        searchView.setOnClickListener(this);
        findViewById(R.id.voiceBt).setOnClickListener(this);
        radioLayout.setOnClickListener(this);
        selectionLayout.setOnClickListener(this);
        myFmLayout.setOnClickListener(this);
        shakeLayout.setOnClickListener(this);

        radioBt.setOnClickListener(this);
        collectBt.setOnClickListener(this);
        myFmBt.setOnClickListener(this);
        shakeBt.setOnClickListener(this);
        navigateBar.setHighLight(4);

        moreView.setOnClickListener(this);
    }

    /**
     * 从服务器获取电台数据
     */
    private void getHomeDataFromServer() {
        // The listener chain: onSuccess hands the data to refreshHomeData, onFailure shows the
        // message, and onFinish stops the pull-to-refresh indicator.
        FmUtilsFactory.getFmUtilsInstance(FmHome.this).getData(
                new OnGetFmDataListener() {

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
                    public void onSuccess(FmData data) {
                        // 更新首页数据
                        refreshHomeData(data);
                    }
                });
    }

    /**
     * 成功从服务器获取电台数据，更新界面电台数据
     */
    private void refreshHomeData(FmData data) {
        // A null result is ignored; otherwise each section replaces its field only when present,
        // so a response without, say, banner data keeps the previous banner, and the whole screen
        // is then redrawn.
        if (data != null) {
            fmData = data;
            if (fmData.getAdData() != null) {
                adData = fmData.getAdData();
            }
            if (fmData.getBannerData() != null) {
                bannerData = fmData.getBannerData();
            }
            if (fmData.getRecommendCategory() != null) {
                smartCategory = fmData.getRecommendCategory();
            }
            if (fmData.getCategorysListData() != null) {
                categorysListData = fmData.getCategorysListData();
            }
            displayData();
        }
    }

    private void initData() {
        // Home data is resolved in this order: the intent extra, then the cache file, then a
        // background fetch when the data reports it needs updating and a network connection
        // exists.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fmData = (FmData) bundle.getSerializable(EXTRA_HOME_DATA);
            allData = (CategorysAllData) bundle
                    .getSerializable(EXTRA_ALL_CATEGORY_DATA);
            isPushNotification = bundle.getBoolean("isPushNotification", false);
            if (isPushNotification) {
                pushObject = (LetuPushObject) bundle.getSerializable("data");
            }
            // ---------------------从服务器获取记录最新电台频道数据---------------------
            // 从缓存中获取首页数据
            if (fmData == null) {
                fmData = (FmData) FileUtilsFactory.getFileUtilsInstance()
                        .readObjectFromFile(FmData.CACHE_PATH);
            }
            // 当前数据过期需要更新
            boolean needUpdate = true;
            if (fmData != null) {
                needUpdate = fmData.dataNeed2Update();
            }
            // 更新并且网络已经打开
            if (needUpdate) {
                if (WebUtil.isConnected(this)) {
                    getHomeDataFromServer();
                }
            }
            // 更新变量
            adData = fmData.getAdData();
            bannerData = fmData.getBannerData();
            smartCategory = fmData.getRecommendCategory();
            categorysListData = fmData.getCategorysListData();
        }

        // Without an all-category extra, the cached copy is used; categoryAllList stays unset when
        // neither exists.
        if (allData == null) {
            allData = (CategorysAllData) FileUtilsFactory.getFileUtilsInstance()
                    .readObjectFromFile(CategorysAllData.CACHE_PATH);
        }
        if (allData != null) {
            categoryAllList = allData.getList();
        }

        // Collects the group keys in the map's iteration order, then wraps each in a map under
        // "type"; for keys A and B, data_list becomes [{type=A}, {type=B}].
        List<String> temp = new ArrayList<String>();
        Iterator<Map.Entry<String, List<Category>>> iter = categoryAllList.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, List<Category>> entry = iter.next();
            String key = entry.getKey();
            temp.add(key);
        }
        data_list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < temp.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("type", temp.get(i));
            data_list.add(map);
        }

        if (categoryAllList != null) {
            iter = categoryAllList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, List<Category>> entry = iter.next();
                List<Category> val = entry.getValue();
                categorys.addAll(val);
            }
        }
        // Read last, after the home and category data, and not used elsewhere in this class.
        myFmList = (List<CacheData>) FileUtilsFactory
                .getFileUtilsInstance()
                .readObjectFromFile(Constant.MYFM_CACHE_PATH);
    }

    /**
     * 获取听友消息
     */
    private void getSocialMessage() {
        // The user is looked up only while the field is still null, so after a successful lookup
        // later resumes reuse it.
        if (user == null) {
            user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
        }
        // With no signed-in user, the new-message flag is cleared in the application so other
        // screens stop showing it.
        if (user == null) {
            hasNewMsg = false;
            MyRadioApplication.getInstance().setHasNewMsg(hasNewMsg);
        } else {
            SocialPostUtilsFactory.getSocialPostUtilsInstance(this).getMessage(
                    user.getMemberId(), user.getPlatform(), 1, new GetSocialPostListener() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onEnd() {
                        }

                        @Override
                        public void onFailure(String msg) {
                            showMsg(msg);
                        }

                        @Override
                        public void onGetMsgSuccess(List<SocialMsgObject> msgObjects) {
                            handleSocialMsg(msgObjects);
                        }
                    });
        }
    }

    /**
     * 从服务器获取听友消息后处理
     */
    private void handleSocialMsg(List<SocialMsgObject> msgObjects) {
        // A non-empty message list sets the flag and caches the messages to file; a null or empty
        // list clears the flag, and either way the result is published through the application.
        if (msgObjects != null && msgObjects.size() > 0) {
            hasNewMsg = true;
            FileUtilsFactory.getFileUtilsInstance().saveObject2File(msgObjects,
                    Constant.SOCIAL_MSG_CACHE_PATH);
        } else {
            hasNewMsg = false;
        }
        MyRadioApplication.getInstance().setHasNewMsg(hasNewMsg);
    }

    /**
     * Called from onCreate and after every refresh, it rebuilds each section from the current
     * fields, creating a new recommend adapter each time.
     */
    private void displayData() {
        // 广告数据
        if (adData != null && adData.getIndexList() != null) {
            slidesView.setData(adData.getIndexList());
            slidesView.setCategoryAllData(allData);
        } else {
            // Passing null tells the carousel there are no ads, so stale slides from a previous
            // load are not kept.
            slidesView.setData(null);
        }

        adapter = new HomeRecommendAdapter(FmHome.this, gridView, smartCategory,
                imageLoader, params, 3);
        gridView.setAdapter(adapter);
        adapter.setOnRecommendClickListener(this);

        // 显示底部广告条
        if (bannerData != null && !TextUtils.isEmpty(bannerData.getImgUrl())) {
            imageLoader.displayImage(bannerData.getImgUrl(), bannerAd,
                    MyRadioApplication.getInstance().getDisplayImageOptions());
            // The click handler reads bannerData when tapped, so after a refresh it follows the
            // newest banner; a banner without a target URL does nothing.
            bannerAd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(bannerData.getTargetUrl())) {
                        jump2Web(bannerData);
                    }
                }
            });
        } else {
            bannerAd.setVisibility(View.GONE);
        }

        // 每次显示首页，刷新一次分类颜色
        for (int i = 0; i < data_list.size(); i++) {
            MyRadioApplication.getInstance().getCategorysTypeColorMap()
                    .put(data_list.get(i).get("type").toString(), i
                            % MyRadioApplication.MAX_COLOR_NUM);
        }

        // The city name from the application drops a trailing 市 character, shortening such a name
        // by one character; other names are kept as they are.
        locationCity = MyRadioApplication.getInstance().getCity();
        if (locationCity != null && locationCity.endsWith("市")) {
            locationCity = locationCity.substring(0, locationCity.length() - 1);
        }
        initDynCategoryView();
    }

    /**
     * 动态的生成服务器端给定的栏目列表
     */
    private void initDynCategoryView() {
        // Clearing first keeps repeated calls from displayData from stacking duplicate panels.
        dynCategoryLayout.removeAllViews();
        for(int i = 0; i < categorysListData.getList().size(); i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            CategoryPanelView categoryPanelView = new CategoryPanelView(this);
            categoryPanelView.setLayoutParams(lp);
            dynCategoryLayout.addView(categoryPanelView);
            // Each list item is cast to Track2CategorysData, so the server list must hold only
            // that type; data is set after the panel is attached to its parent.
            categoryPanelView.setData((Track2CategorysData) categorysListData.getList().get(i), imageLoader, allData, params);
        }
    }

    private void ShowPlayBar() {
    }

    /**
     * 保存广告显示次数
     */
    private void saveAdDisplayCount() {
        // On every resume, each carousel ad gets one display count saved under its numeric id and
        // today's date; an id that is not a plain integer makes parseInt throw.
        if (adData != null && adData.getIndexList() != null
                && adData.getIndexList().size() > 0) {
            for (AdDomain ad : adData.getIndexList()) {
                AdDAOFactory.getAdDAOInstance(this).saveDisplayCount(
                        Integer.parseInt(ad.getId()), PublicFunction.getNowDate());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the push fields are updated here; the pushed action itself runs in the onResume
        // that follows a new intent.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            isPushNotification = bundle.getBoolean("isPushNotification", false);
            if (isPushNotification) {
                pushObject = (LetuPushObject) bundle.getSerializable("data");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // 获取听友信息
        getSocialMessage();
        // 保存广告显示次数
        saveAdDisplayCount();
        // The flag is cleared before posting so that a later resume cannot repeat the action; the
        // runnable waits 1000 ms and then opens a web page for type "link" or fetches the track's
        // category for type "audio".
        if (isPushNotification) {
            isPushNotification = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pushObject != null) {
                        if (pushObject.getType().equals("link")) {
                            Intent intent = new Intent(FmHome.this, WebLink.class);
                            intent.putExtra("link", pushObject.getUrl());
                            intent.putExtra("title", pushObject.getTitle());
                            startActivity(intent);
                        } else if (pushObject.getType().equals("audio")) {
                            fetchCategory(pushObject.getTrack().getCategoryId(), pushObject.getTrack().getId());
                        }
                    }
                }
            }, 1000);
        }
        // Registers this activity with the application on every resume, which finishAllTop in
        // onKeyDown relies on.
        MyRadioApplication.getInstance().addActivity(this);
    }

    // 根据categoryId 开启指定的虚拟Category
    private void fetchCategory(final int categoryId, final int trackId) {
        // Without a connection no request is sent and a no-network tip is shown.
        if (WebUtil.isConnected(this)) {
            String target = "?id=" + categoryId;
            MyRadioHttpClient.get("http://api.radio-service.example/radio/getById" + target, null,
                    new AsyncHttpResponseHandler() {
                        // Clearing the previous result here means that a failed request leaves
                        // pushTracks null, which onFinish reports as a network problem.
                        public void onStart() {
                            super.onStart();
                            // 清除上一次请求的结果
                            pushTracks = null;
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String response = new String(responseBody);

                            pushTracks = TrackFactory.getTrackList(response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        }

                        // onFinish decides what to do, whether or not the request succeeded: it
                        // finds the pushed track's index and opens the detail screen there.
                        public void onFinish() {
                            super.onFinish();

                            if (pushTracks != null) {
                                // The index is the count of tracks before the first matching id;
                                // for ids [5, 9, 12] and trackId 9 it is 1, and with no match it
                                // equals the list size, here 3.
                                int position = 0;
                                for (Track track : pushTracks) {
                                    if (track.getId() == trackId) {
                                        break;
                                    }
                                    position++;
                                }
                                // A category object is built on the fly from the fetched tracks,
                                // named after the first track's category.
                                Category category = new Category();
                                category.setName(pushTracks.get(0).getCategoryName());
                                category.setTrackList(pushTracks);

                                Intent intent = new Intent(FmHome.this,
                                        NewCategoryDetail.class);
                                intent.putExtra("category", category);
                                MyRadioApplication.getInstance().setViewPosition(position);
                                intent.putExtra("categorys", allData);
                                intent.putExtra("comfromCode", 9);
                                startActivity(intent);
                            } else {
                                PublicFunction.noNetworkTip(FmHome.this);
                            }
                        }
                    });
        } else {
            PublicFunction.noNetworkTip(FmHome.this);
        }
    }

    @Override
    protected void notifyPlayMarker(boolean isPlaying, boolean isDelay) {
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches inside the carousel's pager are kept from the gesture detector, so swiping
        // slides is not also read as a screen fling; every event still goes through normal
        // dispatch.
        boolean isTouch = touchScrollLayout(ev);
        if (isTouch) {
        } else {
            detector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public CategorysAllData getCategoryAllData() {
        return allData;
    }

    private boolean touchScrollLayout(MotionEvent ev) {
        // If the carousel has no pager yet, the rectangle stays empty and no point is inside it.
        Rect scrollBounds = new Rect();
        if (slidesView.getViewPager() != null) {
            slidesView.getViewPager().getGlobalVisibleRect(scrollBounds);
        }
        if (scrollBounds.contains((int) ev.getX(), (int) ev.getY())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown tells the detector that a gesture has started on this screen.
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
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // A leftward or rightward fling counts only when both thresholds are passed; for e1.x =
        // 800 and e2.x = 400 at 1500 px/s, 400 > 300 and 1500 > 1000, so it returns true, but
        // nothing else happens. The catch swallows any exception from the event pair and falls
        // through to false.
        try {
            if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                return true;
            } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private void startSocialMap() {
        // Opens the map screen with a left-to-right slide transition applied right after
        // startActivity.
        Intent intent = new Intent();
        intent.setClass(FmHome.this, SocialMap.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);// 动画切屏
    }

    @Override
    public void onClick(View v) {
        // Each button and its surrounding layout share one destination, so tapping either opens
        // the same screen.
        switch (v.getId()) {
            case R.id.backBt:
                finishActivity();
                break;
            case R.id.radioBt:
            case R.id.radioLayout:
                gotoActivity(RadioHome.class, false);
                break;
            case R.id.collectBt:
            case R.id.selectionLayout:
                gotoActivity(Collection.class, false);
                break;
            case R.id.myFmBt:
            case R.id.myFmLayout:
                gotoActivity(Main.class, false);
                break;
            case R.id.shakeBt:
            case R.id.shakeLayout:
                gotoActivity(ShakeRadioActivity.class, false);
                break;
            case R.id.moreView:
                // The category list screen is opened directly with startActivity, not through
                // gotoActivity like the other tabs.
                Intent intent = new Intent(FmHome.this,
                        ClassifiedCategorys.class);
                startActivity(intent);
                break;
            case R.id.searchView:
                nativeStartActivity(new Intent(FmHome.this, Search.class));
                break;
            case R.id.voiceBt:
                voiceBtClick();
                break;
            default:
                break;
        }
    }

    private void voiceBtClick() {
        // If audio is playing it is paused through the player service before the voice screen
        // opens, and the voice screen is told so through the "playing" extra.
        boolean isPlaying = false;
        if (MyRadioApplication.getInstance().isPlaying()) {
            isPlaying = true;
            Intent pauseIntent = new Intent(this, PlayerService.class);
            pauseIntent.setAction("pause");
            startService(pauseIntent);
        }
        Intent intent = new Intent(FmHome.this, Voice.class);
        intent.putExtra("from", CALL_VOICE);
        intent.putExtra("playing", isPlaying);
        this.startActivityForResult(intent, CALL_VOICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 3 from the voice screen resumes playback through the service's
        // "resume" action; any other code leaves paused audio paused.
        if (requestCode == CALL_VOICE) {
            if (resultCode == 3) {
                Intent intentplay = new Intent(FmHome.this, PlayerService.class);
                intentplay.setAction("resume");
                this.startService(intentplay);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Animation imageAlpha;
        // The KeyEvent constants match MotionEvent's: ACTION_DOWN 0, ACTION_UP 1, and
        // ACTION_MULTIPLE 2, which equals MotionEvent.ACTION_MOVE. An action carrying
        // pointer-index bits matches none of them. Returning false lets the touch go on to click
        // handling.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                imageAlpha = AnimationUtils.loadAnimation(this,
                        R.anim.image_alpha_down);
                view.startAnimation(imageAlpha);
                break;
            case KeyEvent.ACTION_UP:
                imageAlpha = AnimationUtils.loadAnimation(this,
                        R.anim.image_alpha_up);
                view.startAnimation(imageAlpha);
                break;
            case KeyEvent.ACTION_MULTIPLE:
                imageAlpha = AnimationUtils.loadAnimation(this,
                        R.anim.image_alpha_move);
                view.startAnimation(imageAlpha);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onRecommendClick(int position) {
        // The grid position indexes smartCategory, and the same position is used again when the
        // fetch finishes.
        fetchTargetTrack(smartCategory.get(position).getCategory()
                .getId(), smartCategory.get(position).getTrackId(), position);
    }

    /**
     * Works like fetchCategory, but it matches the track by comparing the string form of each
     * track id with trackId and passes the recommended category itself rather than one built from
     * the fetched tracks.
     */
    private void fetchTargetTrack(final int id, final String trackId, final int position) {
        if(WebUtil.isConnected(this)) {
            String target = "?id=" + id;
            MyRadioHttpClient.get("http://api.radio-service.example/radio/getById" + target, null,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // 清除上一次请求的结果
                            trackList = null;
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String response = new String(responseBody);

                            trackList = TrackFactory.getTrackList(response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();

                            if (trackList != null) {
                                // The fetched list is used only to find the start index; for ids
                                // [3, 8] and trackId "8", viewPos is 1. The category is read from
                                // smartCategory when the fetch finishes, so it reflects any
                                // refresh in between.
                                int viewPos = 0;
                                for (Track track : trackList) {
                                    if (String.valueOf(track.getId()).equals(trackId)) {
                                        break;
                                    }
                                    viewPos++;
                                }

                                Intent intent = new Intent(FmHome.this,
                                        NewCategoryDetail.class);
                                intent.putExtra("category", smartCategory.get(position).getCategory());
                                MyRadioApplication.getInstance().setViewPosition(viewPos);
                                intent.putExtra("categorys", allData);
                                intent.putExtra("comfromCode", 11);
                                startActivity(intent);
                            } else {
                                PublicFunction.noNetworkTip(FmHome.this);
                            }
                        }
                    });
        } else {
            PublicFunction.noNetworkTip(this);
        }
    }

    private void jump2Web(AdDomain adDomain) {
        // Ads that need login open the sign-in screen instead of the page; others open the web
        // view with the link, title and share thumbnail.
        if (adDomain.isNeedLogin()) {
            startActivity(new Intent(this, SignInActivity.class));
        } else {
            Intent intent = new Intent(this, WebLink.class);
            intent.putExtra("link", adDomain.getTargetUrl());
            intent.putExtra("title", adDomain.getTitle());
            intent.putExtra("cover", adDomain.getShareThumb());
            startActivity(intent);
        }
    }
}
