/*
 * Gives fragment screens the same navigation and feedback as the other screens. Every start of
 * another screen slides the new one in from the right while this one stays, and finishActivity
 * slides this one out to the right. gotoActivity goes through the overridden startActivity calls,
 * so it gets the same transition. showLoading lays one LoadingView over the content the first time
 * and reuses it afterwards, and closeLoading only stops and hides it. onStop reports the stat once
 * the app as a whole has left the foreground.
 */
package fm.taolue.letu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.stat.StatUtilsFactory;
import fm.taolue.letu.util.ActivityHelper;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.widget.LoadingView;

/**
 * Base of the fragment screens that set up their own window (status bar, drag-back): messages,
 * moving to another screen with the slide transitions and a loading view, like BaseActivity.
 */
public class BaseFragmentActivity extends FragmentActivity implements ActivityHelper {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LoadingView loadingView;

	@Override
	protected void onStop() {
		super.onStop();
		// adStat runs only when isAppOnForeground reports false, not on every stop of a screen.
		if (!MyRadioApplication.getInstance().isAppOnForeground()) {
			StatUtilsFactory.getStatUtilsInstance(this).adStat();
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.base_slide_remain);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_from_right, R.anim.base_slide_remain);
	}

	public void finishActivity() {
		finish();
		overridePendingTransition(R.anim.base_slide_remain, R.anim.out_to_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press finishes the screen. Returning true keeps the default
		// back handling from also closing it without the slide-out transition.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void gotoActivity(Class<?> activityClass, boolean finishFlag) {
		Intent intent = new Intent(this, activityClass);
		startActivity(intent);
		// With finishFlag the current screen closes with plain finish, so only the slide-in
		// transition set by startActivity plays.
		if (finishFlag) {
			finish();
		}
	}

	@Override
	public void gotoActivity(Class<?> activityClass, int requestCode) {
		Intent intent = new Intent(this, activityClass);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void showLoading() {
		showLoading("加载中...");
	}

	@SuppressLint("InflateParams")
	@Override
	public void showLoading(String tips) {
		if (loadingView == null) {
			loadingView = new LoadingView(this);
			// Added once, full size over the existing content; later calls only make it visible
			// again.
			addContentView(loadingView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		} else {
			loadingView.setVisibility(View.VISIBLE);
		}
		loadingView.setTips(tips);
		loadingView.startLoading();
	}

	@Override
	public void closeLoading() {
		if (loadingView != null) {
			loadingView.stopLoading();
			loadingView.setVisibility(View.GONE);
		}
	}
}
