/*
 * Hosts a web page inside the app and bridges it to native features: navigation controls, sharing,
 * a shake-to-draw prize flow, sign-in and payment. onCreate builds the views, reads the launching
 * Intent's extras, then loads the link; the WebView and Chrome clients then drive the loading,
 * content and failure states, the progress bar and the title. Two JavaScript bridges let the page
 * ask for payment, sign-in or the shop screen. Payment runs in steps: fetch the order, request a
 * charge, launch PaymentActivity, then report success or failure back to the page in
 * onActivityResult. The fields link and currentLink are shared by the host check, the share
 * builders and the open-in-browser action.
 */
package fm.taolue.letu.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.PingppLog;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.factory.ShareUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.json.OrderInfoFactory;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.object.LuckDrawObject;
import fm.taolue.letu.object.ShakeLiveObject;
import fm.taolue.letu.object.ShareMsg;
import fm.taolue.letu.pay.OrderInfo;
import fm.taolue.letu.pay.OrderInfoData;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.ShakeListenerUtils;
import fm.taolue.letu.widget.FailureView;
import fm.taolue.letu.widget.LoadingView;
import fm.taolue.letu.widget.LuckyDrawPopupWindow;
import fm.taolue.letu.widget.SharePopupWindow;
import fm.taolue.letu.widget.WebViewMenuPopupWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

/**
 * 
 * WebLink. class descrpiton 内嵌网页显示界面
 * 
 */
