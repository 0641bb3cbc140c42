/*
 * Shows the store page in a WebView and hands every link tapped inside it to other screens.
 * onCreate wires the views and reads the current user, then initWebView installs the two clients,
 * and loadUrl starts the first request with the user's token in the query. MyWebChromeClient
 * stretches progressView across the screen as the page loads, and MyWebViewClient switches from
 * the loading state to the page once it finishes. The show methods switch which of the loading,
 * failure and page views is visible, and the failure view doubles as a retry button that calls
 * loadUrl again.
 */
package fm.taolue.letu.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fm.taolue.letu.R;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.widget.FailureView;
import fm.taolue.letu.widget.LoadingView;
import fm.taolue.letu.widget.NavigateBar;

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

/**
 * 购物入口
 */
public class Shopping extends TopActivity implements View.OnClickListener {

	private ImageView backBt;
	private WebView webView;

	private LoadingView loadingView;// 正在加载View
	private FailureView failureView;// 网络请求失败View
	private LinearLayout progressView;
	private NavigateBar navigateBar;

	private User user;

	/**
	 * Last link intercepted by MyWebViewClient, with a token appended for store-host links; it is
	 * overwritten on every tap and read only while building the WebLink intent.
	 */
	private String currentLink;

	/**
	 * Entry page of the store; its host is also what isStoreLink compares tapped links against to
	 * decide whether they get the token.
	 */
	private static final String STORE_URL = "http://ad.example/store/index";

	private int screenWidth;// 屏幕宽度
	/**
	 * Layout params of progressView, fetched once and then changed in place by onProgressChanged
	 * to set the bar's width.
	 */
	private ViewGroup.LayoutParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping);
		
	    openPlayMarker();

		backBt = (ImageView) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webView);

		loadingView = (LoadingView) findViewById(R.id.loading);
		failureView = (FailureView) findViewById(R.id.failure);
		failureView.setOnClickListener(this);

		progressView = (LinearLayout) findViewById(R.id.progressView);
		navigateBar = (NavigateBar) findViewById(R.id.navigateBar);

		// Read before initWebView, because once loading starts, progress callbacks in
		// MyWebChromeClient write into these params.
		params = progressView.getLayoutParams();

		// The user is read before initWebView because loadUrl, called from it, puts this user's
		// token in the URL; a null user means an empty token.
		user = UserUtilsFactory.getUserUtilsInstance(this).getUser();

		initWebView();

		screenWidth = Device.getDisplayWidth(this);

	}

	private void initWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());

		loadUrl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyRadioApplication.getInstance().addActivity(this);
		navigateBar.setHighLight(5);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 打开目标链接
	private void loadUrl() {
		// 先检查网络环境
		if (!WebUtil.isConnected(this)) {
			// Offline, no request is made at all and the failure view waits for a retry tap.
			showFail();
		} else {
			showLoading();

			// Stays empty when no user is signed in, so the URL then ends in a bare token=
			// parameter.
			String token = "";
			if (user != null) {
				token = user.getToken();
			}
			String baseUrl = STORE_URL;
			String url = baseUrl + "?token=" + token;
			// 日志中不输出token
			Log.d("url", baseUrl);
			webView.loadUrl(url);
			webView.setFocusable(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键关闭所有顶层页面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyRadioApplication.getInstance().finishAllTop();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			finishActivity();
			break;
		case R.id.failure:// 重新加载
			// Retry re-checks connectivity first, so an offline tap only shows a message and
			// leaves the failure view in place.
			if (!WebUtil.isConnected(this)) {
				showMsg("没有可用的网络连接");
			} else {
				loadUrl();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called from onPageFinished; it leaves progressView alone, which onProgressChanged hides once
	 * progress reaches 100.
	 */
	private void showContent() {
		loadingView.setVisibility(View.GONE);
		loadingView.stopLoading();

		failureView.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}

	@Override
	public void showLoading() {
		failureView.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the WebView laid out at full size while the page loads
		// behind the progress bar.
		webView.setVisibility(View.INVISIBLE);
		progressView.setVisibility(View.VISIBLE);
	}

	private void showFail() {
		loadingView.setVisibility(View.GONE);
		loadingView.stopLoading();

		failureView.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
	}

	/**
	 * 管理WebView的加载进度信息
	 */
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressView.setVisibility(View.VISIBLE);
			// Width grows linearly with progress: on a 1080-pixel screen at 45 percent this is
			// 1080 * 45 / 100 = 486 pixels. Multiplying before dividing keeps integer division
			// from rounding every partial value down to 0.
			params.width = (screenWidth * newProgress / 100);
			progressView.setLayoutParams(params);

			// Window progress runs from 0 to 10000, so the 0 to 100 page progress is scaled by
			// 100.
			Shopping.this.getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS,
					newProgress * 100);// Activity的进度
			// At 100 the bar is hidden; any lower value shows it, so a later load brings it back.
			if (newProgress == 100) {
				progressView.setVisibility(View.GONE);
			} else {
				progressView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		/* 设置地理位置权限 */
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Grants location to every requesting origin without asking the user; the false
			// argument means the grant is not remembered, so this runs again on the next request.
			callback.invoke(origin, true, false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		/* 扩大H5存储配额 */
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
				long currentQuota, long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the size the page estimates it needs, so an estimate of 5 MB yields a
			// 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Same doubling for the application cache, based on the space the cache reports it
			// needs.
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}

	}

	private class MyWebViewClient extends WebViewClient {

		/**
		 * Returning true consumes every navigation, so the store page never leaves its entry URL;
		 * tel: links go to a dialer and every other link opens in WebLink.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 判断网址是否为电话链接
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// With no app able to handle the number, the tap is only logged and dropped.
					Log.e("Shopping_tel", url);
				}
			} else {
				// 不直接让webview打开，将链接交给客户端处理
				currentLink = url;
				if (isStoreLink(url)) {
					String strToken = "";
					if (user != null) {
						strToken = user.getToken();
					}
					currentLink += (currentLink.contains("?") ? "&" : "?") + "token=" + strToken;
				}

				Intent intent = new Intent(Shopping.this, WebLink.class);
				intent.putExtra("link", currentLink);
				intent.putExtra("show_bottom", 2);
				intent.putExtra("web_native_title", true);
				startActivity(intent);
			}

			return true;
		}

		public void onPageFinished(WebView view, final String url) {
			super.onPageFinished(view, url);
			showContent();
		}

		/**
		 * True only for http or https links whose host equals the store host, ignoring case;
		 * relative strings and links such as mailto: have no usable scheme or host and return
		 * false.
		 */
		private boolean isStoreLink(String url) {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			if (scheme == null || host == null) {
				return false;
			}
			if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
				return false;
			}
			return host.equalsIgnoreCase(Uri.parse(STORE_URL).getHost());
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}
}
