/*
 * Runs the shake screen in one of two modes, chosen by a request made in onCreate. If a special
 * lottery campaign comes back for the current city, the native top and center layouts are hidden
 * and a web page is loaded into the WebView with the user id, lottery id, device id and app
 * version. Otherwise the native area shows two tabs, radio and live, backed by lazily created
 * fragments, and the live activity list is fetched. The page calls back through the "Letu"
 * JavaScript bridge. Its login() opens a login popup whose success sends the member id back into
 * the page, and its share() stores the share fields and opens the share popup.
 */
package fm.taolue.letu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.factory.ShareUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.fragment.ShakeLiveFragment;
import fm.taolue.letu.fragment.ShakeRadioFragment;
import fm.taolue.letu.json.ShakeLiveFactory;
import fm.taolue.letu.json.ShakeSpecialFactory;
import fm.taolue.letu.object.ShakeLiveObject;
import fm.taolue.letu.object.ShareMsg;
import fm.taolue.letu.user.LoginListener;
import fm.taolue.letu.user.LoginUtils;
import fm.taolue.letu.user.User;
import fm.taolue.letu.user.WeiboLogin;
import fm.taolue.letu.user.WeixinLogin;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.widget.LoginPopupWindow;
import fm.taolue.letu.widget.SharePopupWindow;

import java.util.List;

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

/**
 * 摇一摇
 */
