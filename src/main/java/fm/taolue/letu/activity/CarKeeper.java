/*
 * Shows the car-keeper home screen. On each resume it reads a cached CarKeeperObject from a file
 * and displays it. It requests fresh data when there is no cache or the cache reports it needs
 * updating. A successful request parses the JSON with the device IMEI and the current user's
 * token, writes the result back to the cache file and redisplays it. The carKeeperObject field is
 * shared by these steps; whether it is null decides if a network problem shows the full failure
 * view or only a message. A login listener registered from outside fires once when a login request
 * returns OK.
 */
package fm.taolue.letu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.carkeeper.CarKeeperObject;
import fm.taolue.letu.dao.factory.AdDAOFactory;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.json.CarKeeperFactory;
import fm.taolue.letu.object.AdDomain;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.ArticleView;
import fm.taolue.letu.widget.CarKeeperGridView;
import fm.taolue.letu.widget.FailureView;
import fm.taolue.letu.widget.LoadingView;
import fm.taolue.letu.widget.NavigateBar;
import fm.taolue.letu.widget.SlidesView;

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

public class CarKeeper extends TopActivity implements View.OnClickListener{
	private ImageView backBt;
	private PullToRefreshScrollView scrollView;
	private SlidesView slidesView;
	private CarKeeperGridView gridView;
	private ArticleView articleView;
	private NavigateBar navigateBar;
	private LoadingView loadingView;
	private FailureView failureView;
	private CarKeeperObject carKeeperObject;
	/**
	 * Stays true until a cache is found or the first request starts. Only while it is true does
	 * onStart show the full-screen loading view, so later pull-to-refresh requests keep the
	 * content visible.
	 */
	private boolean isFirst=true;
	public static final int LOGIN_REQUEST=10;
	/**
	 * One-shot callback: onActivityResult clears it after calling it.
	 */
	private OnLoginListener onLoginListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carkeeper);
        openPlayMarker();
		initUI();
	}

	/**
	 * Back does not use the default handling; it closes every activity the application tracks as
	 * top-level and returns false. Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyRadioApplication.getInstance().finishAllTop();
		}else {
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * initData runs before saveAdDisplayCount, so display counts use the focus ads just read from
	 * the cache file. The network fetch is asynchronous, so its ads are not counted on this
	 * resume. With no cache, nothing is counted.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		gridView.refreshYear();
		MyRadioApplication.getInstance().addActivity(this);
		navigateBar.setHighLight(2);
		initData();
		saveAdDisplayCount();
	}
	/**
	 * Saves one display per focus ad, dated today. Each ad id is parsed as an int, so a
	 * non-numeric id throws NumberFormatException.
	 */
	private void saveAdDisplayCount(){
		if (carKeeperObject!=null && carKeeperObject.getFocusPhotos()!=null && carKeeperObject.getFocusPhotos().size()>0) {
			for (AdDomain ad : carKeeperObject.getFocusPhotos()) {
				AdDAOFactory.getAdDAOInstance(this).saveDisplayCount(Integer.parseInt(ad.getId()), PublicFunction.getNowDate());
			}
		}
	}
	private void initUI() {
		backBt = (ImageView) findViewById(R.id.backBt);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.pullScroll);
		slidesView = (SlidesView) findViewById(R.id.slidesView);
		gridView = (CarKeeperGridView) findViewById(R.id.grid);
		articleView = (ArticleView) findViewById(R.id.article_view);
		navigateBar = (NavigateBar) findViewById(R.id.navigateBar);
		loadingView = (LoadingView) findViewById(R.id.loading);
		failureView = (FailureView) findViewById(R.id.failure);
		// Kept hidden until showContent reveals it after data is displayed.
		scrollView.setVisibility(View.INVISIBLE);
		backBt.setOnClickListener(this);
		failureView.setOnClickListener(this);
		scrollView.setScrollingWhileRefreshingEnabled(true);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getData();
			}
		});
		scrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ScrollView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Refreshes the "last updated" label each time a pull starts. The label is empty
				// while no data has been loaded.
				if (state==PullToRefreshBase.State.PULL_TO_REFRESH) {
					String lastUpdateTime="";
					if (carKeeperObject!=null) {
						lastUpdateTime="更新于："+carKeeperObject.getLastUpdateTimeStr();
					}
					scrollView.getLoadingLayoutProxy().setLastUpdatedLabel(lastUpdateTime);
				}
			}
		});
		scrollView.getRefreshableView().setFillViewport(true);
	}
	/**
	 * Cached and not stale: display only, with no request. Cached and stale: display, then fetch.
	 * No cache: fetch with isFirst still true, so the loading view appears.
	 */
	private void initData() {
		carKeeperObject=(CarKeeperObject) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(Constant.CARKEEPER_CACHE_PATH);
		if (carKeeperObject!=null) {
			isFirst=false;
			displayData(carKeeperObject);
			if (carKeeperObject.dataNeed2Update()) {
				getData();
			}
		}else {
			getData();
		}
	}

	/**
	 * Offline with no data shows the failure view; offline with data only shows a message. Either
	 * way onRefreshComplete ends any pull indicator in progress.
	 */
	private void getData() {
		if (!WebUtil.isConnected(this)) {
			if (carKeeperObject == null) {
				showFail();
			} else {
				showMsg("没有可用的网络连接");
			}
			scrollView.onRefreshComplete();
		} else {
			MyRadioHttpClient.get("http://api.app.example/carsteward/index", null,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							if (isFirst) {
								isFirst = false;
								showLoad();
							}
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// Decoded with the platform default charset.
							String jsonStr = new String(responseBody);
							String token = "";
							User user = UserUtilsFactory.getUserUtilsInstance(
									CarKeeper.this).getUser();
							if (user != null) {
								token = user.getToken();
							}
							// The token is the empty string when no user is logged in.
							carKeeperObject = CarKeeperFactory.getData(jsonStr,
									Device.getIMEI(CarKeeper.this), token);
							FileUtilsFactory.getFileUtilsInstance()
									.saveObject2File(carKeeperObject,
											Constant.CARKEEPER_CACHE_PATH);
							displayData(carKeeperObject);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// If data is already shown, a failed request leaves it on screen
							// unchanged.
							if (carKeeperObject == null) {
								showFail();
							}
						}

						// Runs after both success and failure, so the pull indicator and loading
						// view are always cleared.
						@Override
						public void onFinish() {
							super.onFinish();
							scrollView.onRefreshComplete();
							loadingView.setVisibility(View.GONE);
							loadingView.stopLoading();
						}
					});
		}
	}
	
	/**
	 * The parameter shadows the field of the same name; callers pass that field.
	 */
	private void displayData(CarKeeperObject carKeeperObject) {
		gridView.setData(carKeeperObject.getFList());
		gridView.refreshYear();
		articleView.setData(carKeeperObject.getArticle());
		slidesView.setData(carKeeperObject.getFocusPhotos());
		showContent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			finishActivity();
			break;
		// Tapping the failure view retries only when a connection exists.
		case R.id.failure:
			if (!WebUtil.isConnected(this)) {
				showMsg("没有可用的网络连接");
			}else {
				showLoad();
				getData();
			}
			break;
		default:
			break;
		}
	}
	private void showLoad(){
		loadingView.setVisibility(View.VISIBLE);
		loadingView.startLoading();
		scrollView.setVisibility(View.GONE);
		failureView.setVisibility(View.GONE);
		
	}
	private void showContent(){
		loadingView.setVisibility(View.GONE);
		loadingView.stopLoading();
		scrollView.setVisibility(View.VISIBLE);
		failureView.setVisibility(View.GONE);
	}
	private void showFail(){
		loadingView.setVisibility(View.GONE);
		loadingView.stopLoading();
		scrollView.setVisibility(View.GONE);
		failureView.setVisibility(View.VISIBLE);
	}
	
	
	public interface OnLoginListener{
		void success();
	}


	public void setOnLoginListener(OnLoginListener onLoginListener) {
		this.onLoginListener = onLoginListener;
	}

	/**
	 * Reacts only to LOGIN_REQUEST with RESULT_OK. The listener is cleared after it runs, so a
	 * later result does not call it again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==LOGIN_REQUEST && resultCode==RESULT_OK) {
			if (onLoginListener!=null) {
				onLoginListener.success();
				onLoginListener=null;
			}
		}
	}
	
	
}
