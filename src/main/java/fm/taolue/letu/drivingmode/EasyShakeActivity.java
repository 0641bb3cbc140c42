/*
 * Runs the shake-to-identify-radio screen, which either shows a live shake web page or listens for
 * accelerometer shakes. A VoiceMatchPresenter is created in onCreate and reports back through
 * setSpecialShakeData. When it reports a special shake object, the WebView loads that event's page
 * and shaking stays off. Otherwise the accelerometer listener is registered and each shake pauses
 * playback, plays a sound, wiggles and spins the center view, and asks the presenter to match.
 * Results return through setShakeResult and onShakeFinish. A JavaScript bridge lets the page open
 * the login and share popups; the share popup reads the share fields the page stored.
 */
package fm.taolue.letu.drivingmode;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.activity.ShakeResultActivity;
import fm.taolue.letu.factory.ShareUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.object.ShakeLiveObject;
import fm.taolue.letu.object.ShareMsg;
import fm.taolue.letu.service.PlayerService;
import fm.taolue.letu.user.LoginListener;
import fm.taolue.letu.user.LoginUtils;
import fm.taolue.letu.user.User;
import fm.taolue.letu.user.WeiboLogin;
import fm.taolue.letu.user.WeixinLogin;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.util.ShakeListenerUtils;
import fm.taolue.letu.voicematcher.IPresenter;
import fm.taolue.letu.voicematcher.IView;
import fm.taolue.letu.voicematcher.RecognizeRadio;
import fm.taolue.letu.voicematcher.VoiceMatchPresenter;
import fm.taolue.letu.widget.LoginPopupWindow;
import fm.taolue.letu.widget.ShakeTipsPopupWindow;
import fm.taolue.letu.widget.SharePopupWindow;

import java.util.HashMap;

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

/**
 * Serves as the presenter's view, the shake callback, the click handler for the back, tips and
 * history buttons, and the listener for both the share and login popups.
 */
public class EasyShakeActivity extends BaseActivity implements IView, ShakeListenerUtils.ShakeListener, View.OnClickListener, SharePopupWindow.ShareListener, LoginPopupWindow.LoginPopupWindowListener {

    private ImageView backround;
    private ObjectAnimator animator;// 识别时背景的旋转，回到空闲时结束
    private ImageView shakeAnima;
    private TextView shakeHisView;
    private ShakeLiveObject specialShakeData;
    private TextView showTip;
    private RelativeLayout centerLayout;
    private WebView webView;
    private TextView titleView;
    private ImageView backBt;
    /**
     * Set by checkLogined at creation and by a successful login; user is read by the share
     * builders and by passUserid2JS.
     */
    private boolean isLogined = false;
    private User user;

    /**
     * Keys 1, 2 and 3 map to the match, no-match and shake sounds; the values are SoundPool sample
     * ids returned by load.
     */
    private HashMap<Integer, Integer> spMap = new HashMap<Integer, Integer>();
    private SoundPool soundPool;
    private Vibrator vibrator;
    /**
     * Current music volume divided by its maximum, taken once in onCreate; for example 6 of 15
     * gives 0.4, used as left and right volume for every sound.
     */
    private float volumnRatio;
    private String originTip = "收听电台节目，摇一摇参加实时互动";

    private ImageButton tipsView;

    private ShakeTipsPopupWindow shakeTipsPopupWindow;
    private LinearLayout mainLayout;

    private SensorManager sensorManager;

    private ShakeListenerUtils shakeListenerUtils;

    private IPresenter presenter;

    private SharePopupWindow shareWin;
    private LoginPopupWindow loginPopupWindow;
    /**
     * shareUrl, shareLogo, shareTitle and shareContent are filled by the page's share call and
     * read when a share message is built.
     */
    private String shareUrl;
    private String shareLogo;
    private String shareTitle;
    private String shareContent;
    /**
     * True only from onCreate until the first onResume, so the first resume does not reset the
     * match view.
     */
    private boolean isActivityStart = false;
    /**
     * True only after the presenter reported no special shake; onResume registers the
     * accelerometer only in that case, while onPause always unregisters it.
     */
    private boolean shakeOpen = false;