public class ShakeRadioActivity extends BaseDragBackFragmentActivity
		implements View.OnClickListener, LoginPopupWindow.LoginPopupWindowListener,
		SharePopupWindow.ShareListener {
	
	static {
		// Runs once when the class is first loaded, before any instance exists; if the native
		// library cannot be found the class fails to load with UnsatisfiedLinkError.
		System.loadLibrary("voiceMatch");
	}
	
	/**
	 * Set by checkLogined and by a successful login; passUserid2JS and both share message builders
	 * dereference it.
	 */
	private User user;
	
	// 顶部View
	private TextView titleView;
	private ImageView backBt;
	private TextView shakeHisView;
	private RelativeLayout topLayout;

	// 摇电台，摇活动按钮
	private Button shakeRadioBtn;
	private Button shakeLiveBtn;

	// 中间Layout，显示webView和Fragment
	private RelativeLayout centerLayout;
	private WebView webView;

	private boolean firstVisible = false;
	private boolean isLogined = false;

	// Fragment相关
	private FragmentManager fragmentManager;
	private ShakeRadioFragment shakeRadioFragment;
	private ShakeLiveFragment shakeLiveFragment;

	/**
	 * Assigned only when getData returns a non-empty list, and handed to ShakeLiveFragment only
	 * when that fragment is first created, so a list arriving after tab 1 was opened does not
	 * reach it.
	 */
	private List<ShakeLiveObject> data;// 摇电台活动
	/**
	 * Non-null means the web lottery mode is active; it is kept across instance-state saves.
	 */
	private ShakeLiveObject specialShakeData;// 摇电台‘抽奖’活动

	private LoginPopupWindow loginPopupWindow;
	private SharePopupWindow shareWin;

	/**
	 * 准备share内容
	 */
	private String shareTitle;
	private String shareContent;
	private String shareUrl;
	private String shareLogo;

	/**
	 * Created on the UI thread when the activity is constructed; bridge methods run off the UI
	 * thread and post their view work through it.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_radio);
		// 初始化ShareSDK
		ShareSDK.initSDK(this);
		initView();
		// Must be assigned before preLoadSpecialData, because when there is no network that call
		// reaches showDefault and selectTab synchronously, and selectTab uses fragmentManager.
		fragmentManager = getSupportFragmentManager();
		preLoadSpecialData();
		checkLogined();
	}

	/**
	 * 检测是否登录
	 */
	private void checkLogined() {
		isLogined = UserUtilsFactory.getUserUtilsInstance(this).isLogin();
		if (isLogined) {
			user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putSerializable("specialShakeData", specialShakeData);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so the value restored here can still be replaced when the request
		// started in onCreate returns.
		specialShakeData = (ShakeLiveObject) savedInstanceState
				.getSerializable("specialShakeData");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// javascript 相关代码放在这里，而不是onCreat()方法中
		webView.addJavascriptInterface(new JavaScriptInterface(), "Letu");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// The bridge is detached before the WebView is destroyed so the page can no longer
			// reach the activity.
			webView.removeJavascriptInterface("Letu"); 
			webView.destroy();
		}
	}

	/**
	 * 初始化控件，包括点击事件
	 */
	private void initView() {
		titleView = (TextView) findViewById(R.id.titleView);
		backBt = (ImageView) findViewById(R.id.backBt);
		topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		shakeHisView = (TextView) findViewById(R.id.shakeHisView);
		shakeRadioBtn = (Button) findViewById(R.id.shakeRadioBtn);
		shakeLiveBtn = (Button) findViewById(R.id.shakeLiveBtn);
		centerLayout = (RelativeLayout) findViewById(R.id.centerLayout);
		webView = (WebView) findViewById(R.id.webView);
		// JavaScript must be on both for the lottery page and for the "javascript:" URLs loaded by
		// passUserid2JS and the login popup's dismiss listener.
		webView.getSettings().setJavaScriptEnabled(true);
		shareWin = new SharePopupWindow(this, this, true);

		backBt.setOnClickListener(this);
		shakeHisView.setOnClickListener(this);
		shakeRadioBtn.setOnClickListener(this);
		shakeLiveBtn.setOnClickListener(this);
	}

	/**
	 * 预加载活动信息
	 */
	private void preLoadSpecialData() {
		getSpecialShakeData();
	}

	private void loadUrl() {
		// Web mode: native title area and tab content are hidden and only the WebView remains,
		// titled with the campaign name.
		topLayout.setVisibility(View.GONE);
		centerLayout.setVisibility(View.GONE);
		titleView.setText(specialShakeData.getName());
		// Stays empty when no one is logged in, so the page receives "userid=" with no value.
		String userId = "";
		if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
			userId = UserUtilsFactory.getUserUtilsInstance(this).getUser()
					.getMemberId();
		}
		// Query values are concatenated without URL encoding.
		String url = "http://ad.radioshake.example/h5shake/shake?partnerid=1" + "&userid="
				+ userId + "&lotteryid=" + specialShakeData.getId() + "&mac="
				+ Device.getIMEI(this) + "&from=Android" + "&version="
				+ PublicFunction.getVersionName(this);
		webView.loadUrl(url);
		webView.setFocusable(true); // 视图是否可以获得焦点
	}

	private void showDefault() {
		// 摇电台
		centerLayout.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		// Starts the list fetch and shows tab 0 immediately; the list is only needed once tab 1 is
		// first opened.
		getData();
		selectTab(0);// 默认显示摇电台Fragment
	}

	/**
	 * 获取摇电台‘抽奖’活动
	 */
	private void getSpecialShakeData() {
		// With no connection the request is skipped and the native tabs are shown at once.
		if (WebUtil.isConnected(this)) {
			String url = "http://api.radioshake.example//lotteryactive/special";
			String city = "";
			// A null city is sent as an empty parameter.
			if (MyRadioApplication.getInstance().getCity() != null) {
				city = MyRadioApplication.getInstance().getCity();
			}
			url = url + "?" +  "teststatus=0" + "&city=" + city;
			MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// Decodes the body with the platform default charset.
					String response = new String(responseBody);
					specialShakeData = ShakeSpecialFactory
							.getShakeLiveObject(response);
					// A response the parser cannot turn into a campaign falls back to native mode,
					// the same as a network failure.
					if (specialShakeData != null) {
						loadUrl();
					} else {
						showDefault();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					showDefault();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

			});
		} else {
			showDefault();
		}
	}

	/**
	 * 获取摇电台活动信息
	 */
	public void getData() {
		String url = "http://api.radioshake.example/lotteryactive/getactivelist";
		url = url + "?" + "partnerid=1" + "&teststatus=0" + "&city="
				+ MyRadioApplication.getInstance().getCity();

		MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				showLoading();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				closeLoading();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String response = new String(responseBody);
				List<ShakeLiveObject> shakeLiveObjects = ShakeLiveFactory
						.getShakeLiveObjects(response);
				// A null or empty list leaves data unchanged and hides the top bar, as a failed
				// request does.
				if (shakeLiveObjects != null && shakeLiveObjects.size() > 0) {
					data = shakeLiveObjects;
				} else {
					topLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable throwable) {
				topLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			finishActivity();
			break;
		case R.id.shakeHisView:// 摇电台记录
			// Without a stored user the history page is opened with an empty userid.
			String userId = "";
			User user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
			if (user != null) {
				userId = user.getMemberId();
			}
			String url = "http://h5.radioshake.example/h5radio/myshake" + "?userid=" + userId
					+ "&deviceid=" + Device.getIMEI(this) + "&cartype=0";
			Log.d("url", url);
			Intent intent = new Intent(this, WebLink.class);
			intent.putExtra("link", url);
			intent.putExtra("title", "我的摇电台记录");
			intent.putExtra("show_bottom", 2);
			startActivity(intent);
			break;
		case R.id.shakeRadioBtn:
			selectTab(0);
			break;
		case R.id.shakeLiveBtn:
			selectTab(1);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换Fragment
	 * @param index
	 */
	private void selectTab(int index) {
		// Both existing fragments are hidden first, and then the chosen one is added on first use
		// or shown again, so each fragment is created once and keeps its state across tab
		// switches.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (shakeRadioFragment != null) {
			transaction.hide(shakeRadioFragment);
		}
		if (shakeLiveFragment != null) {
			transaction.hide(shakeLiveFragment);
		}

		switch (index) {
		case 0:
			shakeRadioBtn.setTextColor(getResources().getColor(
					R.color.main_color));
			shakeLiveBtn.setTextColor(getResources().getColor(R.color.white));
			shakeRadioBtn.setSelected(true);
			shakeLiveBtn.setSelected(false);
			if (shakeRadioFragment == null) {
				shakeRadioFragment = ShakeRadioFragment.newInstance();
				transaction.add(R.id.centerLayout, shakeRadioFragment);
			} else {
				transaction.show(shakeRadioFragment);
			}
			break;
		case 1:
			shakeRadioBtn.setTextColor(getResources().getColor(R.color.white));
			shakeLiveBtn.setTextColor(getResources().getColor(
					R.color.main_color));
			shakeRadioBtn.setSelected(false);
			shakeLiveBtn.setSelected(true);
			if (shakeLiveFragment == null) {
				shakeLiveFragment = ShakeLiveFragment.newInstance(data);
				transaction.add(R.id.centerLayout, shakeLiveFragment);
			} else {
				transaction.show(shakeLiveFragment);
			}
			break;
		default:
			break;
		}

		// commit schedules the transaction; the fragment views appear on a later pass of the main
		// loop.
		transaction.commit();
	}

	private void passUserid2JS() {
		// Calls the page function makechoujiangurl with the member id inside single quotes.
		String param = "javascript:makechoujiangurl('" + user.getMemberId()
				+ "');"; // 调用javascript待参的方法
		webView.loadUrl(param);
		webView.setFocusable(true); // 视图是否可以获得焦点
		webView.requestFocus();
		Log.d("url", param);
	}

	/**
	 * 登录监听
	 */
	private LoginListener loginListener = new LoginListener() {
		@Override
		public void onStart() {
			// The popup is closed as soon as login begins, which also fires its dismiss listener.
			loginPopupWindow.dismiss();
			showLoading();
		}

		@Override
		public void onFinish() {
			closeLoading();
		}

		@Override
		public void onSuccess(User u) {
			UserUtilsFactory.getUserUtilsInstance(ShakeRadioActivity.this)
					.saveUser(u);
			UserUtilsFactory.getUserUtilsInstance(ShakeRadioActivity.this)
					.setLoginStatus(true, u.getExpires());
			showMsg("登录成功");
			// user must be set before passUserid2JS, which reads user.getMemberId().
			isLogined = true;
			user = u;
			loginPopupWindow.dismiss();
			passUserid2JS();
		}

		@Override
		public void onFailure(String msg) {
			showMsg(msg);
		}
	};

	@Override
	public void onWeiboLogin() {
		login(1);
	}

	@Override
	public void onWeixinLogin() {
		login(2);
	}

	// 1: 微博登录，其他: 微信登录
	private void login(int loginType) {
		LoginUtils loginUtils = null;
		if (loginType == 1) {
			loginUtils = new WeiboLogin(this, loginListener);
		} else {
			loginUtils = new WeixinLogin(this, loginListener);
		}
		// Both implementations report back through loginListener, so the popup, loading and page
		// updates are the same for either provider.
		loginUtils.login();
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
		// Each share is posted 500 ms later on a new Handler bound to the calling thread, and the
		// message is built only when the runnable runs.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ShareUtilsFactory.getShareUtilsInstance(
						ShakeRadioActivity.this).shareToWeibo(
						buildWeiboShareMsg());
			}
		}, 500);
	}

	private void shareToWechat() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ShareUtilsFactory.getShareUtilsInstance(ShakeRadioActivity.this)
						.shareToWechat(buildWeixinShareMsg());
			}
		}, 500);
	}

	private void shareToWechatMoments() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ShareUtilsFactory.getShareUtilsInstance(ShakeRadioActivity.this)
						.shareToWechatMoments(buildWeixinShareMsg());
			}
		}, 500);
	}

	/**
	 * 微博分享内容
	 * @return
	 */
	private ShareMsg buildWeiboShareMsg() {
		ShareMsg shareMsg = new ShareMsg();
		shareMsg.setTitle(shareTitle);
		shareMsg.setContent(shareContent);
		// Appends with "&", so shareUrl is expected to already carry a query; for example "p?id=3"
		// becomes "p?id=3&nickname=N&headimg=P".
		shareMsg.setSiteUrl(shareUrl + "&nickname=" + user.getNickName()
				+ "&headimg=" + user.getPhotoUrl());
		shareMsg.setImageUrl(shareLogo);
		return shareMsg;
	}

	/**
	 * 微信分享内容
	 * @return
	 */
	private ShareMsg buildWeixinShareMsg() {
		// Carries the same fields as the Weibo message; only the setter order differs.
		ShareMsg shareMsg = new ShareMsg();
		shareMsg.setContent(shareContent);
		shareMsg.setSiteUrl(shareUrl + "&nickname=" + user.getNickName()
				+ "&headimg=" + user.getPhotoUrl());
		shareMsg.setImageUrl(shareLogo);
		shareMsg.setTitle(shareTitle);
		return shareMsg;
	}

	/**
	 * JS调用Android方法
	 *
	 */
	public class JavaScriptInterface {
		/**
		 * Package-private; the only instance is created in onWindowFocusChanged.
		 */
		JavaScriptInterface() {
		}

		@JavascriptInterface
		public void login() {
			// WebView calls bridge methods on its own thread, so the popup work is posted to the
			// UI handler.
			handler.post(new Runnable() {

				@Override
				public void run() {
					// The popup is built once and reused; every time it closes, including after a
					// successful login, the page is told through setcanshake('1') that it may
					// accept shakes again.
					if (loginPopupWindow == null) {
						loginPopupWindow = new LoginPopupWindow(ShakeRadioActivity.this, ShakeRadioActivity.this);
						loginPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								webView.loadUrl("javascript:setcanshake('1');");
							}
						});
					}
					loginPopupWindow.showAtLocation((View) findViewById(R.id.main),
							Gravity.CENTER, 0, 0);
				}
			});
		}

		@JavascriptInterface
		public void share(String url, String title, String content, String logo) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					shareTitle = title;
					shareContent = content;
					shareUrl = url;
					shareLogo = logo;
					// Anchored to the root view R.id.main at the bottom center.
					shareWin.showAtLocation((View) findViewById(R.id.main),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});
		}
	}
}
