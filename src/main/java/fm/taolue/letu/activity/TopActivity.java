/*
 * Base activity for the app's screens. It hides the title bar, makes the status bar translucent on
 * KitKat and later, slides new screens in from the right and finishing ones out to the right, and
 * implements the ActivityHelper toast, navigation and loading-overlay helpers. On every resume it
 * stores its player listener in the application-wide listener map under the concrete subclass's
 * simple name and then broadcasts "bind_listener". The loading overlay and floating play widget
 * are created on first use, added over the content with addContentView, and reused afterwards.
 */
package fm.taolue.letu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.media.PlayerEngineListener;
import fm.taolue.letu.object.PlayObject;
import fm.taolue.letu.stat.StatUtilsFactory;
import fm.taolue.letu.util.ActivityHelper;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.widget.LoadingView;
import fm.taolue.letu.widget.PlayWidget;

public class TopActivity extends Activity implements ActivityHelper {
    float downX;
    float downY;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private LoadingView loadingView;
    /* 悬浮按钮 */
    private PlayWidget playWidget;
    /**
     * Scaled touch slop for this device, read once in onCreate.
     */
    int mTouchSlop;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is added, so subclasses have to call
        // super.onCreate before setContentView, as TrackList does.
        setStatusBar();
        ViewConfiguration configuration = ViewConfiguration.get(this);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    private void setStatusBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep an opaque status
        // bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setFlags(bits, bits);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on create. Because the map key is the subclass's simple
        // name, resuming again replaces this class's earlier entry rather than adding a second
        // one.
        bindListener();
        StatUtilsFactory.getStatUtilsInstance(this).letuUpdate();
        if (playWidget != null) {}
    }

    // 供子类重写
    protected void notifyPlayMarker(boolean visibility, boolean playFlag) {
    }

    /**
     * Drives the floating widget's animation. The first argument is true on play and resume, and
     * false on pause, stop and stream error; the second is true only on stop and stream error.
     * Each callback does nothing to the widget until openPlayMarker has created it.
     */
    private PlayerEngineListener localEngineListener = new PlayerEngineListener() {

        @Override
        public void onTrackPlay(PlayObject currentTrack) {
            if (playWidget != null) {
                playWidget.controlAnima(true, false);
            }
        }

        @Override
        public void onTrackResumePlaying() {
            if (playWidget != null) {
                playWidget.controlAnima(true, false);
            }
        }

        @Override
        public void onTrackPause() {
            if (playWidget != null) {
                playWidget.controlAnima(false, false);
            }
        }

        @Override
        public void onTrackProgress(int currentTime, int bufferTime) {

        }

        @Override
        public void onTrackBuffering(int percent) {
            // Buffering percent is only stored in the application singleton; nothing is drawn
            // here.
            MyRadioApplication.getInstance().setBufferingProgress(percent);
        }

        @Override
        public void onTrackStreamError() {
            if (playWidget != null) {
                playWidget.controlAnima(false, true);
            }
            showMsg("发生错误");
        }

        @Override
        public void onPlayerStop() {
            if (playWidget != null) {
                playWidget.controlAnima(false, true);
            }
        }
    };

    private void bindListener() {
        MyRadioApplication.getInstance().getPlayerEngineListeners().put(this.getClass().getSimpleName(),
                localEngineListener);
        Intent intent = new Intent();
        intent.setAction("bind_listener");
        sendBroadcast(intent);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.base_slide_remain);
    }

    public void nativeStartActivity(Intent intent) {
        super.startActivity(intent);
        // Passing 0 for both animations turns the transition off for this start.
        overridePendingTransition(0, 0); // 禁用所有切换动画
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stats are sent only when the whole app has left the foreground, not when one of its own
        // screens covers this one.
        if (!MyRadioApplication.getInstance().isAppOnForeground()) {
            StatUtilsFactory.getStatUtilsInstance(this).adStat();
        }
    }

    public void finishActivity() {
        this.finish();
        // The pending transition set right after finish becomes this activity's exit animation.
        overridePendingTransition(R.anim.base_slide_remain, R.anim.out_to_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the initial back event finishes the activity; repeats
        // while the key is held are ignored, so finish runs once per press.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            this.finishActivity();
        }
        // Returns false for every key, including back, so this method never reports a key as
        // consumed.
        return false;
    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(TopActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void gotoActivity(Class<?> cls, boolean finish) {
        Intent intent = new Intent(TopActivity.this, cls);
        // Uses the overridden startActivity, so the slide-in applies. When finish is true it calls
        // plain finish, so finishActivity's exit animation is not used.
        startActivity(intent);
        if (finish) TopActivity.this.finish();
    }

    @SuppressLint("InflateParams")
    @Override
    public void showLoading() {
        // One LoadingView is shared by both showLoading overloads. It is added to the window only
        // the first time, and later calls only reset its tips and restart it.
        boolean addView = false;
        if (loadingView == null) {
            addView = true;
            loadingView = new LoadingView(this);
        }
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        if (addView) this.addContentView(loadingView, mLayoutParams);
        loadingView.setTips("加载中...");
        loadingView.startLoading();
    }

    @SuppressLint("InflateParams")
    @Override
    public void showLoading(String tips) {
        boolean addView = false;
        if (loadingView == null) {
            addView = true;
            loadingView = new LoadingView(this);
        }
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        if (addView) this.addContentView(loadingView, mLayoutParams);
        loadingView.setTips(tips);
        loadingView.startLoading();
    }

    @Override
    public void closeLoading() {
        // Stops the overlay but leaves it attached for reuse; does nothing if loading was never
        // shown.
        if (loadingView != null) loadingView.stopLoading();
    }
    
    /**
     * Calling this more than once has no further effect. The first call adds the widget at
     * wrap-content size, gives it the shared ImageLoader and calls detectPlay.
     */
    public void openPlayMarker(){
        if (playWidget == null) {
            playWidget = new PlayWidget(this);
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            this.addContentView(playWidget, mLayoutParams);
            playWidget.setImageLoader(imageLoader);
            playWidget.detectPlay();
        }
    }

    /**
     * 跳转Activity是否需要回传值
     *
     * @param cls
     * @param requestCode
     */
    @Override
    public void gotoActivity(Class<?> cls, int requestCode) {
        Intent intent = new Intent(TopActivity.this, cls);
        // requestCode is passed through unchanged, so the answer comes back in this activity's
        // onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    /**
     * 回传值的Activity的启动模式
     *
     * @param intent
     * @param requestCode
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_right, R.anim.base_slide_remain);
    }
}
