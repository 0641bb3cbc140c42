/*
 * Base screen for the app's activities. It hides the title bar, makes the status bar translucent
 * on API 19 and later, wraps the window in a drag-back layout and plays slide animations when
 * screens open or close. On every resume it registers its player listener with the application and
 * broadcasts bind_listener, so player events can drive the optional play widget. The loading
 * overlay and play widget are built on first use and laid over the content with addContentView.
 */
package fm.taolue.letu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import fm.taolue.letu.widget.DragBackLayout;
import fm.taolue.letu.widget.LoadingView;
import fm.taolue.letu.widget.PlayWidget;

public class BaseActivity extends Activity implements ActivityHelper{
	
	protected DragBackLayout dragBacklayout;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private PlayWidget playWidget;
	private LoadingView loadingView;
	
	/**
	 * Forwards player engine events to the play widget. Every callback checks for null because the
	 * widget exists only after openPlayMarker has run. Play and resume pass true as the first
	 * flag, while pause and stop pass false. Stop and stream error also pass true as the second
	 * flag.
	 */
	private PlayerEngineListener localEngineListener = new PlayerEngineListener() {

		@Override
		public void onTrackResumePlaying() {
			if (playWidget != null) {
				playWidget.controlAnima(true, false);
			}
		}

		@Override
		public void onTrackPlay(PlayObject track) {
			if (playWidget != null) {
				playWidget.controlAnima(true, false);
			}
		}

		@Override
		public void onTrackProgress(int currentSeconds, int trackDuration) {

		}

		@Override
		public void onTrackBuffering(int progress) {
			// Progress is stored on the application object, not on the widget, so it is recorded
			// even when this screen has no widget.
			MyRadioApplication.getInstance().setBufferingProgress(
					progress);
		}

		@Override
		public void onPlayerStop() {
			if (playWidget != null) {
				playWidget.controlAnima(false, true);
			}
		}

		@Override
		public void onTrackPause() {
			if (playWidget != null) {
				playWidget.controlAnima(false, false);
			}
		}

		@Override
		public void onTrackStreamError() {
			if (playWidget != null) {
				playWidget.controlAnima(false, true);
			}
			showMsg("发生错误");
		}
	};

	private void bindListener(){
		// The key is the concrete subclass's simple name, not this base class, so each screen type
		// gets its own entry.
		MyRadioApplication.getInstance().getPlayerEngineListeners()
				.put(getClass().getSimpleName(), localEngineListener);
		Intent intent = new Intent();
		intent.setAction("bind_listener");
		sendBroadcast(intent);
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStatusBar calls requestFeature, which Android accepts only before content is set, so
		// it must run ahead of the subclass's setContentView.
		setStatusBar();
		// The layout is inflated with no parent, which is why InflateParams is suppressed.
		dragBacklayout = (DragBackLayout) LayoutInflater.from(this).inflate(
				R.layout.dragback, null);
		dragBacklayout.attachToActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		bindListener();
		StatUtilsFactory.getStatUtilsInstance(this).letuUpdate();
		
		if (playWidget != null) {
		}
	}
	
	private void setStatusBar(){
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		//透明状态栏
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();   
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every ordinary start passes through here, including gotoActivity, so each one gets the
		// in_from_right and base_slide_remain animations.
		overridePendingTransition(R.anim.in_from_right,
				R.anim.base_slide_remain);
	}

	public void nativeStartActivity(Intent intent) {
		super.startActivity(intent);
		// Passing 0 for both animations switches the transition off.
		overridePendingTransition(0, 0);
	}

	public void nativestartActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (!MyRadioApplication.getInstance().isAppOnForeground()) {
			StatUtilsFactory.getStatUtilsInstance(this).adStat();
		}
	}
		
	public void finishActivity(){
		finish();
		overridePendingTransition(R.anim.base_slide_remain,
				R.anim.out_to_right);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press acts. Holding the key sends events with a nonzero repeat count, and
		// these are ignored. False is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 判断触发键码
			finishActivity();
		}
		return false;
	}

	@Override
	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void gotoActivity(Class<?> activityClass, boolean finishFlag) {
		Intent intent = new Intent(this,activityClass);
		startActivity(intent);
		if (finishFlag) {
			// Plain finish() is used here, so the exit animations of finishActivity are not
			// applied.
			finish();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public void showLoading() {
		// The overlay is created and added full-screen only on the first call. Later calls make
		// the same view visible again, so repeated calls never stack overlays.
		boolean addViewFlag = false;
		if (loadingView == null) {
			addViewFlag = true;
			loadingView = new LoadingView(this);
		}else {
			loadingView.setVisibility(View.VISIBLE);
		}
		LinearLayout.LayoutParams mLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
		if (addViewFlag) {
			addContentView(loadingView,mLayoutParams);
		}
		loadingView.setTips("加载中...");
		loadingView.startLoading();
	}
	
	@Override
	public void showLoading(String tips) {
		boolean addViewFlag = false;
		if (loadingView == null) {
			addViewFlag = true;
			loadingView = new LoadingView(this);
		}else {
			loadingView.setVisibility(View.VISIBLE);
		}
		LinearLayout.LayoutParams mLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
		if (addViewFlag) {
			addContentView(loadingView,mLayoutParams);
		}
		loadingView.setTips(tips);
		loadingView.startLoading();
	}

	@Override
	public void closeLoading() {
		// Does nothing if showLoading was never called.
		if (loadingView != null) {
			loadingView.stopLoading();
			loadingView.setVisibility(View.GONE);
		}
	}
	
	public void openPlayMarker() {
		// Only the first call builds the widget, attaches it and runs detectPlay.
		if (playWidget == null) {
			playWidget = new PlayWidget(this);
			RelativeLayout.LayoutParams mLayoutParams=new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			addContentView(playWidget, mLayoutParams);
			playWidget.setImageLoader(imageLoader);
			playWidget.detectPlay();
		}
	}

	@Override
	public void gotoActivity(Class<?> activityClass, int requestCode) {
		Intent intent = new Intent(this,activityClass);
		// Routes through the overridden startActivityForResult below, so it gets the same slide
		// animation.
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_from_right,
				R.anim.base_slide_remain);
	}
}
