/*
 * Shows the result of a shake match, reading the matched programme and an activity list from the
 * Intent extras. The upper list shows the programme's activities. If there is exactly one, it
 * opens that activity after two seconds and finishes. If there are none, it shows a single row
 * with the programme's name and logo and fetches every nearby activity into a lower list. Taps in
 * either list go through onJoinClick to jumpBrowser, which opens WebLink with a statistics URL
 * built from the activity id, the login ids and the device id.
 */
package fm.taolue.letu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import fm.taolue.letu.R;
import fm.taolue.letu.adapter.ShakeResultAdapter;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.voicematcher.RadioActivity;
import fm.taolue.letu.voicematcher.RecognizeRadio;
import fm.taolue.letu.voicematcher.VoiceMatchListener;
import fm.taolue.letu.voicematcher.VoiceMatchUtilsFactory;

import java.util.ArrayList;
import java.util.List;

import org.cylenor.sdk.device.Device;

public class ShakeResultActivity extends BaseActivity implements
		View.OnClickListener, ShakeResultAdapter.OnActivityClickListener {

	/**
	 * In seconds; multiplied by 1000 for postDelayed, giving 2000 ms.
	 */
	private static final int TIME_TO_JUMP = 2;

	// 顶部View
	private ImageView backBt;

	private LinearLayout tipLayout; // 提示语

	// 匹配结果
	private ListView radioList;
	private ImageView icon;
	private RelativeLayout splitLineLayout;// 分割线
	private ListView activityList;
	private TextView tipTv;

	/**
	 * The list from the extras is replaced when getAllRadioActivies succeeds.
	 */
	private List<RadioActivity> radioActivies; // 摇电台活动
	private RecognizeRadio recognizeRadio; // 当前节目信息
	private List<RadioActivity> recognizeActivies; // 当前节目的活动
	private ShakeResultAdapter activiesAdapter;
	private ShakeResultAdapter radioAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shake_result);

		initUI();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		backBt = (ImageView) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);

		tipLayout = (LinearLayout) findViewById(R.id.tipLayout);
		radioList = (ListView) findViewById(R.id.radioList);
		icon = (ImageView) findViewById(R.id.icon);
		splitLineLayout = (RelativeLayout) findViewById(R.id.splitLineLayout);
		activityList = (ListView) findViewById(R.id.activityList);
		tipTv = (TextView) findViewById(R.id.tv1);
	}

	/**
	 * 获取摇电台/摇活动数据
	 */
	private void initData() {
		// 获取透传的Bundle
		Bundle bundle = getIntent().getExtras();
		// Without extras neither list gets an adapter and the screen stays empty.
		if (bundle != null) {
			radioActivies = (List<RadioActivity>) bundle.getSerializable("data");
			recognizeRadio = (RecognizeRadio) bundle.getSerializable("radio");

			// 当前节目没有活动，直接请求所有节目活动
			boolean onlyOneResult = false;
			// Assumes the "radio" extra is present and its activity list is not null.
			if (recognizeRadio.getActivities().size() == 0) {
				recognizeActivies = new ArrayList<RadioActivity>();
				// The placeholder row carries only a name and a logo; its id is whatever
				// RadioActivity sets by default.
				RadioActivity radio = new RadioActivity();
				radio.setRadioName(recognizeRadio.getName());
				radio.setLogo(recognizeRadio.getLogo());
				recognizeActivies.add(radio);
				getAllRadioActivies();
			} else {
				// 当前节目有活动，显示列表；只有一个活动时自动跳转
				recognizeActivies = recognizeRadio.getActivities();
				// With exactly one activity the adapter receives onlyOneResult = true, and 2000 ms
				// later the activity is opened and this screen is finished.
				if (recognizeActivies.size() == 1) {
					onlyOneResult = true;// 标识
					tipTv.setText("即将跳转到节目互动页面");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							jumpBrowser(recognizeActivies.get(0).getId(), 
									recognizeActivies.get(0).getRadioName());
							finish();
						}
					}, TIME_TO_JUMP * 1000);
				}
				// 隐藏‘附近正在进行的活动’，下边活动列表
				splitLineLayout.setVisibility(View.GONE);
				// INVISIBLE keeps the list's layout space, whereas the split line is removed with
				// GONE.
				activityList.setVisibility(View.INVISIBLE);
			}
			// 显示当前节目的活动列表
			radioAdapter = new ShakeResultAdapter(this,
					recognizeActivies, imageLoader, onlyOneResult);
			radioAdapter.setOnActivityClickListener(this);
			radioList.setAdapter(radioAdapter);
		}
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

	private void changeTipVisible(final boolean visible) {
		if (visible) {
			tipLayout.setVisibility(View.VISIBLE);
		} else {
			tipLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			finishActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onJoinClick(int position, int activityId, String radioName) {
		jumpBrowser(activityId, radioName);
	}

	private void jumpBrowser(int activityId, String radioName) {
		String openid = "";
		String userid = "";
		// Both ids stay empty when not logged in, and the request still goes out.
		if (UserUtilsFactory.getUserUtilsInstance(this).isLogin()) {
			openid = UserUtilsFactory.getUserUtilsInstance(this).getUser()
					.getUserId();
			userid = UserUtilsFactory.getUserUtilsInstance(this).getUser()
					.getMemberId();
		}
		// The same IMEI value fills both the mac and the deviceid parameters.
		String url = "http://api.radioshake.example/radioactive/activestatistics"
				+ "?&activeid=" + activityId + "&partnerid=1"
				+ "&openid=" + openid + "&userid="
				+ userid + "&mac=" + Device.getIMEI(this) + "&deviceid="
				+ Device.getIMEI(this) + "&from=Android" + "&version="
				+ PublicFunction.getVersionName(this);

		Log.d("url", url);

		Intent intent = new Intent(this, WebLink.class);
		intent.putExtra("link", url);
		intent.putExtra("title", radioName);
		intent.putExtra("show_bottom", 3);
		startActivity(intent);
	}

	/**
	 * 获取所有节目下的全部活动
	 */
	public void getAllRadioActivies() {
		// Only onFailure and the list form of onMatchSuccess act here; the RecognizeRadio form is
		// left empty.
		VoiceMatchUtilsFactory.getVoiceMatchUtilsInstance(this,
				new VoiceMatchListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(String msg) {
						// 隐藏‘附近正在进行的活动’，下边活动列表
						splitLineLayout.setVisibility(View.GONE);
						activityList.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onMatchSuccess(List<RadioActivity> radioActivies) {
						ShakeResultActivity.this.radioActivies = radioActivies;
						// A null or empty result hides the lower section, the same as a failure.
						if (ShakeResultActivity.this.radioActivies != null
								&& ShakeResultActivity.this.radioActivies.size() != 0) {
							activiesAdapter = new ShakeResultAdapter(
									ShakeResultActivity.this,
									ShakeResultActivity.this.radioActivies,
									imageLoader, false);
							activiesAdapter.setOnActivityClickListener(ShakeResultActivity.this);
							activityList.setAdapter(activiesAdapter);
							// 显示‘附近正在进行的活动’，下边所有活动列表
							splitLineLayout.setVisibility(View.VISIBLE);
							activityList.setVisibility(View.VISIBLE);
						} else {
							// 隐藏‘附近正在进行的活动’，下边活动列表
							splitLineLayout.setVisibility(View.GONE);
							activityList.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void onMatchSuccess(RecognizeRadio radio) {
					}
				}).getRadioActivityAllList();
	}
}
