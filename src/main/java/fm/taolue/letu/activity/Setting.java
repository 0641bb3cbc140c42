/*
 * Settings screen that shows the login state and image cache size, and routes each row tap to
 * login, logout, cache clearing, a version check or another screen. Slow work runs off the main
 * thread and reports back through handler, either as posted Runnables or as messages with codes 1
 * to 3. Login goes from the popup to login(type), then a LoginUtils subclass, then loginListener,
 * which saves the user and fills the header. Logout goes from MyDialog to onConfirmBtClick and
 * then logout. ShareSDK is started in onCreate and stopped in onDestroy, and StatService gets
 * paired resume and pause calls.
 */
package fm.taolue.letu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;

import fm.taolue.letu.R;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.json.AppVersionFactory;
import fm.taolue.letu.listener.DialogButtonClickListener;
import fm.taolue.letu.object.AppVersion;
import fm.taolue.letu.thread.ClearCacheThread;
import fm.taolue.letu.user.LoginListener;
import fm.taolue.letu.user.LoginUtils;
import fm.taolue.letu.user.User;
import fm.taolue.letu.user.WeiboLogin;
import fm.taolue.letu.user.WeixinLogin;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.version.CheckVersionListener;
import fm.taolue.letu.version.VersionUtilsFactory;
import fm.taolue.letu.widget.LoginPopupWindow;
import fm.taolue.letu.widget.MyDialog;

public class Setting extends BaseActivity implements View.OnClickListener, DialogButtonClickListener, LoginPopupWindow.LoginPopupWindowListener {

