/*
 * Shows the signed-in user's car verification record and lets them change the car model or plate
 * number and resubmit it. onCreate binds the views, then getData either sends the user to sign in
 * or fetches the record and fills the screen. Results from the sign-in, brand picker and
 * new-verification screens all come back through onActivityResult. The fields authenObject,
 * carBrandStr and carModelStr hold the server copy and the current selection. setSaveVisibility
 * compares them with the on-screen text, so the save button, and the leave confirmation in back,
 * appear only when something changed.
 */
package fm.taolue.letu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.object.AuthenFactory;
import fm.taolue.letu.object.AuthenObject;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.widget.FailureView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.cylenor.sdk.network.WebUtil;

public class CarAuthenticate extends BaseActivity implements OnClickListener {

	/**
	 * Request codes matched in onActivityResult; the brand picker is started with the literal 21
	 * instead.
	 */
	public static final int LOGIN_REQUEST = 10;
	public static final int AUTHEN_NEW_REQUEST = 11;

	private ImageView backBt;
	private LinearLayout carModelLayout, contentLayout;
	private TextView carModel, authNew, authenStatus, save;
	private EditText carNum;
	/**
	 * Brand and model are kept apart so they can be rejoined with one space when posted and when
	 * compared with the record.
	 */
	private String carBrandStr;
	private String carModelStr;
	/**
	 * Last record fetched; it stays null when the response gave none, and then setSaveVisibility
	 * always hides the save button.
	 */
	private AuthenObject authenObject;
	private FailureView failureView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_authenticate);
		init();
		getData();
	}

	private void init() {
		backBt = (ImageView) findViewById(R.id.backBt);
		authNew = (TextView) findViewById(R.id.authenticate_new);
		carModelLayout = (LinearLayout) findViewById(R.id.car_model_layout);
		carModel = (TextView) findViewById(R.id.car_model);
		carNum = (EditText) findViewById(R.id.car_num);
		authenStatus = (TextView) findViewById(R.id.authen_status);
		save = (TextView) findViewById(R.id.save);
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		failureView = (FailureView) findViewById(R.id.failure);

		authNew.setOnClickListener(this);
		backBt.setOnClickListener(this);
		carModelLayout.setOnClickListener(this);
		save.setOnClickListener(this);
		failureView.setOnClickListener(this);
	}

	private void getData() {
		// Without a login the sign-in screen is opened for a result, and onActivityResult calls
		// getData again only when it returns RESULT_OK.
		if (!UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
			showMsg("请登录");
			startActivityForResult(new Intent(this, SignInActivity.class), LOGIN_REQUEST);
		} else {
			User user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
			if (!WebUtil.isConnected(this)) {
				showFailure();
			} else {
				showLoading();
				// Content and failure views are hidden while the request runs; showContent or
				// showFailure reveals one of them when it ends.
				contentLayout.setVisibility(View.GONE);
				failureView.setVisibility(View.GONE);
				MyRadioHttpClient.get("http://api.app.example/carcertify/getCertify?userid="
						+ user.getMemberId(), null, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						authenObject = AuthenFactory.getAuthen(new String(responseBody));
						if (authenObject != null) {
							// car model is stored as "brand model"
							int index = authenObject.getCarmodel().indexOf(" ");
							carBrandStr = authenObject.getCarmodel().substring(0, index);
							carModelStr = authenObject.getCarmodel().substring(index + 1,
									authenObject.getCarmodel().length());
							carModel.setText(carModelStr);
							carNum.setText(authenObject.getLicense());
							// Certify codes "0", "1" and "2" map to the in-progress, verified and
							// failed labels; any other value shows the not-verified label.
							if (authenObject.getCertify().equals("0")) {
								authenStatus.setText("认证中");
							} else if (authenObject.getCertify().equals("1")) {
								authenStatus.setText("已认证");
							} else if (authenObject.getCertify().equals("2")) {
								authenStatus.setText("认证失败");
							} else {
								authenStatus.setText("未认证");
							}
						}
						// The watcher is attached only after the plate text has been filled in
						// above, so loading the record does not itself reveal the save button.
						carNum.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
								setSaveVisibility();
							}
						});
						showContent();
						closeLoading();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						closeLoading();
						showFailure();
					}

				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			back();
			break;
		case R.id.failure:
			// Retrying from the failure view checks connectivity first, so a tap while offline
			// only shows a message.
			if (!WebUtil.isConnected(CarAuthenticate.this)) {
				showMsg("没有可用的网络连接");
			} else {
				getData();
			}
			break;
		case R.id.authenticate_new:
			startActivityForResult(new Intent(this, CarAuthenticateNew.class), AUTHEN_NEW_REQUEST);
			break;
		case R.id.car_model_layout:
			startActivityForResult(new Intent(this, CarBrand.class), 21);
			break;
		case R.id.save:
			if (!WebUtil.isConnected(CarAuthenticate.this)) {
				showMsg("没有可用的网络连接");
			} else {
				// checkCarNum shows its own message when it rejects the plate, so a failed check
				// needs no further handling here.
				if (checkCarNum(carNum.getText().toString())) {
					showLoading("正在提交数据...");
					User user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
					RequestParams params = new RequestParams();
					params.put("userid", user.getMemberId());
					// Brand and model are rejoined with one space, the same form getData splits
					// and setSaveVisibility compares against.
					params.put("carmodel", carBrandStr + " " + carModelStr);
					params.put("license", carNum.getText().toString());
					MyRadioHttpClient.post("http://api.app.example/carcertify/addCertify", params,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									String jsonStr = new String(responseBody);
									try {
										JSONObject jsonObject = new JSONObject(jsonStr);
										showMsg(jsonObject.getString("msg"));
										// The reply carries "msg", which is always shown, and "r";
										// only r equal to 1 hides save and closes the screen. A
										// reply that is not JSON is only logged, and the loading
										// indicator still closes.
										if (jsonObject.getInt("r") == 1) {
											save.setVisibility(View.GONE);
											finish();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									closeLoading();
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										Throwable error) {
									closeLoading();
									showMsg("没有可用的网络连接");
								}
							});
				}
			}
			break;
		}
	}

	private void showContent() {
		contentLayout.setVisibility(View.VISIBLE);
		failureView.setVisibility(View.GONE);
	}

	private void showFailure() {
		contentLayout.setVisibility(View.GONE);
		failureView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A sign-in that returns any other result code triggers no reload.
		if (requestCode == LOGIN_REQUEST && resultCode == Activity.RESULT_OK) {
			getData();
		} else if (requestCode == 21 && data != null) {
			carBrandStr = data.getStringExtra("value_car_brand");
			carModelStr = data.getStringExtra("value_car_model");
			carModel.setText(carModelStr);
			setSaveVisibility();
		} else if (requestCode == AUTHEN_NEW_REQUEST && data != null) {
			// Only an explicit "success" result from the new-verification screen closes this
			// screen too.
			if (data.hasExtra("result") && data.getStringExtra("result").equals("success")) {
				finish();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean value = true;
		// The back key is always consumed, returning true, and is routed through back so unsaved
		// edits get the confirmation dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		} else {
			value = super.onKeyDown(keyCode, event);
		}
		return value;
	}

	private void back() {
		// A visible save button means the edits differ from the record. The dialog's left button
		// only dismisses it; the right one dismisses it and leaves.
		if (save.getVisibility() == View.VISIBLE) {
			final Dialog finishDialog = new Dialog(this, R.style.fullScreenDialog);
			View view = LayoutInflater.from(this).inflate(R.layout.authen_dialog, null);
			finishDialog.setContentView(view);
			TextView leftBt = (TextView) view.findViewById(R.id.leftBt);
			final TextView rightBt = (TextView) view.findViewById(R.id.rightBt);
			leftBt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finishDialog.cancel();
				}
			});
			rightBt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finishDialog.cancel();
					finishActivity();
				}
			});
			finishDialog.show();
		} else {
			finishActivity();
		}
	}

	private void setSaveVisibility() {
		// Save is shown when a record exists and either the plate or the joined "brand model"
		// differs from it. For example, record plate "AB12345" with "AB12346" typed shows it, and
		// typing "AB12345" back hides it unless the model also changed.
		if (authenObject != null && !authenObject.getLicense().equals(carNum.getText().toString())) {
			save.setVisibility(View.VISIBLE);
		} else if (authenObject != null && !authenObject.getCarmodel().equals(carBrandStr + " " + carModelStr)) {
			save.setVisibility(View.VISIBLE);
		} else {
			save.setVisibility(View.GONE);
		}
	}

	/**
	 * A plate must be at least seven characters long, begin with one CJK ideograph in U+4E00 to
	 * U+9FA5, and have an uppercase ASCII letter second. Characters after the second are not
	 * checked, so any string of seven or more characters that passes those two tests is accepted.
	 */
	private boolean checkCarNum(String num) {
		if (TextUtils.isEmpty(num)) {
			showMsg("车牌号码不能为空");
			return false;
		} else if (num.length() < 7) {
			showMsg("车牌号码格式不正确");
			return false;
		} else {
			Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
			// substring(0, 1) takes a single UTF-16 unit, and matches() requires that whole
			// one-character string to fit the class.
			String string = num.substring(0, 1);
			Matcher m = p.matcher(string);
			if (!m.matches()) {
				showMsg("车牌号码格式不正确");
				return false;
			} else {
				p = Pattern.compile("[A-Z]");
				string = num.substring(1, 2);
				m = p.matcher(string);
				if (!m.matches()) {
					showMsg("车牌号码格式不正确");
					return false;
				} else {
					return true;
				}

			}
		}

	}
}