    /**
     * Bound to the main thread; the bridge methods post their UI work here because WebView calls
     * them off the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.easy_shake_radio);
        ShareSDK.initSDK(this);
        initUI();

        // If the presenter reports back during onCreate, sensorManager is still null;
        // setSpecialShakeData guards for that, and onResume then registers the listener through
        // shakeOpen.
        presenter = new VoiceMatchPresenter(this);
        presenter.onCreate();

        isActivityStart = true;
        shakeListenerUtils = new ShakeListenerUtils(this, this);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Up to four sounds may play at once on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        // Each load returns its sample id right away, while the sound itself loads in the
        // background.
        spMap.put(1, soundPool.load(this, R.raw.shake_match, 1));
        spMap.put(2, soundPool.load(this, R.raw.shake_nomatch, 1));
        spMap.put(3, soundPool.load(this, R.raw.shake_sound_male, 1));
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumnRatio = audioCurrentVolumn / audioMaxVolumn;

        checkLogined();
    }


    @Override
    public void onWeiboLogin() {
        login(1);
    }

    @Override
    public void onWeixinLogin() {
        login(2);
    }

    /**
     * Type 1 means Weibo; any other value falls through to WeChat.
     */
    private void login(int loginType) {
        LoginUtils loginUtils = null;
        if (loginType == 1) {
            loginUtils = new WeiboLogin(this, loginListener);
        } else {
            loginUtils = new WeixinLogin(this, loginListener);
        }
        loginUtils.login();
    }

    private LoginListener loginListener = new LoginListener() {
        @Override
        public void onStart() {
            // The popup closes as soon as a login starts, which also triggers its dismiss listener
            // that calls setcanshake on the page.
            loginPopupWindow.dismiss();
            showLoading();
        }

        @Override
        public void onFinish() {
            closeLoading();
        }

        @Override
        public void onSuccess(User loginUser) {
            // The user and the token expiry are persisted before the in-memory fields change.
            // passUserid2JS needs user, which is set just above.
            UserUtilsFactory.getUserUtilsInstance(EasyShakeActivity.this).saveUser(loginUser);
            UserUtilsFactory.getUserUtilsInstance(EasyShakeActivity.this).setLoginStatus(true, loginUser.getExpires());
            showMsg("登录成功");
            isLogined = true;
            user = loginUser;
            loginPopupWindow.dismiss();
            passUserid2JS();
        }

        @Override
        public void onFailure(String msg) {
            showMsg(msg);
        }
    };


    private void initUI() {
        titleView = (TextView) findViewById(R.id.titleView);
        backBt = (ImageView) findViewById(R.id.backBt);
        shakeHisView = (TextView) findViewById(R.id.shakeHisView);
        centerLayout = (RelativeLayout) findViewById(R.id.centerLayout);
        webView = (WebView) findViewById(R.id.webView);
        // Needed both for the shake page and for the javascript: URLs this activity loads into it.
        webView.getSettings().setJavaScriptEnabled(true);
        tipsView = (ImageButton) findViewById(R.id.tipsView);
        shakeAnima = (ImageView) findViewById(R.id.shakeAnima);
        backround = (ImageView) findViewById(R.id.backround);
        showTip = (TextView) findViewById(R.id.showTip);
        centerLayout = (RelativeLayout) findViewById(R.id.centerLayout);
        mainLayout = (LinearLayout) findViewById(R.id.main);
        shareWin = new SharePopupWindow(this, this, true);

        // The layout must give shakeAnima an AnimationDrawable background, or this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) shakeAnima.getBackground();
        animationDrawable.start();

        backBt.setOnClickListener(this);
        tipsView.setOnClickListener(this);
        shakeHisView.setOnClickListener(this);
    }