	private ImageView backBt;
	private TextView cacheSizeView;// 缓存文件大小
	private LinearLayout loginLayout;
	private TextView userNameView;
	private ImageView userPhotoView;
	private RelativeLayout collectionLayout;// 我的收藏
	private RelativeLayout clearCacheLayout;// 清除缓存
	private RelativeLayout versionLayout;// 版本更新
	private RelativeLayout feedbackLayout;// 意见反馈
	private RelativeLayout aboutUsLayout;// 关于我们
	private ImageView logoutBt;
	private LoginPopupWindow loginPopupWindow;
	/**
	 * Written by the size thread and passed along when clearing. It stays 0 if external storage
	 * was never mounted while the size was read.
	 */
	private long cacheSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		ShareSDK.initSDK(this);
		initUI();
		displayCacheSize();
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
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		backBt = (ImageView) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);
		logoutBt = (ImageView) findViewById(R.id.logoutBt);
		logoutBt.setOnClickListener(this);
		// The logout button starts visible only for a logged-in user. Later, logout and
		// setUserInfo change it.
		if (UserUtilsFactory.getUserUtilsInstance(Setting.this).isLogin()) {
			logoutBt.setVisibility(View.VISIBLE);
		} else {
			logoutBt.setVisibility(View.GONE);
		}
		
		cacheSizeView = (TextView) findViewById(R.id.cacheSizeView);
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
		loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
		loginLayout.setOnClickListener(this);
		userPhotoView = (ImageView) findViewById(R.id.userPhotoView);
		userNameView = (TextView) findViewById(R.id.userNameView);
		if (UserUtilsFactory.getUserUtilsInstance(Setting.this).isLogin()) { 
			User user = UserUtilsFactory.getUserUtilsInstance(Setting.this).getUser();
			setUserInfo(user);
		}
	}
	
	/**
	 * 显示缓存文件的大小
	 */
	private void displayCacheSize() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without mounted external storage the size is not read, and cacheSize keeps its
				// previous value, which is 0 on the first run.
				String state = Environment.getExternalStorageState();
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					cacheSize = FileUtilsFactory.getFileUtilsInstance().getFileSize(Constant.IMAGE_CACHE_PATH);
				}
				final String sizeFormat = PublicFunction.formatFileSize(cacheSize);// 格式化文件大小
				// The text view may only be changed on the main thread, so the formatted size is
				// posted through handler, which is created on the main thread together with the
				// activity.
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
	 * 显示清除缓存文件对话框
	 */
	private void showClearCacheDialog() {
		new AlertDialog.Builder(Setting.this)
		.setTitle("提示").setMessage("缓存文件可以帮您节省流量，确定要清除吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				clearCache();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	/**
	 * 清除缓存文件
	 */
	private void clearCache() {
		showLoading();
		// The thread receives the last measured size and reports back through handler. The loading
		// indicator opened here is closed only by message codes 2 and 3.
		ClearCacheThread clearThread = new ClearCacheThread(handler, cacheSize);
		clearThread.start();
	}

	/**
	 * Code 1 carries an already formatted size string in msg.obj. Codes 2 and 3 end a cache clear
	 * with a message and close the loading indicator. Any other code is ignored.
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
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt: // 返回
			finishActivity();
			break;
		case R.id.logoutBt: // 注销
			showLogoutDialog();
			break;
		case R.id.loginLayout: // 登录
			displayLoginPopupWindow();
			break;
		case R.id.collectionLayout: // 我的收藏
			gotoActivity(Collection.class, false);
			break;
		case R.id.clearCacheLayout: // 清除缓存
			showClearCacheDialog();
			break;
		case R.id.versionLayout: // 版本更新
			checkAppVersion();
			break;
		case R.id.feedbackLayout: // 意见反馈
			gotoActivity(Feedback.class, false);
			break;
		case R.id.aboutUsLayout: // 关于我们
			gotoActivity(AboutUs.class, false);
			break;
		}
	}

	/**
	 * 显示登录菜单窗口
	 */
	private void displayLoginPopupWindow() {
		// Does nothing for a logged-in user, so the header row acts as a login button only when
		// logged out. Each tap creates a new popup and keeps it in loginPopupWindow so login can
		// dismiss it.
		if (!UserUtilsFactory.getUserUtilsInstance(Setting.this).isLogin()) {
			loginPopupWindow = new LoginPopupWindow(Setting.this, Setting.this);
			loginPopupWindow.showAtLocation((View) findViewById(R.id.parentLayout), Gravity.CENTER, 0, 0);
		}
	}
	
	/**
	 * 第三方登录
	 * 
	 * @param loginType 1 微博 2 微信
	 */
	private void login(int loginType) {
		// Type 1 picks Weibo and any other value picks Weixin. The popup is dismissed right after
		// login starts, and results arrive through loginListener. This relies on loginPopupWindow
		// having been set by displayLoginPopupWindow.
		LoginUtils loginUtils = null;
		if (loginType == 1) {
			loginUtils = new WeiboLogin(Setting.this, loginListener);
		} else {
			loginUtils = new WeixinLogin(Setting.this, loginListener);
		}
		loginUtils.login();
		loginPopupWindow.dismiss();
	}
	
	/**
	 * 显示注销对话框
	 */
	private void showLogoutDialog() {
		// MyDialog reports its buttons back to this activity, so the confirm button reaches logout
		// through onConfirmBtClick.
		final MyDialog dialog = new MyDialog(Setting.this, R.style.MyDialog);
		dialog.setMsg("您确定要退出吗？");
		dialog.setButtonClickListener(Setting.this);
		dialog.showDialog(R.layout.delete_dialog, 0, 0);
	}

	/**
	 * 注销第三方登录
	 */
	private void logout() {
		// Clears the saved login, then returns the header to its logged-out look.
		UserUtilsFactory.getUserUtilsInstance(Setting.this).logout();
		userNameView.setText("点击登录");
		userPhotoView.setImageResource(R.drawable.default_photo);
		logoutBt.setVisibility(View.GONE);
	}
	
	/**
	 * 设置用户信息
	 */
	private void setUserInfo(User user) {
		// A null user changes nothing. An empty photo URL keeps whatever picture is already shown,
		// so a user without a photo keeps the default image.
		if (user != null) {
			logoutBt.setVisibility(View.VISIBLE);
			userNameView.setText(user.getNickName());
			String photoUrl = user.getPhotoUrl();
			if (!TextUtils.isEmpty(photoUrl)) {
				imageLoader.displayImage(photoUrl, userPhotoView, MyRadioApplication.getInstance().getDisplayImageOptions());
			}
		}
	}
	
	/**
	 * 检查版本更新
	 */
	private void checkAppVersion() {
		// The version utility drives the flow: onStart and onFinish open and close the loading
		// indicator, and the outcome callbacks choose between a message and the update dialog.
		VersionUtilsFactory.getVersionUtilsInstance(Setting.this).checkAppVersion(new CheckVersionListener() {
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
			public void onFoundNewVersion(String description, String downloadUrl) {
				showNewVersionInfo(description, downloadUrl);
			}
		});
	}
	
	/**
	 * 解析当前APP最新版本信息
	 */
	private void buildAppVersion(String versionJson) {
		AppVersion appVersion = AppVersionFactory.getAppVersion(versionJson);
		// The check time is saved before the result is examined, so a failed parse still counts as
		// a check.
		long nowTime = System.currentTimeMillis();
		PreferenceUtilsFactory.getPreferenceUtilsInstance(Setting.this).saveLong(getString(R.string.check_version_time), nowTime);
		if (appVersion != null) {
			try {
				int oldVersionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode; // 获取旧版本号
				int newVersionCode = appVersion.getVersionCode(); // 获取最新版本号
				// Compares integer version codes. Installed 12 and published 13 shows the dialog,
				// while a published code of 13 or lower against an installed 13 reports up to
				// date. Pipe characters in the description become line breaks in the dialog.
				if (newVersionCode > oldVersionCode) {
					String description = appVersion.getDescription().replace("|", "\n");
					String downloadUrl = appVersion.getDownloadUrl();
					showNewVersionInfo(description, downloadUrl);
				} else { // 已是最新版本
					showMsg("已是最新版本");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				showMsg("已是最新版本");
			}
		} else {
			showMsg("检查失败，请稍后重试");
		}
	}
	
	/**
	 * 显示最新版本信息
	 */
	private void showNewVersionInfo(final String versionDescription, final String downloadUrl) {
		new AlertDialog.Builder(Setting.this)
		.setTitle("发现新版本").setMessage(versionDescription)
		.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				downloadAPK(downloadUrl);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	
	/**
	 * 开始下载应用
	 * 
	 * @param url 文件的下载路径
	 */
	private void downloadAPK(String url) {
		// Only http and https addresses go to an ACTION_VIEW intent, which lets another app, such
		// as a browser, fetch the file. Anything else, including null, shows an error message.
		if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			startActivity(intent);
		} else {
			showMsg("下载地址错误");
		}
	}

	private LoginListener loginListener = new LoginListener() {
		@Override
		public void onStart() {
			showLoading();
		}

		@Override
		public void onFinish() {
			closeLoading();
		}
		
		@Override
		public void onSuccess(User user) {
			// Saves the user, marks the login valid with the expiry the login returned, then fills
			// the header and shows the logout button.
			UserUtilsFactory.getUserUtilsInstance(Setting.this).saveUser(user);
			UserUtilsFactory.getUserUtilsInstance(Setting.this).setLoginStatus(true, user.getExpires());
			setUserInfo(user);
		}

		@Override
		public void onFailure(String msg) {
			showMsg(msg);
		}
	};

	@Override
	public void onConfirmBtClick() {
		logout();
	}

	@Override
	public void onCancelBtClick() {
	}

	@Override
	public void onWeiboLogin() {
		// Called from the login popup; 1 and 2 are the type codes that login expects.
		login(1);
	}
	
	@Override
	public void onWeixinLogin() {
		login(2);
	}

}
