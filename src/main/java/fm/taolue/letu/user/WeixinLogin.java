/*
 * Logs a user in through WeChat via ShareSDK, then registers that login with the app server and
 * reports through a LoginListener. login reuses an existing authorization when the platform's
 * stored data holds a user id. Otherwise it makes this object the platform listener and requests
 * the user's profile, which comes back in onComplete, onError or onCancel. Both paths build a User
 * from the platform's stored data and post postData to the handler, and the server answer adds
 * expiry, member id, token and phone binding before onSuccess. The Handler is created in the
 * constructor, so posted work runs on that thread's looper, which must exist.
 */
package fm.taolue.letu.user;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.json.LoginResultFactory;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.cylenor.sdk.device.Device;

public class WeixinLogin implements LoginUtils, PlatformActionListener {

	private static final String SITE_FROM = "weixin";

	private Context context;
	private Handler handler;

	private LoginListener loginListener;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public WeixinLogin(Context context, LoginListener listener) {
		this.context = context;
		this.handler = new Handler();
		this.loginListener = listener;
	}

	public void setLoginListener(LoginListener listener) {
		this.loginListener = listener;
	}

	@Override
	public void login() {
		Platform weixin = new Wechat(context);
		// With a stored authorization but an empty stored user id, login falls through to the full
		// authorization flow below.
		if (weixin.isValid()) {// 如果已经授权，则不会再次弹出授权界面
			// 获取用户分享信息
			String userId = weixin.getDb().getUserId();
			String userPhotoUrl = weixin.getDb().getUserIcon();
			String name = weixin.getDb().getUserName();
			String userGender = weixin.getDb().getUserGender();

			if (!TextUtils.isEmpty(userId)) {
				final User user = new User();
				user.setNickName(name);
				user.setPhotoUrl(userPhotoUrl);
				user.setUserId(userId);
				user.setGender(userGender);
				user.setPlatform(SITE_FROM);

				// postData is posted rather than called, so the request starts on the handler's
				// thread after login returns.
				handler.post(new Runnable() {
					@Override
					public void run() {
						postData(user);
					}
				});
				return;
			}
		}
		// The listener must be set before showUser, because its answer arrives only through
		// onComplete, onError or onCancel.
		weixin.setPlatformActionListener(this);
		weixin.SSOSetting(true);
		weixin.showUser(null);
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		// Cancelling only shows a message; the LoginListener gets no callback at all, not even
		// onFinish.
		showMsg("您取消了登录");
	}

	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> res) {
		// 授权完成后从平台数据中获取用户信息
		if (i == 8) {
			// 获取用户分享信息
			String name = platform.getDb().getUserName();
			// Only action code 8 reaches here. The response map is ignored and the fields come
			// from the platform's stored data, while an empty user id ends the flow with no
			// listener call.
			String userId = platform.getDb().getUserId();
			String userPhotoUrl = platform.getDb().getUserIcon();
			String userGender = platform.getDb().getUserGender();

			if (!TextUtils.isEmpty(userId)) {
				final User user = new User();
				user.setNickName(name);
				user.setPhotoUrl(userPhotoUrl);
				user.setUserId(userId);
				user.setGender(userGender);
				user.setPlatform(SITE_FROM);

				// Posting hands the request to the handler's thread, whatever thread delivered
				// this callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						postData(user);
					}
				});

			}
		}
	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {

		// Platform errors give a fixed message, and the throwable is dropped.
		if (loginListener != null) {
			loginListener.onFailure("登录失败");
		}

	}

	/**
	 * 向服务器请求登录，注册
	 * 
	 */
	private void postData(final User user) {
		String nickname = "";
		try {
			// Only the nickname is URL-encoded; the other values are joined into the query as they
			// are.
			nickname = URLEncoder.encode(user.getNickName(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "http://api.radio.example/user/login?sitefrom=" + SITE_FROM
				+ "&userid=" + user.getUserId() + "&nickname=" + nickname
				+ "&profile=" + user.getPhotoUrl() + "&mac="
				+ Device.getIMEI(context) + "&sex=" + user.getGender()
				+ "&from=Android&version=" + PublicFunction.getVersionName(context);
		// The listener hears onStart and onFinish around the request, with one onSuccess or
		// onFailure call from the handlers below.
		MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (loginListener != null) {
					loginListener.onStart();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (loginListener != null) {
					loginListener.onFinish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (loginListener != null) {
					String msg = "登录失败";
					// When the server sends a body, that raw text replaces the fixed failure
					// message.
					if (responseBody != null) {
						msg = new String(responseBody);
					}
					loginListener.onFailure(msg);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				final String loginString = new String(responseBody);

				// A null result is reported as a plain failure with the fixed message.
				LoginResult result = LoginResultFactory
						.createResult(loginString);
				if (result != null) {
					if (result.isSuccess()) {
						// 登录成功
						user.setExpires(result.getExpires());
						user.setMemberId(result.getMemberid());
						user.setToken(result.getToken());
						user.setHasBindPhone(result.isHasBindPhone());

						if (loginListener != null) {
							// The User now carries the server fields but is not saved here;
							// storing it is up to the listener.
							loginListener.onSuccess(user);
						}
					} else {
						// 登录失败，展示请求的结果
						if (loginListener != null) {
							loginListener.onFailure(result.getMsg());
						}
					}
				} else {
					if (loginListener != null) {
						loginListener.onFailure("登录失败");
					}
				}
			}
		});
	}

	/**
	 * 提示消息
	 * 
	 * @param msg
	 */
	private void showMsg(final String msg) {
		// Posting lets this be called from platform callbacks while the message is shown on the
		// handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				PublicFunction.showMsg(context, msg);
			}
		});
	}

}