public class WebLink extends TopActivity implements View.OnClickListener,
        WebViewMenuPopupWindow.WebViewMenuListener, View.OnKeyListener, SharePopupWindow.ShareListener,
        ShakeListenerUtils.ShakeListener, LuckyDrawPopupWindow.LuckDrawListener {

    /**
     * Keys for the launching Intent's extras; getBundleData reads the title, link, cover, content,
     * bottom-bar mode, shake flag, start-ad flag and native-title flag under these names.
     */
    public static final String EXTRA_PARAM = "extra_param";
    public static final String TITLE_KEY = "title";
    public static final String LINK_KEY = "link";
    public static final String COVER_KEY = "cover";
    public static final String CONTENT_KEY = "content";
    public static final String SHOW_BOTTOM = "show_bottom";
    public static final String ALLOW_SHAKE = "allow_shake";
    public static final String COMFROM_START_AD = "comfrom_start_ad";
    public static final String WEB_NATIVE_TITLE = "web_native_title";

    /**
     * Values for the SHOW_BOTTOM extra that getBundleData turns into hidden or disabled controls;
     * any other value leaves every control shown.
     */
    public static final int HIDE_BOTTOM = 1; // 隐藏底部

    public static final int HIDE_BOTTOM_AND_MENU = 2; // 隐藏底部和更多菜单

    public static final int HIDE_SHARE_BTN = 3; // 隐藏分享按钮

    /**
     * Request code for sign-in started from the page's login() bridge; onActivityResult matches it
     * to read the returned user and pass the token to the page.
     */
    public static final int LOGIN_REQUEST = 10;

    /**
     * Message codes handled by uiHandler; MSG_LOAD is sent from the charge request's success
     * callback before PaymentActivity opens.
     */
    private final int MSG_LOAD = 0;

    private final int MSG_FAIL = 1;

    /**
     * Stays -1 when there are no extras; with extras but no SHOW_BOTTOM key, getInt yields 0,
     * which also matches no mode, so nothing is hidden.
     */
    private int showType = -1;

    private boolean allowShake = false;
    
    /**
     * When true, onReceivedTitle replaces the header with the page's own title even if the caller
     * passed one.
     */
    private boolean isNativeWebTitle = false;

    /**
     * Set from the start-ad extra; makes gotoMain broadcast finish_start and open Home instead of
     * just going back or closing.
     */
    private boolean comfromStart;

    /**
     * Starts as the passed title and follows the page title whenever onReceivedTitle accepts one.
     */
    private String currentTitle;

    private String title;

    /**
     * The URL the screen was opened with; onOpenedHost compares every later page against its host.
     */
    private String link;

    /**
     * Follows in-page navigation through shouldOverrideUrlLoading, so the host check,
     * open-in-browser and the share fallback all see the page now shown rather than the first one.
     */
    private String currentLink;

    /**
     * Image URL for shares; each share builder falls back to a fixed logo image when this is
     * empty.
     */
    private String cover;

    private String content;

    private String shareTitle;

    private WebView webview;

    private ImageView backBt;

    private TextView titleView;

    /**
     * Thin bar whose width onProgressChanged sets to the loaded fraction of the screen width.
     */
    private LinearLayout progressView;

    private LoadingView loadingView;

    private FailureView failureView;

    private RelativeLayout bottomLayout;

    private ImageView menuBt;

    private ImageView goBackBt;

    private ImageView refreshBt;

    private ImageView closeBt;

    private ImageView shareBt;

    private ImageView goForwardBt;

    /**
     * Both popups are created on first use and kept, so later taps reuse the same window.
     */
    private WebViewMenuPopupWindow menuPopupWindow;

    private SharePopupWindow sharePopupWindow;

    /**
     * Filled after sign-in returns or when app_pay finds the user logged in; passUserid2JS reads
     * its token.
     */
    private User user;

    /**
     * Full width of the progress bar at 100 percent.
     */
    private int screenWidth;

    /**
     * Layout params of progressView, changed in place and set back on each progress update.
     */
    private ViewGroup.LayoutParams params;

    /**
     * Created once for the first draw result; later results reset it and swap in the new result.
     */
    private LuckyDrawPopupWindow luckyDrawPopupWindow;

    private SensorManager sensorManager;

    /**
     * Shake listener built by this activity; openShake and forbidShake register it with, or remove
     * it from, the accelerometer.
     */
    private ShakeListenerUtils shakeListenerUtils;

    // 抽奖活动实体
    private ShakeLiveObject shakeLiveObject;

    // 音效播放对象
    private SoundPool soundPool;

    // 音量大小
    private float volumnRatio;

    // 是否正在识别摇一摇
    private boolean recognizing = false;

    // 音效id集合
    private HashMap<Integer, Integer> spMap = new HashMap();

    /**
     * Channel strings accepted by app_pay; any other channel does nothing.
     */
    private static final String PAY_WX = "wx";

    private static final String PAY_ALI = "alipay";

    /**
     * Request code for PaymentActivity, kept apart from LOGIN_REQUEST (10) so onActivityResult can
     * tell the two results apart.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;

    /**
     * Order number from the last app_pay call, sent back to the page by passResult2JS when the
     * payment dialog is confirmed.
     */
    private String myOrderNum;

    /**
     * Makes onPageStarted call showLoading only for the first page this screen loads.
     */
    private boolean isFirst = true;

    private static final int TIME_OUT = 15000;

    /**
     * Set by timeOutRunnable; while true, onPageFinished leaves the failure view up. onPageStarted
     * clears it for each new load.
     */
    private boolean isTimeOut = false;

    /**
     * Main-thread handler; JavaScriptInterface posts its work here because WebView calls bridge
     * methods on a background thread.
     */
    private Handler handler = new Handler();

    /**
     * The order matters: initUI must find the views before getBundleData hides some of them, and
     * getData needs the currentLink that getBundleData sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        screenWidth = Device.getDisplayWidth(this);
        // 获得SensorManager对象
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        shakeListenerUtils = new ShakeListenerUtils(this, this);
        initUI();
        getBundleData();
        getData();
        PingppLog.DEBUG = false;
        // Exposes gotourl and login to page scripts as window.Letu; payment is exposed as
        // window.Android in initWebView.
        webview.addJavascriptInterface(new JavaScriptInterface(), "Letu");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    /**
     * Runs script in the page that pauses every video and audio element that has a play method, so
     * media does not keep playing while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        // 停止播放
        webview.loadUrl("javascript:var video = document.getElementsByTagName('video');"
                + "var audio = document.getElementsByTagName('audio');" + "for (var i = 0; i < video.length; i++) {"
                + "if (video[i].play) " + "video[i].pause();" + "}" + "for (var i = 0; i < audio.length; i++) {"
                + "if (audio[i].play) " + "audio[i].pause();" + "}");
        Log.d("xxx", "onpause");
    }

    /**
     * Releases the WebView's resources; it must not be used after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("xxx", "onDestroy");
        webview.destroy();
    }

    /**
     * Created on the main thread while the activity is constructed, so messages sent from network
     * callbacks run on the UI thread.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD:
                    showLoading();
                    break;
                case MSG_FAIL:
                    showFailure();
                    break;
            }
        }

    };

    // 传用户token给js
    private void passUserid2JS() {
        if (!onOpenedHost()) {
            return;
        }
        String param = "javascript:appcallback('" + user.getToken() + "');";
        webview.loadUrl(param);
        webview.setFocusable(true);
        webview.requestFocus();
        Log.d("url", param);
    }

    /** Whether the page shown is on the host the screen was opened with. */
    private boolean onOpenedHost() {
        return currentLink != null && link != null
                && TextUtils.equals(Uri.parse(currentLink).getHost(), Uri.parse(link).getHost());
    }

    /**
     * Checks run in a fixed order. The start-ad flag wins, then an explicit close, then WebView
     * history. For example, back pressed with two pages of history goes back one page, while the
     * close button always finishes.
     */
    private void gotoMain(boolean isClose) {
        if (comfromStart) {
            Intent broadIntent = new Intent();
            broadIntent.setAction("finish_start");
            sendBroadcast(broadIntent); // 发送广播
            // 启动主页activity
            Intent intent = new Intent(WebLink.this, Home.class);
            startActivity(intent);
            finishActivity();
        } else if (isClose) {
            // 关闭页面
            finishActivity();
        } else if (webview.canGoBack()) {
            webview.goBack(); // goBack()表示返回WebView的上一页面
        } else {
            finishActivity();
        }
    }

    private void initData() {
    }

    /**
     * 获取从上一个页面传递过来的数据
     */
    private void getBundleData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString(TITLE_KEY);
            link = bundle.getString(LINK_KEY);
            cover = bundle.getString(COVER_KEY);
            content = bundle.getString(CONTENT_KEY);
            showType = bundle.getInt(SHOW_BOTTOM);
            currentLink = link;
            currentTitle = shareTitle = title;
            comfromStart = bundle.getBoolean(COMFROM_START_AD);
            if (showType == HIDE_BOTTOM) {
                bottomLayout.setVisibility(View.GONE);
            } else if (showType == HIDE_BOTTOM_AND_MENU) {
                bottomLayout.setVisibility(View.GONE);
                menuBt.setVisibility(View.GONE);
                shareBt.setVisibility(View.GONE);
            } else if (showType == HIDE_SHARE_BTN) {
                menuBt.setVisibility(View.GONE);
                shareBt.setImageResource(R.drawable.e_button_share_disable);
                shareBt.setEnabled(false);
                shareBt.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            allowShake = bundle.getBoolean(ALLOW_SHAKE);
            isNativeWebTitle = bundle.getBoolean(WEB_NATIVE_TITLE);
        }
    }

    /**
     * 加载网页
     */
    private void getData() {
        if (WebUtil.isConnected(this) && !TextUtils.isEmpty(currentLink)) {
            webview.loadUrl(currentLink);
        } else {
            showFailure();
        }
    }

    // 验证摇奖活动的time是否有效
    private boolean checkActivityVaild() {
        boolean valid = false;
        SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = dateformat1.parse(shakeLiveObject.getStartTime());
            Date d2 = dateformat1.parse(shakeLiveObject.getEndTime());
            Date d3 = new Date();
            if (!(d3.before(d1) || d2.before(d3))) {
                valid = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return valid;
    }

    /**
     * Loads three effects into a pool of up to four streams; spMap maps keys 1 to 3 to the pool's
     * sound ids, and onShook plays key 3. volumnRatio is current over maximum music volume, e.g. 6
     * of 15 gives 0.4.
     */
    private void initShakeUtil() {
        // 初始化音效方法
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        spMap.put(1, soundPool.load(this, R.raw.shake_match, 1));
        spMap.put(2, soundPool.load(this, R.raw.shake_nomatch, 1));
        spMap.put(3, soundPool.load(this, R.raw.shake_sound_male, 1));
        // 按当前音量与最大音量的比例播放
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumnRatio = audioCurrentVolumn / audioMaxVolumn;
    }

    /**
     * 初始化界面控件
     */
    private void initUI() {
        backBt = (ImageView) findViewById(R.id.backBt);
        menuBt = (ImageView) findViewById(R.id.menuBt);
        goBackBt = (ImageView) findViewById(R.id.goBackBt);
        goForwardBt = (ImageView) findViewById(R.id.goForwardBt);
        refreshBt = (ImageView) findViewById(R.id.refreshBt);
        shareBt = (ImageView) findViewById(R.id.shareBt);
        titleView = (TextView) findViewById(R.id.titleView);
        progressView = (LinearLayout) findViewById(R.id.progressView);
        webview = (WebView) findViewById(R.id.webview);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
        loadingView = (LoadingView) findViewById(R.id.loading);
        failureView = (FailureView) findViewById(R.id.failure);
        closeBt = (ImageView) findViewById(R.id.closeBt);
        params = progressView.getLayoutParams();

        backBt.setOnClickListener(this);
        menuBt.setOnClickListener(this);
        goBackBt.setOnClickListener(this);
        goForwardBt.setOnClickListener(this);
        refreshBt.setOnClickListener(this);
        shareBt.setOnClickListener(this);
        failureView.setOnClickListener(this);
        closeBt.setOnClickListener(this);

        initWebView();
    }

    /**
     * App cache and web databases go to private app dirs, and the geolocation database shares the
     * database dir. The app cache is capped at 10 MB, which onReachedMaxAppCacheSize may later
     * raise.
     */
    private void initWebView() {
        webview.setWebChromeClient(new MyWebChromeClient());
        webview.setWebViewClient(new myWebViewClient());
        webview.getSettings().setUseWideViewPort(true); // 页面自适应手机屏幕
        webview.getSettings().setJavaScriptEnabled(true); // 支持JavaScript

        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAppCacheEnabled(true);
        String appCacheDir = this.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webview.getSettings().setAppCachePath(appCacheDir);

        webview.getSettings();
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.getSettings().setAppCacheMaxSize(10 * 1024 * 1024);
        webview.getSettings().setAllowFileAccess(true);// 允许访问文件
        webview.getSettings().setDatabaseEnabled(true);
        String databaseDir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webview.getSettings().setDatabasePath(databaseDir);

        webview.getSettings().setGeolocationEnabled(true);
        webview.getSettings().setGeolocationDatabasePath(databaseDir);

        webview.getSettings().setPluginState(WebSettings.PluginState.ON);

        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染优先级

        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置监听
        webview.setOnKeyListener(this);

        // 设置WebView的DownloadListener
        webview.setDownloadListener(new MyWebViewDownLoadListener());
        // Exposes app_pay to page scripts as window.Android.
        webview.addJavascriptInterface(new MyJavascriptInterface(), "Android");
    }

    /**
     * 显示菜单
     */
    private void displayMenu() {
        if (menuPopupWindow == null) {
            menuPopupWindow = new WebViewMenuPopupWindow(this, this);
        }
        menuPopupWindow.showAtLocation((View) findViewById(R.id.parentLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                0, 0);
    }

    /**
     * 显示分享
     */
    private void displayShare() {
        if (sharePopupWindow == null) {
            sharePopupWindow = new SharePopupWindow(this, this, true);
        }
        sharePopupWindow.showAtLocation((View) findViewById(R.id.parentLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBt:
                // 跳转到主界面
                gotoMain(false);
                break;

            case R.id.refreshBt:
                // 刷新界面
                if (!WebUtil.isConnected(this)) {
                    showMsg("没有可用的网络连接");
                } else {
                    getData();
                }
                break;

            case R.id.failure:
                // 刷新界面
                if (!WebUtil.isConnected(this)) {
                    showMsg("没有可用的网络连接");
                } else {
                    showLoading();
                    getData();
                }
                break;

            case R.id.closeBt:
                gotoMain(true);
                break;

            case R.id.shareBt:
                displayShare();
                break;

            case R.id.menuBt:
                displayMenu();
                break;

            case R.id.goBackBt:
                if (webview.canGoBack()) {
                    webview.goBack();
                }
                break;

            case R.id.goForwardBt:
                if (webview.canGoForward()) {
                    webview.goForward();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void openInBrowser() {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(currentLink));
        startActivity(intent);
        menuPopupWindow.dismiss();
    }

    @Override
    public void copyLink() {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(getShareLink());
        menuPopupWindow.dismiss();
    }

    /**
     * Removes the shake listener from the sensor; openShake must register it again before shakes
     * are seen.
     */
    private void forbidShake() {
        sensorManager.unregisterListener(shakeListenerUtils);
    }

    private void openShake() {
        // 加速度感应
        sensorManager.registerListener(shakeListenerUtils, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onShook() {
        StatService.onEvent(this, "shake", "2");
        // 播放声音
        soundPool.play(spMap.get(3), volumnRatio, volumnRatio, 1, 0, 1);
        // 延时1s，避免两次摇动距离太短
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                startShake();
            }
        }, 1000);
    }

    // 开始识别摇一摇
    private void startShake() {
        // 检查网络
        if (!WebUtil.isConnected(this)) {
            showMsg("当前没有网络连接，请检查后再试");
        } else {
            recognizing = true;
        }
    }

    /**
     * Codes 0 and 3 open the result popup; 1, 2, 4 and 5 show a text message; any other code is
     * ignored.
     */
    private void checkResult(LuckDrawObject drawResult) {
        switch (drawResult.getResultCode()) {
            case 0:
                // 抽奖成功
                showDrawResultPopWindow(drawResult);
                break;
            case 3:
                // 奖品已被领完
                showDrawResultPopWindow(drawResult);
                break;
            case 1:
                showMsg("没有找到抽奖活动");
                break;
            case 2:
                showMsg("抽奖活动未开始");
                break;
            case 4:
                showMsg("您的抽奖次数已经没有了，留个机会给大家吧");
                break;
            case 5:
                showMsg("没有找到相关的用户");
                break;
            default:
                break;
        }
    }

    /**
     * Stops the shake listener first so a shake while the popup is up cannot start another draw.
     */
    private void showDrawResultPopWindow(LuckDrawObject drawResult) {
        // 停止摇一摇
        forbidShake();
        if (luckyDrawPopupWindow == null) {
            luckyDrawPopupWindow = new LuckyDrawPopupWindow(this, drawResult, this);
        } else {
            luckyDrawPopupWindow.reset();
            luckyDrawPopupWindow.setLuckDrawObject(drawResult);
        }
        luckyDrawPopupWindow.showAtLocation((View) findViewById(R.id.parentLayout), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onAcceptPrize() {
        openShake();
        luckyDrawPopupWindow.dismiss();
        // 跳转到领奖页面
        Intent intent = new Intent(this, UserCenter.class);
        startActivity(intent);
    }

    @Override
    public void onOnceMoreShare() {
        // 继续摇一摇
        openShake();
        luckyDrawPopupWindow.dismiss();
    }

    @Override
    public void onReturnList() {
        luckyDrawPopupWindow.dismiss();
        this.finish();
    }

    private ShareMsg buildWeiboShareMsg() {
        ShareMsg shareMsg = new ShareMsg();
        String shareText = getShareTitle() + " " + getShareLink();
        shareMsg.setContent(shareText);
        if (!TextUtils.isEmpty(cover)) {
            shareMsg.setImageUrl(cover);
        } else {
            shareMsg.setImageUrl("http://radio.example/images/startlogo2.png");
        }
        return shareMsg;
    }

    private ShareMsg buildWeixinShareMsg() {
        ShareMsg shareMsg = new ShareMsg();
        shareMsg.setTitle(getShareTitle());
        shareMsg.setContent(getShareTitle());
        shareMsg.setSiteUrl(getShareLink());
        if (!TextUtils.isEmpty(cover)) {
            shareMsg.setImageUrl(cover);
        } else {
            shareMsg.setImageUrl("http://radio.example/images/startlogo2.png");
        }
        return shareMsg;
    }

    /**
     * Moments posts use the app name as content and the page title as title.
     */
    private ShareMsg buildWechatMomentsShareMsg() {
        ShareMsg shareMsg = new ShareMsg();
        shareMsg.setContent(this.getString(R.string.app_name));
        shareMsg.setTitle(getShareTitle());
        shareMsg.setSiteUrl(getShareLink());
        if (!TextUtils.isEmpty(cover)) {
            shareMsg.setImageUrl(cover);
        } else {
            shareMsg.setImageUrl("http://radio.example/images/startlogo2.png");
        }
        return shareMsg;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // 是否触发按键为back键
            if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
                // 设置直播内展示网页可以返回
                webview.goBack();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onShareToWeibo() {
        ShareUtilsFactory.getShareUtilsInstance(this).shareToWeibo(buildWeiboShareMsg());
        sharePopupWindow.dismiss();
    }

    @Override
    public void onShareToWechat() {
        ShareUtilsFactory.getShareUtilsInstance(this).shareToWechat(buildWeixinShareMsg());
        sharePopupWindow.dismiss();
    }

    @Override
    public void onShareToWechatMoments() {
        ShareUtilsFactory.getShareUtilsInstance(this).shareToWechatMoments(buildWechatMomentsShareMsg());
        sharePopupWindow.dismiss();
    }

    /**
     * Downloads are not handled here; the URL is passed to any app that can view it.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private class myWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlToShow) {
            if (urlToShow.startsWith("tel:")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlToShow)));
                } catch (ActivityNotFoundException e) {
                    Log.e("WebLink_tel", urlToShow);
                }
            } else {
                currentLink = urlToShow;
                view.loadUrl(urlToShow);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!isTimeOut) {
                uiHandler.removeCallbacks(timeOutRunnable);
                showContent();
                if (webview.canGoBack()) {
                    closeBt.setVisibility(View.VISIBLE);
                } else {
                    closeBt.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e("WebLink_onPageStarted", url);
            if (isFirst) {
                isFirst = false;
                showLoading();
            }
            isTimeOut = false;
            uiHandler.removeCallbacks(timeOutRunnable);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e("WebLink_onReceivedError", description);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

    };

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int progress) {
            progressView.setVisibility(View.VISIBLE); // 滚动条图片
            params.width = screenWidth * progress / 100;
            progressView.setLayoutParams(params);
            if (progress == 100) {
                progressView.setVisibility(View.GONE);
                if (!webview.canGoBack()) {
                    goBackBt.setImageResource(R.drawable.e_button_retreat_hover);
                    goBackBt.setClickable(false);
                } else {
                    goBackBt.setImageResource(R.drawable.e_button_retreat);
                    goBackBt.setClickable(true);
                }
                if (!webview.canGoForward()) {
                    goForwardBt.setImageResource(R.drawable.e_button_advance_hover);
                    goForwardBt.setClickable(false);
                } else {
                    goForwardBt.setImageResource(R.drawable.e_button_advance);
                    goForwardBt.setClickable(true);
                }
            }
            // Passes progress scaled by 100, e.g. 45 becomes 4500.
            getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, progress * 100);
            // Past 70 percent the load counts as under way, so a pending timeout task is dropped.
            if (progress > 70) {
                uiHandler.removeCallbacks(timeOutRunnable);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String webpageTitle) {
            super.onReceivedTitle(view, webpageTitle);
            if (TextUtils.isEmpty(title) || isNativeWebTitle) {
                titleView.setText(webpageTitle);
                currentTitle = webpageTitle;
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants location to the origin without keeping the grant, so the origin is asked
            // again later.
            callback.invoke(origin, true, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each request gets twice the estimated size, e.g. 5 MB estimated grants 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2); // 增大2倍
        }

        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
                WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(spaceNeeded * 2); // 增大2倍
        }
    }

    /**
     * Methods here are called by page script on a WebView background thread, not on the UI thread.
     */
    public class MyJavascriptInterface {
        // 支付
        @JavascriptInterface
        public void app_pay(final String channel, final String ordernum) {
            // Only a page on the host the screen was opened with may start a payment.
            if (!onOpenedHost()) {
                return;
            }
            myOrderNum = ordernum;
            if (!WebUtil.isConnected(WebLink.this)) {
                showMsg("没有可用的网络连接");
            } else {
                if (UserUtilsFactory.getUserUtilsInstance(WebLink.this).isLogin()) {
                    user = UserUtilsFactory.getUserUtilsInstance(WebLink.this).getUser();
                    switch (channel) {
                        case PAY_ALI:
                        case PAY_WX:
                            String url = "http://api.radio.example/orderapi/getorder?token=" + user.getToken()
                                    + "&orderNum=" + ordernum;
                            MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    OrderInfo orderInfo = OrderInfoFactory.getOrderInfo(new String(responseBody));
                                    if (orderInfo.getErrcode() == 0) {
                                        // 获取到订单信息，调用支付
                                        pay(channel, orderInfo.getData());
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(WebLink.this);
                                        builder.setMessage(orderInfo.getErrmsg());
                                        builder.setTitle("提示");
                                        builder.setPositiveButton("确定", null);
                                        builder.create().show();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                        Throwable error) {
                                }
                            });
                            break;
                        default:
                            break;
                    }
                } else {
                    startActivity(new Intent(WebLink.this, SignInActivity.class));
                }
            }
        }
    }

    /**
     * 支付
     * 
     * @param channel
     * @param infoData
     */
    public void pay(String channel, OrderInfoData infoData) {
        if (!WebUtil.isConnected(this)) {
            showMsg("没有可用的网络连接");
        } else {
            RequestParams params = new RequestParams();
            params.put("channel", channel);
            params.put("letuorderid", infoData.getFdOrderNum());
            params.put("subject", infoData.getFdOrderTitle());
            params.put("intro", infoData.getFdOrderRemark());
            params.put("mod", infoData.getFdPayMod());
            MyRadioHttpClient.post(Constant.PAY_CHARGE, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    uiHandler.sendEmptyMessage(MSG_LOAD);
                    // 调用支付方法
                    Intent intent = new Intent(WebLink.this, PaymentActivity.class);
                    intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", responseString);
                    startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
            user = (User) data.getExtras().get("user");
            passUserid2JS();
        }
        /**
         * 处理返回值 "success" - payment succeed "fail" - payment failed "cancel" -
         * user canceld "invalid" - payment plugin not installed
         */
        if (requestCode == REQUEST_CODE_PAYMENT) {
            // 重新显示界面
            showContent();
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                String msg = "";
                switch (result) {
                    case "success":
                        msg = "支付成功！";
                        break;
                    case "fail":
                        msg = "支付失败";
                        break;
                    case "cancel":
                        msg = "";
                        break;
                    case "invalid":
                        msg = "未安装相关支付客户端";
                        break;
                }
                if (!TextUtils.isEmpty(msg)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(msg);
                    builder.setTitle("提示");
                    builder.setCancelable(false);
                    // 当支付成功和失败时，通知H5更新状态重新请求数据
                    // 当点击确定时，调用H5的相应方法
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (result.equals("success") || result.equals("fail")) {
                                passResult2JS(myOrderNum);
                            }
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
            }
        }
    }

    @Override
    public void showLoading() {
        failureView.setVisibility(View.GONE);
        webview.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both the loading and failure views and shows the WebView.
     */
    private void showContent() {
        loadingView.setVisibility(View.GONE);
        loadingView.stopLoading();
        failureView.setVisibility(View.GONE);
        webview.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides the progress bar and the WebView, so only the failure view is left, and tapping
     * it reloads through onClick.
     */
    private void showFailure() {
        progressView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadingView.stopLoading();
        failureView.setVisibility(View.VISIBLE);
        webview.setVisibility(View.GONE);
    }

    // 支付成功/失败通知js
    private void passResult2JS(String orderNum) {
        String param = "javascript:paysuccess('" + orderNum + "');";
        webview.loadUrl(param);
        webview.setFocusable(true);
        webview.requestFocus();
        Log.d("url", param);
    }

    public class JavaScriptInterface {
        JavaScriptInterface() {
        }

        @JavascriptInterface
        public void gotourl(String url) {
            handler.post(new Runnable() {
                public void run() {
                    Intent intent = new Intent(WebLink.this, Shopping.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finishActivity();
                }
            });
        }

        @JavascriptInterface
        public void login() {
            handler.post(new Runnable() {
                public void run() {
                    startActivityForResult(new Intent(WebLink.this, SignInActivity.class), LOGIN_REQUEST);
                }
            });
        }
    }

    /**
     * Stops the load and shows the failure view; setting isTimeOut first keeps a later
     * onPageFinished from replacing that view.
     */
    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            isTimeOut = true;
            webview.stopLoading();
            showFailure();
        }
    };

    /**
     * Falls back to currentLink, or an empty string, when the WebView has no URL. The token is
     * removed by cutting at the first "&token" or "?token", e.g. "p?a=1&token=x" becomes "p?a=1"
     * and "p?token=x&a=1" becomes "p". The "?" must be escaped because split takes a regex.
     */
    private String getShareLink() {
        String shareLink = webview.getUrl();
        if (shareLink == null) {
            shareLink = currentLink == null ? "" : currentLink;
        }
        if (shareLink.contains("&token")) {
            shareLink = shareLink.split("&token")[0];
        } else if (shareLink.contains("?token")) {
            shareLink = shareLink.split("\\?token")[0];
        }
        return shareLink;
    }

    /**
     * Reads the title the WebView reports now, not the passed title or the header text.
     */
    private String getShareTitle() {
        return webview.getTitle();
    }
}
