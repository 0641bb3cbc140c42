/*
 * First step of an accident claim: the user picks an accident type, whether anyone was hurt, and
 * their own liability from three radio groups. Next opens ClaimsAssistance only once all three
 * choices are set. The choices live in public static fields that start at -1 and are reset to -1
 * in onDestroy, so they outlive the instance while the screen exists. Each onResume sends a
 * statistics GET with the fId extra, the IMEI, the app version and, when the user is logged in,
 * the token. The response is only logged.
 */
package fm.taolue.letu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.PublicFunction;

import org.cylenor.sdk.device.Device;

/**
 * 事故类型
 */
public class AccidentType extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * -1 means nothing is chosen yet, and values 0 to 6 match type_bt0 to type_bt6. Because these
	 * fields are public and static, other classes can read them after this screen starts
	 * ClaimsAssistance.
	 */
	public static int accoutType = -1;
	public static int casualtyType = -1;
	public static int dutyType = -1;
	private ImageView backBt;
	private LinearLayout helpLayout;
	private TextView next;
	private RadioGroup typeGroup;
	private RadioGroup casualtyGroup;
	private RadioGroup dutyGroup;
	
	//统计id
	private String fId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accident_type);
		initUI();
		initData();
	}
	
	//初始化数据
	private void initData(){
		// The launching intent must carry extras holding a statistics_id string. It is read after
		// initUI and before the first onResume, so fId is set before statistics runs.
		fId = getIntent().getExtras().getString("statistics_id");
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		statistics();
	}

	// 初始化UI
	private void initUI() {
		backBt = (ImageView) findViewById(R.id.backBt);
		helpLayout = (LinearLayout) findViewById(R.id.help_layout);
		next = (TextView) findViewById(R.id.next);
		typeGroup = (RadioGroup) findViewById(R.id.type_group);
		casualtyGroup = (RadioGroup) findViewById(R.id.casualty_group);
		dutyGroup = (RadioGroup) findViewById(R.id.duty_group);

		backBt.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		next.setOnClickListener(this);
		typeGroup.setOnCheckedChangeListener(this);
		casualtyGroup.setOnCheckedChangeListener(this);
		dutyGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBt:// 返回
			finishActivity();
			break;
		case R.id.help_layout:// 责任认定帮助
			startActivity(new Intent(AccidentType.this, DutyAffirm.class));
			break;
		case R.id.next:// 下一步
			// The checks run in order and stop at the first unset field. With all three still at
			// -1, only the accident-type message is shown.
			if (accoutType == -1) {
				showMsg("请选择事故类型");
				return;
			}

			if (casualtyType == -1) {
				showMsg("请选择是否有人伤亡");
				return;
			}

			if (dutyType == -1) {
				showMsg("请选择己方责任认定");
				return;
			}

			startActivity(new Intent(AccidentType.this, ClaimsAssistance.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One listener serves all three groups and switches on the button id alone, so the ids
		// must differ across groups. Example: tapping casualty_bt1 sets casualtyType to 1 and
		// leaves the other two fields unchanged.
		switch (checkedId) {
		case R.id.type_bt0:
			accoutType = 0;
			break;
		case R.id.type_bt1:
			accoutType = 1;
			break;
		case R.id.type_bt2:
			accoutType = 2;
			break;
		case R.id.type_bt3:
			accoutType = 3;
			break;
		case R.id.type_bt4:
			accoutType = 4;
			break;
		case R.id.type_bt5:
			accoutType = 5;
			break;
		case R.id.type_bt6:
			accoutType = 6;
			break;
		case R.id.casualty_bt0:
			casualtyType = 0;
			break;
		case R.id.casualty_bt1:
			casualtyType = 1;
			break;
		case R.id.duty_bt0:
			dutyType = 0;
			break;
		case R.id.duty_bt1:
			dutyType = 1;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resetting the fields here means the next time this screen opens it has no selections,
		// even though the fields are static.
		accoutType = -1;
		casualtyType = -1;
		dutyType = -1;
	}
	
	//统计
	private void statistics(){
		// This request is sent on every resume, so coming back from DutyAffirm or ClaimsAssistance
		// is counted again.
		String url = "http://api.carradio.example/carsteward/statistics?fId=" + fId
		+ "&deviceId=" + Device.getIMEI(this) + "&platform=Android&version="
		+ PublicFunction.getVersionName(AccidentType.this);
		// The token is appended only for a logged-in user. Other requests carry just fId,
		// deviceId, platform and version.
		if(UserUtilsFactory.getUserUtilsInstance(this).isLogin()){
			User user = UserUtilsFactory.getUserUtilsInstance(this).getUser();
			url += "&token=" + user.getToken();
		}
		
		Log.e("事故理赔", "统计" + fId);
		
		MyRadioHttpClient.get(url, null, new TextHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				Log.e("事故理赔", "统计失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.e("事故理赔", "统计成功");
			}
		});
	}
}
