/*
 * Handles three ways of signing in. The phone form posts a hashed password and then fetches member
 * info; the WeChat and Weibo buttons hand off to WeixinLogin and WeiboLogin, which report back
 * through thirdLoginListener. Every successful path ends in loginSucceeded, which stores the user
 * and login type, broadcasts "finish" and returns the user. loginType is a field set before each
 * attempt so this shared ending can record which path was taken. Registration runs as two chained
 * results: the phone check answers in onActivityResult, which then starts RegisterAccountActivity,
 * whose result closes this screen the same way without a network call.
 */
package fm.taolue.letu.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.json.LoginResultFactory;
import fm.taolue.letu.user.LoginListener;
import fm.taolue.letu.user.LoginResult;
import fm.taolue.letu.user.User;
import fm.taolue.letu.user.WeiboLogin;
import fm.taolue.letu.user.WeixinLogin;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;

import org.json.JSONException;
import org.json.JSONObject;
import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

/**
 * @describe 登录: with phone and password, or through WeChat / Weibo; links to registration.
 * On success the user is saved and signed in (UserUtils), the way of signing in is kept under
 * "loginType" in the "result" preferences, a "finish" broadcast tells the user center (extras "type",
 * and "isBingPhone" for a third-party sign-in that may still have to bind a phone), and the screen
 * ends with RESULT_OK and the User under the "user" extra.
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Receivers must filter on this same action text for the sign-in broadcast to reach them.
	 */
	private static final String Finish = "finish";

	/**
	 * These values are stored under "loginType" and sent as the broadcast's "type" extra, so
	 * changing them changes numbers already saved in preferences.
	 */
	private static final int PHONE_LOGIN = 0;
	private static final int WEIBO_LOGIN = 1;
	private static final int WEIXIN_LOGIN = 2;

	/** The phone check (BindingPhoneActivity without a token) answers with the phone and its code. */
	private static final int VERIFY_PHONE_REQUEST = 1;
	/**
	 * Request code for RegisterAccountActivity, started only after the phone check answers with
	 * RESULT_OK.
	 */
	private static final int REGISTER_REQUEST = 2;

	private ImageView img_Back;
	private EditText ed_Phone, ed_Pwd;
	private Button btn_Login;
	private TextView tv_Register;
	private Button btn_Weixin, btn_Weibo;

	/**
	 * Holds the path the current or last attempt used. It is set before each request so
	 * loginSucceeded can record it. A third-party tap while a phone request runs overwrites it,
	 * since those buttons stay enabled.
	 */
	private int loginType = PHONE_LOGIN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		// ShareSDK is started for the lifetime of this screen and stopped in onDestroy.
		ShareSDK.initSDK(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

	private void initView() {
		img_Back = (ImageView) findViewById(R.id.img_Back_Si);
		img_Back.setOnClickListener(this);
		ed_Phone = (EditText) findViewById(R.id.ed_Phone_Si);
		ed_Pwd = (EditText) findViewById(R.id.ed_Pwd_Si);
		btn_Login = (Button) findViewById(R.id.btn_Login_Si);
		btn_Login.setOnClickListener(this);
		tv_Register = (TextView) findViewById(R.id.tv_Register_Si);
		tv_Register.setOnClickListener(this);
		btn_Weixin = (Button) findViewById(R.id.btn_Weixin_Si);
		btn_Weixin.setOnClickListener(this);
		btn_Weibo = (Button) findViewById(R.id.btn_Weibo_Si);
		btn_Weibo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_Back_Si:
			finishActivity();
			break;
		case R.id.btn_Login_Si:
			// Both fields are trimmed, so a password made only of spaces counts as empty, and
			// outer spaces never reach the hash.
			String phone = ed_Phone.getText().toString().trim();
			String pwd = ed_Pwd.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				showMsg("请输入手机号");
				ed_Phone.requestFocus();
			} else if (TextUtils.isEmpty(pwd)) {
				showMsg("请输入密码");
				ed_Pwd.requestFocus();
			} else if (pwd.length() < 6) {
				showMsg("密码长度至少6位");
				ed_Pwd.requestFocus();
			} else if (WebUtil.isConnected(this)) {
				login(phone, pwd);
			} else {
				showMsg("没有可用的网络，请稍后重试");
			}
			break;
		case R.id.tv_Register_Si:
			// Registration starts with the phone check, prefilled with whatever phone is typed
			// (possibly empty); its answer arrives in onActivityResult.
			Intent verifyIntent = new Intent(this, BindingPhoneActivity.class);
			verifyIntent.putExtra("phone", ed_Phone.getText().toString().trim());
			startActivityForResult(verifyIntent, VERIFY_PHONE_REQUEST);
			break;
		case R.id.btn_Weixin_Si:
			// Set before the third-party flow starts, because loginSucceeded reads it when
			// thirdLoginListener reports success.
			loginType = WEIXIN_LOGIN;
			new WeixinLogin(this, thirdLoginListener).login();
			break;
		case R.id.btn_Weibo_Si:
			loginType = WEIBO_LOGIN;
			new WeiboLogin(this, thirdLoginListener).login();
			break;
		}
	}

	/**
	 * Locks the phone form while a request runs so it cannot be sent twice; the third-party
	 * buttons are not included.
	 */
	private void setInputEnabled(boolean enabled) {
		btn_Login.setEnabled(enabled);
		ed_Phone.setEnabled(enabled);
		ed_Pwd.setEnabled(enabled);
	}

	/**
	 * 手机号登录: posts the phone and the MD5 of the password to the account server, which answers
	 * as for the third-party sign-in (LoginResultFactory); the nickname and avatar come after from
	 * the member info.
	 */
	private void login(final String phone, String pwd) {
		// Set again here because an earlier third-party tap may have changed it.
		loginType = PHONE_LOGIN;
		setInputEnabled(false);
		showLoading("正在登录...");
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		// The server receives only the MD5 hex of the trimmed password.
		params.put("password", MD5.stringToMD5(pwd));
		params.put("mac", Device.getIMEI(this));
		params.put("from", "Android");
		params.put("version", PublicFunction.getVersionName(this));
		String url = "http://api.radio.example/user/login";
		MyRadioHttpClient.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A null body or a null result from LoginResultFactory gives the generic message;
				// a result that is not a success shows the server's own message instead.
				LoginResult result = responseBody == null ? null
						: LoginResultFactory.createResult(new String(responseBody));
				if (result == null) {
					loginFailed("登录失败");
				} else if (!result.isSuccess()) {
					loginFailed(result.getMsg());
				} else {
					User user = new User();
					// The phone serves as the name until getUserInfo replaces it with the member's
					// nickname.
					user.setNickName(phone);
					user.setExpires(result.getExpires());
					user.setMemberId(result.getMemberid());
					user.setToken(result.getToken());
					user.setHasBindPhone(result.isHasBindPhone());
					// Sign-in is not finished here; the loading dialog and input lock stay until
					// getUserInfo ends in loginSucceeded.
					getUserInfo(user);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Any network or HTTP error shows the same message and unlocks the form.
				loginFailed("登录失败");
			}
		});
	}

	/**
	 * Undoes the loading state and input lock set by login, so the user can try again.
	 */
	private void loginFailed(String msg) {
		closeLoading();
		setInputEnabled(true);
		showMsg(msg);
	}

	/**
	 * Fills the nickname, avatar and score of the signed-in user from the member info, then ends
	 * the sign-in; without them the user keeps the phone as its name.
	 */
	private void getUserInfo(final User user) {
		// The token from the login reply is put into the query string as is.
		String url = String.format("http://api.fmradio.example/memberapi/mbgetinfo?token=%s", user.getToken());
		MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						// Only errcode 0 fills the user. A missing field or malformed JSON throws
						// and is caught, so fields read before it stay set, and the sign-in still
						// completes.
						if (obj.getInt("errcode") == 0) {
							JSONObject data = obj.getJSONObject("data");
							user.setNickName(data.getString("nick"));
							user.setPhotoUrl(data.getString("headimg"));
							user.setScore(data.getString("score"));
							// These values are committed synchronously to the "result" preferences
							// before loginSucceeded runs.
							SharedPreferences.Editor editor = getSharedPreferences("result", Context.MODE_PRIVATE).edit();
							editor.putString("name", user.getNickName());
							editor.putString("score", user.getScore());
							editor.putString("mobile", data.getString("mobile"));
							editor.putString("invitecode", data.getString("invitecode"));
							editor.commit();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				loginSucceeded(user);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed info request does not fail the sign-in; the user keeps the fields from
				// the login reply.
				loginSucceeded(user);
			}
		});
	}

	/**
	 * Saves the user as signed in and returns it to the screen that asked for the sign-in.
	 */
	private void loginSucceeded(User user) {
		closeLoading();
		setInputEnabled(true);
		// Saves the user and marks the session signed in until the expiry from the login reply.
		UserUtilsFactory.getUserUtilsInstance(this).saveUser(user);
		UserUtilsFactory.getUserUtilsInstance(this).setLoginStatus(true, user.getExpires());
		getSharedPreferences("result", Context.MODE_PRIVATE).edit().putInt("loginType", loginType).commit();

		Intent broadcast = new Intent(Finish);
		broadcast.putExtra("type", loginType);
		// True for WeChat or Weibo sign-ins, false for the phone form.
		broadcast.putExtra("isBingPhone", loginType != PHONE_LOGIN);
		sendBroadcast(broadcast);

		Intent intent = new Intent();
		intent.putExtra("user", user);
		// putExtra with a User compiles only because User is Serializable or Parcelable.
		setResult(RESULT_OK, intent);
		finishActivity();
	}

	/**
	 * Connects the third-party login objects to this screen: they drive the loading dialog through
	 * onStart and onFinish, and end in loginSucceeded or a message. Unlike the phone path, the
	 * phone inputs are never locked here.
	 */
	private LoginListener thirdLoginListener = new LoginListener() {

		@Override
		public void onStart() {
			showLoading("正在登录...");
		}

		@Override
		public void onFinish() {
			closeLoading();
		}

		@Override
		public void onSuccess(User user) {
			loginSucceeded(user);
		}

		@Override
		public void onFailure(String msg) {
			showMsg(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without RESULT_OK or data, e.g. the user backing out of the phone check, leaves
		// this screen open as it was.
		if (requestCode == VERIFY_PHONE_REQUEST && resultCode == RESULT_OK && data != null) {
			// 手机号验证通过，填写注册信息
			Intent intent = new Intent(this, RegisterAccountActivity.class);
			// The verified phone and its code from the check are forwarded to registration.
			intent.putExtra("phone", data.getStringExtra("phone"));
			intent.putExtra("code", data.getStringExtra("code"));
			startActivityForResult(intent, REGISTER_REQUEST);
		} else if (requestCode == REGISTER_REQUEST && resultCode == RESULT_OK && data != null) {
			// 注册即登录: the registration has saved the user signed in already
			loginType = PHONE_LOGIN;
			// Only the type is recorded, the broadcast carries no isBingPhone extra, and the user
			// is passed back unchanged.
			User user = (User) data.getExtras().get("user");
			getSharedPreferences("result", Context.MODE_PRIVATE).edit().putInt("loginType", loginType).commit();
			Intent broadcast = new Intent(Finish);
			broadcast.putExtra("type", loginType);
			sendBroadcast(broadcast);
			Intent intent = new Intent();
			intent.putExtra("user", user);
			setResult(RESULT_OK, intent);
			finishActivity();
		}
	}
}