    private void checkLogined() {
        isLogined = UserUtilsFactory.getUserUtilsInstance(this).isLogin();
        if (isLogined) {
            user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the accelerometer listener removed in onPause, but only in normal shake mode.
        if (shakeOpen) {
            sensorManager.registerListener(shakeListenerUtils, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
        // On a return from another screen, such as the result or history screen, the spinning
        // recognition view goes back to idle.
        if (!isActivityStart) {
            startMatchView(false);
        }
        isActivityStart = false;
        BackgroundUtil.getInstance().changeBg(mainLayout);
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(shakeListenerUtils);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Exposes the bridge to the page under the name "Letu", so scripts can call Letu.login()
        // and Letu.share(url, title, content, logo).
        webView.addJavascriptInterface(new JavaScriptInterface(), "Letu");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    public class JavaScriptInterface {

        JavaScriptInterface() {

        }

        @JavascriptInterface
        public void login() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The popup is built once and reused. Its dismiss listener calls the page's
                    // setcanshake('1') whenever it closes, whether after a login or a cancel.
                    if (loginPopupWindow == null) {
                        loginPopupWindow = new LoginPopupWindow(EasyShakeActivity.this, EasyShakeActivity.this);
                        loginPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                webView.loadUrl("javascript:setcanshake('1');");
                            }
                        });
                    }
                    loginPopupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
                }
            });
        }


        @JavascriptInterface
        public void share(final String url, final String title, final String content, final String logo) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The four values stay in fields because the share target is chosen later in
                    // the popup, and the message is built only then.
                    shareTitle = title;
                    shareContent = content;
                    shareUrl = url;
                    shareLogo = logo;
                    shareWin.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBt:
                finishActivity();
                break;
            case R.id.shakeHisView:
                // Stays empty when nobody is logged in, so the history link carries a blank
                // userid.
                String id = "";
                User user = UserUtilsFactory.getUserUtilsInstance(EasyShakeActivity.this).getUser();
                if(user != null) {
                    id = user.getMemberId();
                }
                // The history page is keyed by member id, device IMEI and a fixed car type of 1.
                String url = "http://h5.radio.example/h5radio/myshake?userid=" + id + "&deviceid=" + Device.getIMEI(this) + "&cartype=1";
                Log.d("url", url);
                Intent intent = new Intent(EasyShakeActivity.this.getContext(), ShakeHistoryActivity.class);
                intent.putExtra("link", url);
                startActivity(intent);
                break;
            case R.id.tipsView:
                if (shakeTipsPopupWindow == null) {
                    shakeTipsPopupWindow = new ShakeTipsPopupWindow(this, R.layout.shake_easy_tips_popupwindow);
                }
                shakeTipsPopupWindow.showAtLocation(centerLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }


    /**
     * With true, starts an endless one-second linear rotation of the background and shows the
     * recognizing text. With false, ends that rotation and restores the idle images and originTip.
     */
    private void startMatchView(boolean b) {
        if (b) {
            backround.setImageResource(R.drawable.turn_bg_hover);
            animator = ObjectAnimator.ofFloat(backround, "rotation", 0, 360);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
            shakeAnima.setBackgroundResource(R.drawable.shake_gift);
            showTip.setText("正在识别收听到的电台...");
        } else {
            // animator stays null until the first recognizing call, for example on a resume before
            // any shake.
            if (animator != null) {
                animator.end();
            }
            backround.setImageResource(R.drawable.turn_bg);
            shakeAnima.setBackgroundResource(R.drawable.shake_tip);
            showTip.setText(originTip);
        }
    }


    private void startAnimat() {
        // The pixel value is negated, so the keyframes 0, -distance, 0, distance, 0 move right
        // first; if dip2px gives 50, the layout goes to +50, back, to -50, and back.
        int distance = PublicFunction.dip2px(this, 25) * -1;
        ObjectAnimator centerAnimator = ObjectAnimator.ofFloat(centerLayout, "translationX", 0, -distance, 0, distance, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        // The whole wiggle lasts 500 ms after a 100 ms delay; only its end switches on the
        // spinning recognition view.
        animatorSet.setDuration(500);
        animatorSet.setStartDelay(100);
        animatorSet.play(centerAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                startMatchView(true);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        animatorSet.start();
    }


    @Override
    public void onShook() {
        Log.d("onShook", "aaaaaaa");
        // Records a shake event in the statistics service.
        StatService.onEvent(this, "shake", "1");
        if (!WebUtil.isConnected(this)) {
            showMsg("请检查网络连接后再试!");
        } else {
            if (MyRadioApplication.getInstance().isPlaying()) {
                // Sends the "pause" action to PlayerService so the player does not keep playing
                // while a match runs.
                Intent intent = new Intent(this, PlayerService.class);
                intent.setAction("pause");
                startService(intent);
            }
            // The arguments are sample id, left and right volume, priority 1, no loop and normal
            // rate.
            soundPool.play(spMap.get(3), volumnRatio, volumnRatio, 1, 0, 1);
            this.startAnimat();
            presenter.onShakePerform();
        }
    }

    /**
     * Swaps the idle center view for the WebView and loads the live shake page. The URL carries
     * the member id (empty when logged out), the event id as lotteryid, the IMEI as mac, the
     * platform and the app version name.
     */
    private void loadUrl() {
        centerLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        titleView.setText(specialShakeData.getName());
        String id = "";
        if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
            id = UserUtilsFactory.getUserUtilsInstance(this).getUser().getMemberId();
        }
        String url = "http://ad.radio.example/h5shake/shake?partnerid=1&userid=" + id + "&lotteryid="
                + specialShakeData.getId() + "&mac=" + Device.getIMEI(this) + "&from=Android&version="
                + PublicFunction.getVersionName(this);
        webView.loadUrl(url);
        webView.setFocusable(true);
    }

    private void showDefault() {
        centerLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setSpecialShakeData(ShakeLiveObject shakeData) {
        // A non-null event turns off shake mode so the page handles the interaction; null turns
        // shake mode on and shows the idle view.
        if (shakeData != null) {
            specialShakeData = shakeData;
            shakeOpen = false;
            loadUrl();
        } else {
            shakeOpen = true;
            if (sensorManager != null) {
                sensorManager.registerListener(shakeListenerUtils, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            }
            showDefault();
        }
    }

    @Override
    public void setShakeResult(RecognizeRadio recognizeRadio) {
        // Null means no station was recognized. The no-match sound plays and a fixed shake page
        // opens; otherwise the match sound plays and the result screen receives the station as the
        // "radio" extra.
        if (recognizeRadio == null) {
            soundPool.play(spMap.get(2), volumnRatio, volumnRatio, 1, 0, 1);
            Intent intent = new Intent(getContext(), ShakeHistoryActivity.class);
            intent.putExtra("link", "http://static.radio.example/shake/");
            intent.putExtra("title", "摇电台");
            startActivity(intent);
        } else {
            soundPool.play(spMap.get(1), volumnRatio, volumnRatio, 1, 0, 1);
            Intent intent = new Intent(getContext(), ShakeResultActivity.class);
            intent.putExtra("radio", recognizeRadio);
            startActivity(intent);
        }
    }


    @Override
    public void onShakeFinish() {
        Log.d("shaken", "xxxxxx");
        // Clears the shake status in ShakeListenerUtils once the presenter signals that the match
        // has finished.
        shakeListenerUtils.setShakeStatus(false);
    }

    @Override
    public void onShareToWeibo() {
        shareToWeibo();
    }

    @Override
    public void onShareToWechat() {
        shareToWechat();
    }

    @Override
    public void onShareToWechatMoments() {
        shareToWechatMoments();
    }

    private void shareToWeibo() {
        Handler handler = new Handler();
        // Runs 500 ms later. The message is built when the runnable fires, so it uses whatever
        // share fields are set at that moment.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ShareUtilsFactory.getShareUtilsInstance(EasyShakeActivity.this).shareToWeibo(buildWeiboShareMsg());
            }
        }, 500);
    }

    private void shareToWechat() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ShareUtilsFactory.getShareUtilsInstance(EasyShakeActivity.this).shareToWechat(buildWeixinShareMsg());
            }
        }, 500);
    }

    private void shareToWechatMoments() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ShareUtilsFactory.getShareUtilsInstance(EasyShakeActivity.this).shareToWechatMoments(buildWeixinShareMsg());
            }
        }, 500);
    }

    /**
     * A logged-in user's nickname and photo URL are appended with '&', so they join a query string
     * that shareUrl already holds; with no user the URL is used unchanged.
     */
    private ShareMsg buildWeiboShareMsg() {
        ShareMsg shareMsg = new ShareMsg();
        shareMsg.setTitle(shareTitle);
        shareMsg.setContent(shareContent);
        if (user != null) {
            shareMsg.setSiteUrl(shareUrl + "&nickname=" + user.getNickName() + "&headimg=" + user.getPhotoUrl());
        } else {
            shareMsg.setSiteUrl(shareUrl);
        }
        shareMsg.setImageUrl(shareLogo);
        return shareMsg;
    }


    /**
     * Holds the same fields as the Weibo message, only set in a different order, and is used for
     * both WeChat chat and Moments.
     */
    private ShareMsg buildWeixinShareMsg() {
        ShareMsg shareMsg = new ShareMsg();
        shareMsg.setContent(shareContent);
        if (user != null) {
            shareMsg.setSiteUrl(shareUrl + "&nickname=" + user.getNickName() + "&headimg=" + user.getPhotoUrl());
        } else {
            shareMsg.setSiteUrl(shareUrl);
        }
        shareMsg.setImageUrl(shareLogo);
        shareMsg.setTitle(shareTitle);
        return shareMsg;
    }

    private void passUserid2JS() {
        // Calls the page's makechoujiangurl with the member id in single quotes. user must be
        // non-null here, which the login success path ensures.
        String url = "javascript:makechoujiangurl('" + user.getMemberId() + "')" + ";";
        webView.loadUrl(url);
        webView.setFocusable(true);
        webView.requestFocus();
        Log.d("url", url);
    }

}
