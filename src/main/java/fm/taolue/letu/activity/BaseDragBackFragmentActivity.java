/*
 * Applies the same base setup as the plain activity, but on FragmentActivity so subclasses can
 * host support fragments. That setup is: no title, translucent status bar, drag-back layout, slide
 * transitions, single-press back handling, and a stat report when the app leaves the foreground.
 * It also gives subclasses one shared set of image display options. On API 21 and later it plays a
 * one-second Explode enter transition. It registers no player listener and has no play widget.
 */
package fm.taolue.letu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.transition.Explode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import fm.taolue.letu.R;
import fm.taolue.letu.stat.StatUtilsFactory;
import fm.taolue.letu.util.ActivityHelper;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.widget.DragBackLayout;
import fm.taolue.letu.widget.LoadingView;

/**
 * 基础Activity
 */
public class BaseDragBackFragmentActivity extends FragmentActivity implements ActivityHelper{
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The target view is cleared before each load, and images are cached in memory and on disk.
	 * Decoding is downsampled by whole-number factors.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	private LoadingView loadingView;
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar();
		DragBackLayout dragBacklayout = (DragBackLayout) LayoutInflater.from(this).inflate(
				R.layout.dragback, null);
		dragBacklayout.attachToActivity(this);
	}
	
	private void setStatusBar(){
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		//透明状态栏
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();   
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
			if (Build.VERSION.SDK_INT >= 21) {
				getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
				// The Explode duration is in milliseconds, so the enter transition lasts one
				// second.
				getWindow().setEnterTransition(new Explode().setDuration(1000));
			}

		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.in_from_right,
				R.anim.base_slide_remain);
	}
		
	public void finishActivity(){
		finish();
		overridePendingTransition(R.anim.base_slide_remain,
				R.anim.out_to_right);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a non-repeated back press finishes the screen with the closing animations. False is
		// returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 判断触发键码
			finishActivity();
		}
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (!MyRadioApplication.getInstance().isAppOnForeground()) {
			StatUtilsFactory.getStatUtilsInstance(this).adStat();
		}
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
			finish();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public void showLoading() {
		boolean addViewFlag = false;
		// The overlay is created and added full-screen only on the first call, and the same view
		// is reused afterwards. No tip text is set here.
		if (loadingView == null) {
			addViewFlag = true;
			loadingView = new LoadingView(this);
		}else {
			loadingView.startLoading();
		}
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		if (addViewFlag) {
			addContentView(loadingView,mLayoutParams);
		}
		loadingView.startLoading();
	}

	@Override
	public void showLoading(String tips) {

	}

	@Override
	public void closeLoading() {
		// Stops the loading animation but leaves the view's visibility unchanged.
		if (loadingView != null) {
			loadingView.stopLoading();
		}
	}

	@Override
	public void gotoActivity(Class<?> activityClass, int requestCode) {
		Intent intent = new Intent(this,activityClass);
		// Routes through the overridden startActivityForResult, which adds the slide-in animation.
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_from_right,
				R.anim.base_slide_remain);
	}
}
