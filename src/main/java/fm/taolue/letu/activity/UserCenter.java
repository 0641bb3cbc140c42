/*
 * Builds and drives the personal-center screen: a header with avatar, nickname, score and
 * car-certification status, plus a menu of rows that open other screens, web pages, a cache
 * cleaner and an update check. onCreate wires the views and reads cached login, certification and
 * city data, then onResume refreshes the prize badge, the social message badge, the score and the
 * cache size from the network or disk. Login state arrives from several paths (activity results,
 * broadcasts, the third-party login listener) and all of them end in setUserInfo, which fetches
 * the profile and writes it to the "result" preferences, the user store and the header. The user
 * and isLogined fields are shared by all of these paths, and most network callbacks update views
 * directly.
 */
package fm.taolue.letu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.carcircle.CarCirclePostUtilsFactory;
import fm.taolue.letu.carcircle.GetCirclePostListener;
import fm.taolue.letu.carcircle.MsgObject;
import fm.taolue.letu.carcircle.MyFollowActivity;
import fm.taolue.letu.carcircle.MyMsgActivity;
import fm.taolue.letu.carcircle.MyPostHome;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.im.storage.IMessageSqlManager;
import fm.taolue.letu.im.storage.OnMessageChange;
import fm.taolue.letu.listener.DialogButtonClickListener;
import fm.taolue.letu.my.BindingPhoneActivity;
import fm.taolue.letu.my.BlurImageView;
import fm.taolue.letu.my.FunctionInfoActivity;
import fm.taolue.letu.my.SelfDataActivity;
import fm.taolue.letu.activity.Setting;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.object.AuthenFactory;
import fm.taolue.letu.object.AuthenObject;
import fm.taolue.letu.thread.ClearCacheThread;
import fm.taolue.letu.user.LoginListener;
import fm.taolue.letu.user.LoginUtils;
import fm.taolue.letu.user.User;
import fm.taolue.letu.user.WeiboLogin;
import fm.taolue.letu.user.WeixinLogin;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.version.CheckVersionListener;
import fm.taolue.letu.version.VersionUtilsFactory;
import fm.taolue.letu.widget.LoginPopupWindow;
import fm.taolue.letu.widget.MyCustomDialog;
import fm.taolue.letu.widget.MyDialog;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

/**
 * 个人中心activity
 *
 */
