/*
 * Gets an SMS code for a phone number, then either binds the phone to an account on the server or
 * hands the phone and code back to the caller. isBindMode, true when a token was given, picks the
 * title, the button text and what confirming does. Both buttons first check the phone through
 * checkPhone. sendCode keeps the code button disabled until the server answers, and after a
 * successful send a one-minute CountDownTimer enables it again. onBound updates the saved user and
 * the preferences before the result is set and the screen finishes.
 */
package fm.taolue.letu.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.BaseActivity;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioHttpClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.cylenor.sdk.network.WebUtil;

/**
 * @describe 绑定手机: the phone is checked with a code sent to it by SMS.
 * With the "token" extra the phone is bound to that account and the screen ends with RESULT_OK and
 * "isHasBind"; opened from the user center right after a sign-in ("isFromUserCenter"), it also tells
 * the user center (a "finish" broadcast) to load the member info again. Without a token (the sign-in
 * screen, before registering) it only checks the phone and ends with RESULT_OK, "phone" and "code".
 */
public class BindingPhoneActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The action of the broadcast that onBound sends. A receiver has to register for this same
	 * string.
	 */
	private static final String Finish = "finish";
	private static final long CODE_INTERVAL = 60 * 1000L;

	private ImageView img_Back;
	private TextView tv_Title;
	private EditText ed_Phone, ed_Code;
	private Button btn_Get_Code, btn_Confirm;

	private String token;
	private boolean isFromUserCenter;
	/**
	 * Set only after a code has been sent. It is cancelled in onDestroy so its ticks stop touching
	 * the button once the screen is gone.
	 */
	private CountDownTimer codeTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_phone);
		// A missing or empty token puts the screen in verify mode.
		token = getIntent().getStringExtra("token");
		isFromUserCenter = getIntent().getBooleanExtra("isFromUserCenter", false);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (codeTimer != null) {
			codeTimer.cancel();
		}
	}

	private void initView() {
		img_Back = (ImageView) findViewById(R.id.img_Back_Bp);
		img_Back.setOnClickListener(this);
		tv_Title = (TextView) findViewById(R.id.tv_Title_Bp);
		ed_Phone = (EditText) findViewById(R.id.ed_Phone_Bp);
		ed_Code = (EditText) findViewById(R.id.ed_Code_Bp);
		btn_Get_Code = (Button) findViewById(R.id.btn_Get_Code_Bp);
		btn_Get_Code.setOnClickListener(this);
		btn_Confirm = (Button) findViewById(R.id.btn_Confirm_Bp);
		btn_Confirm.setOnClickListener(this);
		if (isBindMode()) {
			tv_Title.setText("绑定手机");
			btn_Confirm.setText("绑定");
		} else {
			tv_Title.setText("验证手机");
			btn_Confirm.setText("下一步");
			// The phone is prefilled only in verify mode.
			String phone = getIntent().getStringExtra("phone");
			if (!TextUtils.isEmpty(phone)) {
				ed_Phone.setText(phone);
			}
		}
	}

	private boolean isBindMode() {
		return !TextUtils.isEmpty(token);
	}

	@Override
	public void onClick(View v) {
		String phone = ed_Phone.getText().toString().trim();
		switch (v.getId()) {
		case R.id.img_Back_Bp:
			finishActivity();
			break;
		case R.id.btn_Get_Code_Bp:
			// checkPhone shows its own message and focuses the phone field when it fails.
			if (!checkPhone(phone)) {
				return;
			}
			if (WebUtil.isConnected(this)) {
				sendCode(phone);
			} else {
				showMsg("没有可用的网络，请稍后重试");
			}
			break;
		case R.id.btn_Confirm_Bp:
			String code = ed_Code.getText().toString().trim();
			if (!checkPhone(phone)) {
				return;
			}
			// The code is only checked for being non-empty. In verify mode the caller gets it
			// unchecked.
			if (TextUtils.isEmpty(code)) {
				showMsg("请输入验证码");
				ed_Code.requestFocus();
				return;
			}
			if (isBindMode()) {
				if (WebUtil.isConnected(this)) {
					bindPhone(phone, code);
				} else {
					showMsg("没有可用的网络，请稍后重试");
				}
			} else {
				// Verify mode returns the values without any network request.
				Intent intent = new Intent();
				intent.putExtra("phone", phone);
				intent.putExtra("code", code);
				setResult(RESULT_OK, intent);
				finishActivity();
			}
			break;
		}
	}

	private boolean checkPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			showMsg("请输入手机号");
			ed_Phone.requestFocus();
			return false;
		}
		// Exactly 11 digits are needed, so a 10-digit entry, or one containing a space or '+', is
		// rejected.
		if (phone.length() != 11 || !TextUtils.isDigitsOnly(phone)) {
			showMsg("请输入正确的手机号");
			ed_Phone.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * 获取验证码: the server sends the code by SMS; the button waits a minute before the next.
	 */
	private void sendCode(String phone) {
		// Disabled before the request so that a second tap cannot send another. The failure paths
		// enable it again, and after a success the timer does.
		btn_Get_Code.setEnabled(false);
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		MyRadioHttpClient.post("http://api.radio.example/memberapi/mbsendcode", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// errcode 0 means the code was sent; otherwise the server's errmsg is shown. A
					// reply without errcode throws JSONException and shows the generic message.
					if (obj.getInt("errcode") == 0) {
						showMsg("验证码已发送");
						startCodeTimer();
						// Returning here keeps the button disabled, so the timer alone enables it
						// again.
						return;
					}
					showMsg(obj.getString("errmsg"));
				} catch (JSONException e) {
					e.printStackTrace();
					showMsg("获取验证码失败");
				}
				btn_Get_Code.setEnabled(true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showMsg("获取验证码失败");
				btn_Get_Code.setEnabled(true);
			}
		});
	}

	private void startCodeTimer() {
		// A new timer for each sent code. The button stays disabled while one runs, so only one
		// can be counting at a time.
		codeTimer = new CountDownTimer(CODE_INTERVAL, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Whole seconds left, rounded down by integer division; 45300 ms left shows 45.
				btn_Get_Code.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				btn_Get_Code.setText("获取验证码");
				btn_Get_Code.setEnabled(true);
			}
		};
		codeTimer.start();
	}

	private void bindPhone(final String phone, String code) {
		// Both callbacks close the loading dialog and enable the button again, whatever the
		// outcome.
		btn_Confirm.setEnabled(false);
		showLoading("正在提交数据...");
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		params.put("validate", code);
		String url = String.format("http://api.radio.example/memberapi/mbbindmobile?token=%s", token);
		MyRadioHttpClient.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				closeLoading();
				btn_Confirm.setEnabled(true);
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (obj.getInt("errcode") == 0) {
						onBound(phone);
					} else {
						showMsg(obj.getString("errmsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showMsg("绑定失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				closeLoading();
				btn_Confirm.setEnabled(true);
				showMsg("绑定失败");
			}
		});
	}

	private void onBound(String phone) {
		showMsg("绑定成功");
		// The saved user is marked as bound so that other screens see it without a reload. This is
		// skipped when no user is saved.
		User user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
		if (user != null) {
			user.setHasBindPhone(true);
			UserUtilsFactory.getUserUtilsInstance(this).saveUser(user);
		}
		// The phone is written to the "result" preferences; commit writes it before returning.
		getSharedPreferences("result", Context.MODE_PRIVATE).edit().putString("mobile", phone).commit();
		if (isFromUserCenter) {
			Intent broadcast = new Intent(Finish);
			// The type extra carries the loginType stored in the same preferences, or 0 when it is
			// absent.
			broadcast.putExtra("type", getSharedPreferences("result", Context.MODE_PRIVATE).getInt("loginType", 0));
			sendBroadcast(broadcast);
		}
		Intent intent = new Intent();
		intent.putExtra("isHasBind", true);
		setResult(RESULT_OK, intent);
		finishActivity();
	}
}