public class UserCenter extends BaseActivity implements View.OnClickListener, DialogButtonClickListener,
		LoginPopupWindow.LoginPopupWindowListener, OnMessageChange ,MyCustomDialog.ClickListener{

	/**
	 * The score and its label are shown only while logged in; initUI, the login broadcasts and the
	 * login paths reveal them, and logout() hides them again.
	 */
	private TextView tv_Score;
	private TextView myScoreTip;
	private ImageView backBt;
	private ImageView logoutBt;
	private RelativeLayout clearCacheLayout;
	private TextView cacheSizeView;
	private RelativeLayout collectionLayout;
	private RelativeLayout featuresLayout;
	private RelativeLayout aboutUsLayout;
	private RelativeLayout myShakeHistoryLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout versionLayout;
	private RelativeLayout cityLayout;
	private RelativeLayout myCardLayout;
	private RelativeLayout activityZoneLayout;
    /**
     * Created anew each time showClearCacheDialog runs; onClickLeft and onClickRight dismiss it,
     * so they rely on that method having shown it first.
     */
    MyCustomDialog	myClearCacheDialog ;
	/**
	 * 新获得的抽奖的提醒view
	 */
	private TextView newPrizeView;
	/**
	 * 设置按钮
	 */
	private ImageView settingBt;
	private TextView newMsgView;
	private TextView authenStatusTv;
	private ImageView userPhotoView;
	private TextView userNameView;
	private LinearLayout myPostLayout;
	private RelativeLayout myMsgLayout;
	private TextView newPostView;
	/**
	 * The logged-in user as this screen knows it; null when logged out, and the network methods
	 * below do nothing while it is null.
	 */
	private User user;
	private TextView cityTv;
	/**
	 * Passed to the Setting screen; set to true or false by every login and logout path here.
	 */
	private boolean isLogined;
	/**
	 * Written by the background size thread and by clearCache; when external storage is not
	 * mounted the previous value (initially 0) is formatted again instead of being recomputed.
	 */
	private long cacheSize;
	/**
	 * Created only by displayLoginPopupWindow; loginListener.onStart dismisses it, so third-party
	 * login is expected to start from that popup.
	 */
	private LoginPopupWindow loginPopupWindow;
	private RelativeLayout privacyLayout;
	private RelativeLayout dailyTaskLayout;
	private RelativeLayout myFollowLayout;
	private RelativeLayout carAuthenLayout;
	private RelativeLayout dailyLotteryLayout;
	private RelativeLayout myBlackLayout;
	/**
	 * Latest certification record, first read from the disk cache in initUI and then replaced by
	 * getAuthenStatus; onClick uses it to choose the certification screen.
	 */
	private AuthenObject authenObject;
	private ImageView orangeView;

	private Bitmap initAvatarBp;

	private LinearLayout loginLayout;

	private boolean hasNewMsg = false;

	/**
	 * onResume时，表示可以查询最新的抽奖信息
	 * 如果值为"0"，则表示没有未领取的奖品 如果值为null，则说明未获取到数据
	 */
	private String newPrizeNum;
	/**
	 * Badge total: circle messages from the last fetch plus unread chat sessions, recomputed from
	 * 0 on every fetch.
	 */
	private int newMsgNum;

	/**
	 * Starts at PHONE_LOGIN (0) and is changed only by the "type" extra of the "finish" broadcast;
	 * setUserInfo and setUserPointInfo use it to choose the profile URL.
	 */
	private int loginType;

	/**
	 * Login kinds: only WEIBO_LOGIN and WEIXIN_LOGIN reach login(int), while all three are matched
	 * in setUserInfo.
	 */
	private static final int PHONE_LOGIN = 0;
	private static final int WEIBO_LOGIN = 1;
	private static final int WEIXIN_LOGIN = 2;

	/**
	 * Request code for the city picker; its result is handled in onActivityResult.
	 */
	private static final int CALL_SELECT_CITY = 3;

	/**
	 * Request code for SignInActivity; a RESULT_OK with a "user" extra logs the user in on this
	 * screen.
	 */
	public static final int LOGIN_REQUEST = 1;
	private static final int USERCENTER_NICKNAME_REQUEST = 2;
	/**
	 * The "result" preferences: setUserInfo writes name, score, mobile and invitecode there, and
	 * turn2Login reads mobile and invitecode back for the profile screen.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	/**
	 * The layout must be set before initUI looks up views, and initUI must run before
	 * getAuthenStatus because it is what loads the cached user that getAuthenStatus needs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
		ShareSDK.initSDK(this);
		openPlayMarker();
		regReceiver();
		initUI();
		getAuthenStatus();
	}

	/**
	 * Only refreshes the score from the server; the name and avatar come from setUserInfoByLocal.
	 */
	private void displayLocalData() {
		setUserPointInfo(user);
	}

	/**
	 * 将所有的广播注册在一个方法里面
	 */
	private void regReceiver() {
		// Registered once in onCreate and removed in onDestroy, so the receiver stays active while
		// the activity is stopped in the background.
		IntentFilter filter = new IntentFilter();
		filter.addAction("reset_pwd_action");
		filter.addAction("logout");
		filter.addAction("token_invalid");
		filter.addAction("finish");
		filter.addAction("finish");
		registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * Each return to the screen refetches the prize count, the social messages and the score, and
	 * recomputes the cache size.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		getNewPrize();
		getSocialMessage();
		displayLocalData();
		// The observer makes onChanged refetch the message badge whenever chat data changes while
		// the screen is visible; onPause removes it.
		if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()
				&& user != null) {
			IMessageSqlManager.registerMsgObserver(this);
		}
		displayCacheSize();
	}

	/**
	 * Removes the message observer added in onResume, so chat changes do not update views while
	 * the screen is paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// 注销
		if (UserUtilsFactory.getUserUtilsInstance(UserCenter.this).isLogin()
				&& UserUtilsFactory.getUserUtilsInstance(UserCenter.this)
						.getUser() != null) {
			IMessageSqlManager.unregisterMsgObserver(UserCenter.this);
		}

	}

	/**
	 * Releases ShareSDK and the receiver registered in onCreate; unregistering a receiver that was
	 * never registered would throw.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Finds every view, attaches this activity as the click listener, and fills the header,
	 * certification text and city from local data without any network call.
	 */
	private void initUI() {
		tv_Score = (TextView) findViewById(R.id.tv_Score);
		myScoreTip = (TextView) findViewById(R.id.myScoreTip);
		backBt = (ImageView) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);
		logoutBt = (ImageView) findViewById(R.id.logoutBt);
		logoutBt.setOnClickListener(this);
		newPrizeView = (TextView) findViewById(R.id.newPrizeView);
		cacheSizeView = (TextView) findViewById(R.id.cacheSizeView);
		myCardLayout = (RelativeLayout) findViewById(R.id.myCardLayout);
		myCardLayout.setOnClickListener(this);
		activityZoneLayout = (RelativeLayout) findViewById(R.id.activityZoneLayout);
		activityZoneLayout.setOnClickListener(this);
		dailyTaskLayout = (RelativeLayout) findViewById(R.id.dailyTaskLayout);
		dailyTaskLayout.setOnClickListener(this);
		myBlackLayout = (RelativeLayout) findViewById(R.id.myBlackLayout);
		myBlackLayout.setOnClickListener(this);
		carAuthenLayout = (RelativeLayout) findViewById(R.id.carAuthenLayout);
		carAuthenLayout.setOnClickListener(this);
		dailyLotteryLayout = (RelativeLayout) findViewById(R.id.dailyLotteryLayout);
		dailyLotteryLayout.setOnClickListener(this);
		myShakeHistoryLayout = (RelativeLayout) findViewById(R.id.myShakeHistoryLayout);
		myShakeHistoryLayout.setOnClickListener(this);
		collectionLayout = (RelativeLayout) findViewById(R.id.collectionLayout);
		collectionLayout.setOnClickListener(this);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.clearCacheLayout);
		clearCacheLayout.setOnClickListener(this);
		feedbackLayout = (RelativeLayout) findViewById(R.id.feedbackLayout);
		feedbackLayout.setOnClickListener(this);
		aboutUsLayout = (RelativeLayout) findViewById(R.id.aboutUsLayout);
		aboutUsLayout.setOnClickListener(this);
		versionLayout = (RelativeLayout) findViewById(R.id.versionLayout);
		versionLayout.setOnClickListener(this);
		cityLayout = (RelativeLayout) findViewById(R.id.cityLayout);
		cityLayout.setOnClickListener(this);
		privacyLayout = (RelativeLayout) findViewById(R.id.privacyLayout);
		privacyLayout.setOnClickListener(this);
		featuresLayout = (RelativeLayout) findViewById(R.id.featuresLayout);
		featuresLayout.setOnClickListener(this);
		newMsgView = (TextView) findViewById(R.id.newMsgView);
		loginLayout = (LinearLayout) findViewById(R.id.loginLayout);

		// From API 21 the header also extends under the status bar, so its height grows by the
		// status bar height, e.g. 200 px plus a 24 px bar gives 224 px.
		if (Build.VERSION.SDK_INT >= 21) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.loginLayout.getLayoutParams();
			int top = PublicFunction.getStatusBarHeight(this);
			Log.d("top", top + "");
			layoutParams.height += top;
			loginLayout.setLayoutParams(layoutParams);
			Log.d("top",loginLayout.getLayoutParams().height+"");
		}

		settingBt = (ImageView) findViewById(R.id.settingBt);
		settingBt.setOnClickListener(this);
		userPhotoView = (ImageView) findViewById(R.id.userPhotoView);
		userPhotoView.setOnClickListener(this);
		userNameView = (TextView) findViewById(R.id.userNameView);
		userNameView.setOnClickListener(this);
		myPostLayout = (LinearLayout) findViewById(R.id.myPostLayout);
		myPostLayout.setOnClickListener(this);
		myMsgLayout = (RelativeLayout) findViewById(R.id.myMsgLayout);
		myMsgLayout.setOnClickListener(this);
		myFollowLayout = (RelativeLayout) findViewById(R.id.myFollowLayout);
		myFollowLayout.setOnClickListener(this);
		newPostView = (TextView) findViewById(R.id.newPostView);
		authenStatusTv = (TextView) findViewById(R.id.authenStatusTv);
		orangeView = (ImageView) findViewById(R.id.orangeView);
		cityTv = (TextView) findViewById(R.id.cityTv);
		// Opened here so that the editor exists before any setUserInfo callback writes to it.
		preferences = getSharedPreferences("result", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// 如果已经登陆获取本地数据设置userName
		if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
			isLogined = true;
			user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
			setUserInfoByLocal();
			tv_Score.setVisibility(View.VISIBLE);
			myScoreTip.setVisibility(View.VISIBLE);
		}
		// The lottery row is shown only when the application reports the lottery as enabled.
		if (MyRadioApplication.getInstance().isShowLottery()) {
			dailyLotteryLayout.setVisibility(View.VISIBLE);
		} else {
			dailyLotteryLayout.setVisibility(View.GONE);
		}
		// The certification text starts from the per-user cache file that getAuthenStatus writes,
		// so the last known status shows before the network answers.
		if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
			User user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
			if (user == null) {
				authenStatusTv.setText("未认证");
			} else {
				authenObject = (AuthenObject) FileUtilsFactory
						.getFileUtilsInstance().readObjectFromFile(
								Constant.DATA_CACHE_PATH + user.getMemberId()
										+ "authenObject");
				setAuthenStatus(authenObject);
			}
		} else {
			authenStatusTv.setText("未认证");
		}

		// The city held by the application is preferred; the "city" preference is only a fallback
		// when that value is empty.
		String cityStr = MyRadioApplication.getInstance().getCity();
		if (TextUtils.isEmpty(cityStr)) {
			cityStr = PreferenceUtilsFactory.getPreferenceUtilsInstance(this)
					.getStr("city");
		}
		// A trailing "市" is dropped for display, e.g. "北京市" becomes "北京".
		if (cityStr.endsWith("市")) {
			cityStr = cityStr.substring(0, cityStr.length() - 1);
		}
		cityTv.setText(cityStr);
	}

	/**
	 * 获取未领取的奖品数量
	 */
	private void getNewPrize() {
		// Asks the server how many prizes are still unclaimed and shows the count badge; nothing
		// happens while offline, and a logged-out user is sent with an empty userid.
		if (WebUtil.isConnected(this)) {
			String userId = "";
			if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
				User u = UserUtilsFactory.getUserUtilsInstance(this).getUser();
				if (u != null) {
					userId = u.getMemberId();

				}
			}
			// The device is identified by its IMEI alongside the member id, so the count also
			// applies when not logged in.
			String url = "http://api.fmradio.example/lotteryactive/notreceive?" + "userid=" + userId + "&mac="
					+ Device.getIMEI(this);
			MyRadioHttpClient.get(url, null,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  byte[] bytes) {
							String response = new String(bytes);
							if (!TextUtils.isEmpty(response)) {
								try {
									JSONObject object = new JSONObject(response);
									// If the body is not valid JSON, newPrizeNum keeps its earlier
									// value, and that value still decides the badge below.
									newPrizeNum = object.getString("number");
								} catch (JSONException e) {

								}
								// Null or "0" hides the badge; any other value is shown with the
								// unit "个", e.g. "3" becomes "3个".
								if (newPrizeNum != null
										&& !newPrizeNum.equals("0")) {
									newPrizeView.setVisibility(View.VISIBLE);
									newPrizeView.setText(newPrizeNum + "个");
								} else {
									newPrizeView.setVisibility(View.GONE);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  byte[] bytes, Throwable throwable) {
							// Failure clears the count so that null means no data, as the field
							// comment describes.
							newPrizeNum = null;
							newPrizeView.setVisibility(View.GONE);
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
					});
		}
	}

	/**
	 * 获取汽车圈消息内容
	 */
	private void getSocialMessage() {
		// Fetches car-circle messages for the logged-in user and passes them to handleSocialMsg;
		// when logged out the badge and the application-wide flag are cleared at once.
		if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()
				&& user != null) {
			CarCirclePostUtilsFactory
					.getCarCirclePostUtilsInstance(UserCenter.this)
					.getMessage(user.getMemberId(), 1,
							new GetCirclePostListener() {

								@Override
								public void onStart() {
								}

								@Override
								public void onGetMsgSuccess(
										List<MsgObject> msgObjects) {
									handleSocialMsg(msgObjects);

								}

								@Override
								public void onFailure(String msg) {
								}

								@Override
								public void onEnd() {
								}
							});
		} else {
			hasNewMsg = false;
			// The flag is published to the application so that other screens can read whether new
			// messages exist.
			MyRadioApplication.getInstance().setHasNewMsg(hasNewMsg);
			newMsgView.setVisibility(View.GONE);
		}
	}

	/**
	 * Combines circle messages with unread chat sessions into one badge, e.g. 3 circle messages
	 * and 2 unread sessions show "5".
	 */
	private void handleSocialMsg(List<MsgObject> msgObjects) {
		newMsgNum = 0;
		if (msgObjects != null && msgObjects.size() > 0) {
			newMsgNum = msgObjects.size();
			// A non-empty list is saved to the social message cache file, and an empty or null
			// list deletes that file, so the file holds only the latest non-empty result.
			FileUtilsFactory.getFileUtilsInstance().saveObject2File(msgObjects,
					Constant.SOCIAL_MSG_CACHE_PATH);
		} else {
			FileUtilsFactory.getFileUtilsInstance().deleteFiles(
					Constant.SOCIAL_MSG_CACHE_PATH);
		}
		// 查询会话消息列表信息
		int unreadCount = IMessageSqlManager.qureyAllSessionUnreadCount();
		// Unread chat sessions are counted from the local message database and added even when the
		// circle list is empty.
		newMsgNum += unreadCount;
		// A total of 0 hides the badge and clears hasNewMsg; the application flag is then set from
		// the same value.
		if (newMsgNum > 0) {
			hasNewMsg = true;
			newMsgView.setText(newMsgNum + "");
			newMsgView.setVisibility(View.VISIBLE);
		} else {
			hasNewMsg = false;
			newMsgView.setVisibility(View.GONE);
		}
		MyRadioApplication.getInstance().setHasNewMsg(hasNewMsg);
	}

	/**
	 * 计算Image的缓存大小
	 */
	private void displayCacheSize() {
		// Sums the image cache directory on a worker thread so file walking does not block the UI,
		// then posts the formatted size back to the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// With storage unmounted the size is not recomputed, and the previous cacheSize is
				// shown.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					cacheSize = FileUtilsFactory.getFileUtilsInstance()
							.getFileSize(Constant.IMAGE_CACHE_PATH);
				}
				final String sizeFormat = PublicFunction
						.formatFileSize(cacheSize);
				// Views may only be touched on the main thread, so the text is set through the
				// handler created with this activity.
				handler.post(new Runnable() {
					@Override
					public void run() {
						cacheSizeView.setText(sizeFormat);
					}
				});
			}
		}).start();
	}

	/**
	 * Asks for confirmation first; the left button (确定) runs clearCache through onClickLeft and
	 * the right button (取消) only dismisses.
	 */
	private void showClearCacheDialog() {
		myClearCacheDialog = new MyCustomDialog(
				UserCenter.this, R.style.fullScreenDialog);
		myClearCacheDialog.setText(
				"提示", "缓存文件可以帮您节省流量，确定要清除吗？",
				"确定", "取消");
		myClearCacheDialog.setClickListener(this);
		myClearCacheDialog.show();
	}

	/**
	 * Shows loading, measures the cache on the calling thread, and hands the size and the handler
	 * to ClearCacheThread; handler cases 2 and 3 are the ones that close this loading indicator.
	 */
	private void clearCache() {
		showLoading();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheSize = FileUtilsFactory.getFileUtilsInstance().getFileSize(
					Constant.IMAGE_CACHE_PATH);
		}
		ClearCacheThread clearThread = new ClearCacheThread(handler, cacheSize);
		clearThread.start();
	}

	/**
	 * Keeps the screen in step with login changes made elsewhere in the app; each action updates
	 * isLogined and user before touching views.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();

			if (action.equals("reset_pwd_action")) {
				isLogined = true;
				// The "user" extra must be present, since bundle.get is called on the extras
				// without a null check.
				user = (User) bundle.get("user");
				setUserInfo(user);
				tv_Score.setVisibility(View.VISIBLE);
				myScoreTip.setVisibility(View.VISIBLE);
			} else if (action.equals("logout")) {
				// A plain logout clears local state only, while an invalid token below also opens
				// SignInActivity through turn2Login, because user is then null.
				isLogined = false;
				user = null;
				logout();
			} else if (action.equals("token_invalid")) {
				isLogined = false;
				user = null;
				logout();
				turn2Login();
			} else if (action.equals("finish")
					|| action.equals("finish")) {
				// After a login elsewhere the user is reloaded from the store, and the "type"
				// extra (default PHONE_LOGIN) decides which profile URL setUserInfo will use.
				if (UserUtilsFactory.getUserUtilsInstance(UserCenter.this)
						.isLogin()) {
					isLogined = true;
					user = UserUtilsFactory.getUserUtilsInstance(UserCenter.this).getUser();
					tv_Score.setVisibility(View.VISIBLE);
					myScoreTip.setVisibility(View.VISIBLE);
					loginType = intent.getIntExtra("type", PHONE_LOGIN);
					boolean isBingPhone = intent.getBooleanExtra("isBingPhone", false);
					// The phone binding screen opens only when the sender asked for it and the
					// user still has no bound phone, and setUserInfo still runs afterwards.
					if (isBingPhone && !user.isHasBindPhone()) {
						Intent bindPhoneIntent = new Intent(UserCenter.this, BindingPhoneActivity.class);
						bindPhoneIntent.putExtra("token", user.getToken());
						bindPhoneIntent.putExtra("isFromUserCenter", true);
						startActivity(bindPhoneIntent);
					}
					setUserInfo(user);
				}
			} else {
				//修改个人信息
				if (action.equals("finish") && UserUtilsFactory.getUserUtilsInstance(UserCenter.this)
						.isLogin()) {
					String name = intent.getStringExtra("nickname");
					userNameView.setText(name);
				}
			}

		}
	};

	/**
	 * Receives results on the main thread: what 1 sets a cache size string, 2 and 3 end a cache
	 * clear with a message and close the loading indicator; other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String fileSize = (String) msg.obj;
				cacheSizeView.setText(fileSize);
				break;
			case 2:
				showMsg("删除成功");
				closeLoading();
				break;
			case 3:
				showMsg("已无缓存数据");
				closeLoading();
				break;
			}
		}
	};

	/**
	 * 将头像模糊处理后保存并设为登录区背景
	 */
	private Handler backgroundHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bitmap blurBp = BlurImageView.BlurImages(initAvatarBp, UserCenter.this);
			// The file name comes from the message's data bundle under "fileName", so a sender
			// must put it there.
			String fileName = msg.getData().getString("fileName");
			FileUtilsFactory.getFileUtilsInstance().saveBitmap2jpg(blurBp,
					Constant.HEAD_CACHE_PATH, fileName);
			loginLayout.setBackground(new BitmapDrawable(blurBp));
		}
	};

	/**
	 * Callbacks for Weibo and WeChat login started from login(int); a success saves the user and
	 * login expiry, then loads the profile.
	 */
	private LoginListener loginListener = new LoginListener() {

		@Override
		public void onStart() {
			// The popup must have been created by displayLoginPopupWindow, because it is dismissed
			// here without a null check.
			loginPopupWindow.dismiss();
			showLoading();
		}

		@Override
		public void onFinish() {
			closeLoading();
		}

		@Override
		public void onSuccess(User u) {
			// The user and expiry are stored before setUserInfo, so the store already holds the
			// user when the profile request goes out.
			UserUtilsFactory.getUserUtilsInstance(UserCenter.this).saveUser(u);
			UserUtilsFactory.getUserUtilsInstance(UserCenter.this)
					.setLoginStatus(true, u.getExpires());
			isLogined = true;
			setUserInfo(u);
			user = u;
			getNewPrize();
		}

		@Override
		public void onFailure(String msg) {
			showMsg(msg);
		}
	};

	/**
	 * Dispatches every menu click; rows that need an account send logged-out users to
	 * SignInActivity with LOGIN_REQUEST and show "请先登录", and onActivityResult completes that
	 * login.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			finishActivity();
			break;
		case R.id.privacyLayout:
			Intent intent = new Intent(this, WebLink.class);
			intent.putExtra("link", "http://m.fmradio.example/chip_html/20160422/76b707d55f4d6fd10034e7d08a7c5197.html");
			intent.putExtra("title", "隐私政策");
			intent.putExtra("show_bottom", 2);
			startActivity(intent);
			break;
		case R.id.settingBt:
			Intent setupIntent = new Intent(UserCenter.this, Setting.class);
			setupIntent.putExtra("isLogined", isLogined);
			startActivity(setupIntent);
			break;
		case R.id.userPhotoView:
		case R.id.userNameView:
			turn2Login();
			break;
		case R.id.logoutBt:
			showLogoutDialog();
			break;
		case R.id.myPostLayout:
			if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
				gotoActivity(MyPostHome.class, false);
			} else {
				// The sign-in result comes back through onActivityResult; the tapped screen is not
				// opened automatically afterwards.
				Intent intent1 = new Intent(this, SignInActivity.class);
				startActivityForResult(intent1, LOGIN_REQUEST);
				showMsg("请先登录");
			}
			break;
		case R.id.myMsgLayout:
			if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
				gotoActivity(MyMsgActivity.class, false);
				newMsgView.setVisibility(View.GONE);
			} else {
				Intent intent1 = new Intent(this, SignInActivity.class);
				startActivityForResult(intent1, LOGIN_REQUEST);
				showMsg("请先登录");
			}
			break;
		case R.id.myFollowLayout:
			if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
				gotoActivity(MyFollowActivity.class, false);
			} else {
				Intent intent1 = new Intent(this, SignInActivity.class);
				startActivityForResult(intent1, LOGIN_REQUEST);
				showMsg("请先登录");
			}
			break;
		case R.id.carAuthenLayout:
			if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
				// With no certification record, or a record whose certify value is "4", the
				// CarAuthenticateNew screen opens; any other record opens CarAuthenticate.
				if (authenObject == null
						|| authenObject.getCertify().equals("4")) {
					startActivity(new Intent(this, CarAuthenticateNew.class));
				} else {
					startActivity(new Intent(this, CarAuthenticate.class));
				}
			} else {
				Intent intent1 = new Intent(this, SignInActivity.class);
				startActivityForResult(intent1, LOGIN_REQUEST);
				showMsg("请先登录");
			}
			break;
		case R.id.cityLayout:
			// The current city is passed to the picker, and the choice comes back under
			// CALL_SELECT_CITY.
			Intent cityIntent = new Intent(UserCenter.this,
					SelectCityActivity.class);
			cityIntent.putExtra("city", MyRadioApplication.getInstance()
					.getCity());
			startActivityForResult(cityIntent, CALL_SELECT_CITY);
			break;
		case R.id.activityZoneLayout:
			// The activity, task and lottery pages authenticate through the token of the user
			// field placed into the URL.
			if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
				Intent intent2 = new Intent(this, WebLink.class);
				String url = String.format("http://ad.fmradio.example/active/index?token=%s",
						this.user.getToken());
				intent2.putExtra("web_native_title", true);
				intent2.putExtra("link", url);
				intent2.putExtra("title", "活动专区");
				intent2.putExtra("show_bottom", 2);
				startActivity(intent2);
			} else {
				Intent intent1 = new Intent(this, SignInActivity.class);
				startActivityForResult(intent1, LOGIN_REQUEST);
				showMsg("请先登录");
			}
			break;
		case R.id.dailyTaskLayout:
			if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
				Intent intent3 = new Intent(this, WebLink.class);
				String url = String.format("http://ad.fmradio.example/integral/mission?token=%s",
						this.user.getToken());
				intent3.putExtra("web_native_title", false);
				intent3.putExtra("link", url);
				intent3.putExtra("title", "每日任务");
				intent3.putExtra("show_bottom", 2);
				startActivity(intent3);
			} else {
				Intent intent1 = new Intent(this, SignInActivity.class);
				startActivityForResult(intent1, LOGIN_REQUEST);
				showMsg("请先登录");
			}
			break;
		case R.id.dailyLotteryLayout:
			if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
				Intent intent3 = new Intent(this, WebLink.class);
				String url = String.format("http://ad.fmradio.example/h5bigwheel/index?token=%s",
						this.user.getToken());
				intent3.putExtra("web_native_title", true);
				intent3.putExtra("link", url);
				intent3.putExtra("title", "每日抽大奖");
				startActivity(intent3);
			} else {
				Intent intent1 = new Intent(this, SignInActivity.class);
				startActivityForResult(intent1, LOGIN_REQUEST);
				showMsg("请先登录");
			}
			break;
		case R.id.myCardLayout:
			// Works without login: openid stays empty and the device IMEI identifies the user to
			// the page.
			String openid = "";
			if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
				UserUtilsFactory
						.getUserUtilsInstance(this).getUser().getUserId();
				openid = UserUtilsFactory
						.getUserUtilsInstance(this).getUser().getMemberId();
			}
			Intent intent4 = new Intent(this, WebLink.class);
			// The time parameter changes on every open, so each URL is different.
			String url = "http://ad.fmradio.example/h5cardpack/mycard?" + "userid=" + openid+
					"&mac=" + Device.getIMEI(this) + "&time="
					+ System.currentTimeMillis() ;
			intent4.putExtra("link", url);
			intent4.putExtra("title", "我的中奖记录");
			intent4.putExtra("show_bottom", 2);
			intent4.putExtra("web_native_title", true);
			startActivity(intent4);
			break;
		case R.id.feedbackLayout:
			gotoActivity(Feedback.class, false);
			break;
		case R.id.clearCacheLayout:
			showClearCacheDialog();
			break;
		case R.id.featuresLayout:
			gotoActivity(FunctionInfoActivity.class, false);
			break;
		case R.id.aboutUsLayout:
			gotoActivity(AboutUs.class, false);
			break;
		case R.id.myShakeHistoryLayout:
			// Like the card page, the shake history is reachable when logged out, with an empty
			// userid and the IMEI as deviceid.
			String userid = "";
			if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
				userid = UserUtilsFactory
						.getUserUtilsInstance(this).getUser().getMemberId();
			}
			Intent intent5 = new Intent(this, WebLink.class);
			String shakeUrl = "http://ad.fmradio.example/h5radio/myshake?" + "userid=" + userid
					+ "&deviceid=" + Device.getIMEI(this) + "&page=1";
			intent5.putExtra("link", shakeUrl);
			intent5.putExtra("title", "我的摇电台记录");
			intent5.putExtra("show_bottom", 2);
			intent5.putExtra("web_native_title",true);
			startActivity(intent5);
			break;
		case R.id.myBlackLayout:
			if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
				startActivity(new Intent(this, BlackListActivity.class));
			} else {
				Intent intent1 = new Intent(this, SignInActivity.class);
				startActivityForResult(intent1, LOGIN_REQUEST);
				showMsg("请先登录");
			}
			break;
		case R.id.collectionLayout:
			gotoActivity(Collection.class, false);
			break;
		case R.id.versionLayout:
			checkAppVersion();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the profile screen when logged in with a known user, otherwise SignInActivity; the
	 * avatar and the name both route here.
	 */
	private void turn2Login() {
		if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()
				&& user != null) {
			Intent intent = new Intent(UserCenter.this, SelfDataActivity.class);
			intent.putExtra("name", userNameView.getText().toString());
			// Mobile and invitecode are the values setUserInfo last saved, and are null if no
			// profile fetch has succeeded yet.
			String mobile = preferences.getString("mobile", null);
			String invitecode = preferences.getString("invitecode", null);
			intent.putExtra("mobile", mobile);
			intent.putExtra("invitecode", invitecode);
			intent.putExtra("photoUrl", user.getPhotoUrl());
			startActivityForResult(intent, USERCENTER_NICKNAME_REQUEST);
		} else {
			Intent intent = new Intent(this, SignInActivity.class);
			startActivityForResult(intent, LOGIN_REQUEST);
		}
	}

	/**
	 * Finishes sign-in and city selection started from this screen; other request codes and
	 * cancelled results change nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LOGIN_REQUEST && resultCode == Activity.RESULT_OK) {
			isLogined = true;
			// loginType is not changed here, so setUserInfo uses whatever value the field already
			// holds, PHONE_LOGIN unless a "finish" broadcast set another.
			user = (User) data.getExtras().get("user");
			setUserInfo(user);
		}
		if (requestCode == CALL_SELECT_CITY && resultCode == Activity.RESULT_OK) {
			// The chosen city goes to the application and the label as returned, without the "市"
			// trimming done in initUI.
			String cityStr = data.getStringExtra("city");
			MyRadioApplication.getInstance().setCity(cityStr);
			cityTv.setText(cityStr);
		}
	}

	/**
	 * Shows the third-party login popup only when logged out; the popup calls back into
	 * onWeiboLogin or onWeixinLogin.
	 */
	private void displayLoginPopupWindow() {
		if (!UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
			loginPopupWindow = new LoginPopupWindow(this, this);
			loginPopupWindow.showAtLocation((View) findViewById(R.id.parentLayout),
					Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public void onWeiboLogin() {
		login(WEIBO_LOGIN);
	}

	@Override
	public void onWeixinLogin() {
		login(WEIXIN_LOGIN);
	}

	/**
	 * WEIBO_LOGIN selects Weibo and any other value selects WeChat; the parameter shadows the
	 * field, so the loginType field itself is not changed here.
	 */
	private void login(int loginType) {
		LoginUtils loginUtils;
		if (loginType == WEIBO_LOGIN) {
			loginUtils = new WeiboLogin(UserCenter.this, loginListener);

		} else {
			loginUtils = new WeixinLogin(UserCenter.this, loginListener);
		}
		loginUtils.login();
	}

	/**
	 * Confirmation calls onConfirmBtClick, which logs out, and cancel does nothing.
	 */
	private void showLogoutDialog() {
		MyDialog dialog = new MyDialog(this, R.style.MyDialog);
		dialog.setMsg("您确定要退出吗？");
		dialog.setButtonClickListener(this);
		dialog.showDialog(R.layout.delete_dialog, 0, 0);
	}

	/**
	 * Clears the stored login and returns the header to its logged-out look, then refetches the
	 * prize badge, which now goes out with an empty userid.
	 */
	private void logout() {
		UserUtilsFactory.getUserUtilsInstance(this).logout();
		userNameView.setText("点击登录");
		userPhotoView.setImageResource(R.drawable.icon_personal_center);
		logoutBt.setVisibility(View.GONE);
		getNewPrize();
		tv_Score.setVisibility(View.GONE);
		myScoreTip.setVisibility(View.GONE);
	}

	/**
	 * Fetches the full profile for the given user; on success it saves the profile to preferences
	 * and the user store, adopts it as user and redraws the header, and on a non-zero errcode it
	 * logs out.
	 */
	private void setUserInfo(final User u) {
		// 设置用户的信息
		if (u != null) {
			String url;
			// PHONE_LOGIN sends only the token; Weibo adds sitefrom=weibo, and any other value
			// adds sitefrom=weixin.
			if (loginType == PHONE_LOGIN) {
				url = "http://api.fmradio.example/memberapi/mbgetinfo?token=%s";
				url = String.format(url, u.getToken());
			} else if (loginType == WEIBO_LOGIN) {
				url = "http://api.fmradio.example/memberapi/mbgetinfo?" + "token=%s&sitefrom=%s";
				url = String.format(url, u.getToken(), "weibo");
			} else {
				url = "http://api.fmradio.example/memberapi/mbgetinfo?" + "token=%s&sitefrom=%s";
				url = String.format(url, u.getToken(), "weixin");
			}
			// Every outcome closes this indicator: success and failure both call closeLoading
			// before anything else.
			showLoading();
			MyRadioHttpClient.get(url, null,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  byte[] responseBody) {
							closeLoading();
							final String response = new String(responseBody);
							try {
								JSONObject obj = new JSONObject(response);
								int errcode = obj.getInt("errcode");
								String errmsg = obj.getString("errmsg");
								// errcode 0 is success; every field read below must exist in
								// "data", or the JSONException skips the rest of the update.
								if (errcode == 0) {
									JSONObject sub_obj = obj
											.getJSONObject("data");
									String mobile = sub_obj.getString("mobile");
									String nickName = sub_obj
											.getString("nick");
									String score = sub_obj.getString("score");
									String headimg = sub_obj
											.getString("headimg");
									String invitecode = sub_obj
											.getString("invitecode");
									tv_Score.setText(score);
									// These values feed turn2Login and other readers of the
									// "result" preferences.
									editor.putString("name",nickName);
									editor.putString("score", score);
									editor.putString("mobile", mobile);
									editor.putString("invitecode", invitecode);
									editor.commit();
									u.setNickName(nickName);
									u.setPhotoUrl(headimg);
									u.setScore(score);
									UserUtilsFactory.getUserUtilsInstance(
                                            UserCenter.this).saveUser(u);
									user = u;
									setUserInfoByLocal();
								} else {
									// A server error shows its errmsg and ends the session
									// locally.
									showMsg(errmsg);
									isLogined = false;
									user = null;
									logout();
								}
							} catch (JSONException e) {
								// Malformed JSON is only printed; the header keeps its previous
								// content.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  byte[] responseBody, Throwable error) {
							Log.e("TAG", error.getMessage(), error);
							closeLoading();
							showMsg("加载失败");
						}
					});
		}
	}
	/**
	 * Refreshes only the score, with the same URL choice as setUserInfo, and updates the label,
	 * the preferences and the stored user; a network failure is only logged.
	 */
	private void setUserPointInfo(final User u) {
		// 设置用户的信息
		if (u != null) {
			String url;
			if (loginType == PHONE_LOGIN) {
				url = "http://api.fmradio.example/memberapi/mbgetinfo?token=%s";
				url = String.format(url, u.getToken());
			} else if (loginType == WEIBO_LOGIN) {
				url = "http://api.fmradio.example/memberapi/mbgetinfo?" + "token=%s&sitefrom=%s";
				url = String.format(url, u.getToken(), "weibo");
			} else {
				url = "http://api.fmradio.example/memberapi/mbgetinfo?" + "token=%s&sitefrom=%s";
				url = String.format(url, u.getToken(), "weixin");
			}
			MyRadioHttpClient.get(url, null,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  byte[] responseBody) {
							final String response = new String(responseBody);
							Log.d("TAG", "login string -> " + response);
							try {
								JSONObject obj = new JSONObject(response);
								int errcode = obj.getInt("errcode");
								String errmsg = obj.getString("errmsg");
								if (errcode == 0) {
									JSONObject sub_obj = obj
											.getJSONObject("data");
									String score = sub_obj.getString("score");
									tv_Score.setText(score);
									editor.putString("score", score);
									editor.commit();
									user.setScore(score);
									UserUtilsFactory.getUserUtilsInstance(
                                            UserCenter.this).saveUser(user);
								} else {
									showMsg(errmsg);
									logout();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  byte[] responseBody, Throwable error) {
							Log.e("TAG", error.getMessage(), error);
						}
					});
		}
	}

	/**
	 * Fills the header from the user field alone; after the avatar loads it keeps a blurred copy
	 * on disk named after the URL's hashCode.
	 */
	public void setUserInfoByLocal() {
		if (user != null) {
			userNameView.setText(user.getNickName());
			tv_Score.setText(user.getScore());
			final String photoUrl = user.getPhotoUrl();

			imageLoader.displayImage(photoUrl, userPhotoView,
					MyRadioApplication.getInstance().getDisplayImageOptions2(),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap bitmap) {
							if (!TextUtils.isEmpty(photoUrl)) {
								File file = null;
								// The text after the last "/" must not be empty, e.g. a URL ending
								// in "/" stops here and no blurred copy is written.
								String photoname = photoUrl.substring(photoUrl
										.lastIndexOf("/") + 1, photoUrl
										.length());
								if (photoname.length() == 0)
									return;
								Bitmap locBitmap = null;
								// An existing blurred copy is reused, so blurring and writing
								// happen only once per avatar URL.
								if (FileUtilsFactory.getFileUtilsInstance()
										.fileIsExists(
												Constant.HEAD_CACHE_PATH
														+ photoUrl.hashCode())) {
									file = new File(Constant.HEAD_CACHE_PATH
											+ photoUrl.hashCode());

								} else {
									if (bitmap != null) {
										locBitmap = BlurImageView
												.BlurImages(bitmap,
														UserCenter.this);
										FileUtilsFactory
												.getFileUtilsInstance()
												.saveBitmap2jpg(
														locBitmap,
														Constant.HEAD_CACHE_PATH,
														photoUrl.hashCode()
																+ "");

									}

								}
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		}
	}

	/**
	 * Shows loading while the version check runs; a newer version leads to showNewVersionInfo, and
	 * no update or an error gives a short message.
	 */
	private void checkAppVersion() {
		VersionUtilsFactory.getVersionUtilsInstance(this).checkAppVersion(
				new CheckVersionListener() {

					@Override
					public void onStart() {
						showLoading();
					}

					@Override
					public void onFinish() {
						closeLoading();
					}

					@Override
					public void onFailure(String msg) {
						showMsg(msg);
					}

					@Override
					public void onNoNewVersion() {
						showMsg("已是最新版本");
					}

					@Override
					public void onFoundNewVersion(String description,
												  final String downloadUrl) {
						showNewVersionInfo(description, downloadUrl);
					}
				});
	}

	/**
	 * The positive button hands the download URL to downloadAPK, and the negative one only closes
	 * the dialog.
	 */
	private void showNewVersionInfo(String versionDescription,
			final String downloadUrl) {
		new AlertDialog.Builder(this).setTitle("发现新版本")
				.setMessage(versionDescription)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadAPK(downloadUrl);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Only http and https URLs are opened through an ACTION_VIEW intent; any other value gives
	 * "下载地址错误".
	 */
	private void downloadAPK(String url) {
		if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		} else {
			showMsg("下载地址错误");
		}
	}
	/**
	 * Requests the certification record for the logged-in user, caches a non-null result under the
	 * same path initUI reads, and updates the label.
	 */
	private  void getAuthenStatus(){
		if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()
				&& user != null) {
			MyRadioHttpClient.get("http://api.fmradio.example/carcertify/getCertify?" + "userid="
					+ user.getMemberId(), null, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  byte[] responseBody) {
					// A response the factory cannot turn into a record gives null, which the label
					// shows as "未认证".
					authenObject = AuthenFactory.getAuthen(new String(responseBody));
					if (authenObject != null) {
						FileUtilsFactory.getFileUtilsInstance()
								.saveObject2File(
										authenObject,
												Constant.DATA_CACHE_PATH
												+ user.getMemberId()
												+ "authenObject");
					}
					setAuthenStatus(authenObject);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  byte[] responseBody, Throwable error) {
					closeLoading();

				}
			});
		}
	}
	/**
	 * Maps the certify value to the label: "0" is 认证中, "1" shows the car model, "2" is 认证失败, and
	 * any other value or null is 未认证.
	 */
	private void setAuthenStatus(AuthenObject authenObject){
		if (authenObject == null) {
			authenStatusTv.setText("未认证");
		} else {
			// The orange marker is hidden first and shown again only for "1", so it never stays
			// visible from an earlier status.
			orangeView.setVisibility(View.GONE);
			if (authenObject.getCertify().equals("0")) {
				authenStatusTv.setText("认证中");
			} else if (authenObject.getCertify().equals("1")) {
				authenStatusTv.setText(authenObject.getCarmodel());
				orangeView.setVisibility(View.VISIBLE);
			} else if (authenObject.getCertify().equals("2")) {
				authenStatusTv.setText("认证失败");
			} else {
				authenStatusTv.setText("未认证");
			}
		}
	}

	/**
	 * Called by IMessageSqlManager while registered from onResume; the whole badge is refetched
	 * rather than adjusted for the one session.
	 */
	@Override
	public void onChanged(String sessionId) {
		getSocialMessage();
	}

	/**
	 * Confirm in the logout dialog shown by showLogoutDialog.
	 */
	@Override
	public void onConfirmBtClick() {
		logout();
	}

	@Override
	public void onCancelBtClick() {
	}
	/**
	 * Left button of the clear-cache dialog, which showClearCacheDialog labels 确定: closes the
	 * dialog, then starts clearing.
	 */
	@Override
	public void onClickLeft() {
		myClearCacheDialog.dismiss();
		clearCache();
	}

	/**
	 * Right button, labelled 取消, only closes the dialog.
	 */
	@Override
	public void onClickRight() {
		myClearCacheDialog.dismiss();
	}
}
