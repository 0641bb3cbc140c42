/*
 * Screen for minor accident claims that shows the user's current address and opens the insurance
 * phone screen or the claim screen. On creation it wires the four clickable views and starts a
 * single-shot, battery-saving AMap location request. The result arrives in onLocationChanged,
 * which shows the address, stores latitude and longitude on MyRadioApplication and then calls
 * stopRefresh. The refresh button reruns the same request and spins its icon until that callback
 * stops it, so each location start ends in one stopRefresh.
 */
package fm.taolue.letu.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import fm.taolue.letu.R;
import fm.taolue.letu.drivingmode.BackgroundUtil;
import fm.taolue.letu.drivingmode.ClaimVade;
import fm.taolue.letu.drivingmode.InsurancePhone;
import fm.taolue.letu.util.MyRadioApplication;

/**
 * 小额快赔
 */
public class AccidentRemoval extends BaseActivity implements
		View.OnClickListener, AMapLocationListener {

	private RelativeLayout contentLayout;
	private ImageView backBt;
	private ImageView refreshBt;
	private TextView localTv;
	private LinearLayout phoneLayout;
	private LinearLayout vadeLayout;
	/**
	 * A new animator is created on each refresh. It stays null until the first refresh, which is
	 * why stopRefresh checks it: the fix requested in init also ends in stopRefresh.
	 */
	private ObjectAnimator refreshAnimator;
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accident_removal);
		init();
	}

	private void init() {
		contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
		backBt = (ImageView) findViewById(R.id.backBt);
		refreshBt = (ImageView) findViewById(R.id.refreshBt);
		localTv = (TextView) findViewById(R.id.localTv);
		phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
		vadeLayout = (LinearLayout) findViewById(R.id.vadeLayout);

		backBt.setOnClickListener(this);
		refreshBt.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		vadeLayout.setOnClickListener(this);

		// The client is built on the application object rather than on this activity. Because
		// setOnceLocation(true) is set below, each startLocation delivers one fix to
		// onLocationChanged.
		locationClient = new AMapLocationClient(MyRadioApplication.getInstance());
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为低功耗模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		// 设置只定位一次
		locationOption.setOnceLocation(true);
		// 设置定位监听
		locationClient.setLocationListener(this);
		//设置定位参数
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			finishActivity();
			break;
		case R.id.refreshBt:
			refreshLoc();
			break;
		case R.id.phoneLayout:
			startActivity(new Intent(AccidentRemoval.this, InsurancePhone.class));
			break;
		case R.id.vadeLayout:
			startActivity(new Intent(AccidentRemoval.this, ClaimVade.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A null result and a non-zero error code both show the same message, and in either case
		// stopRefresh runs afterwards so the spinner stops.
		if (amapLocation != null) {
			if (amapLocation.getErrorCode() == 0) {
				// 地址信息
				localTv.setText(amapLocation.getAddress());
				//纬度
				double latitude = amapLocation.getLatitude();
				//经度
				double longitude = amapLocation.getLongitude();
				//存储纬度和经度
				MyRadioApplication.getInstance().setLatitude(latitude);
				MyRadioApplication.getInstance().setLongitude(longitude);
			} else {
				localTv.setText("无法获取你的位置，请确认是否开启定位服务");
			}
		} else {
			localTv.setText("无法获取你的位置，请确认是否开启定位服务");
		}
		stopRefresh();
	}

	/**
	 * Restarts the one-shot request and rotates the button from 0 to 360 degrees once per second.
	 * A repeat count of -1 means infinite, so only the cancel in stopRefresh ends the rotation.
	 */
	private void refreshLoc() {
		locationClient.startLocation();
		refreshAnimator = ObjectAnimator.ofFloat(refreshBt, "rotation", 0f,
				360f);
		refreshAnimator.setDuration(1000);
		refreshAnimator.setRepeatCount(-1);
		refreshAnimator.setInterpolator(new LinearInterpolator());
		refreshAnimator.start();
	}

	/**
	 * Stops the location client, cancels the most recent spinner if there is one, and sets the
	 * refresh icon on the button again.
	 */
	private void stopRefresh() {
		locationClient.stopLocation();
		if (refreshAnimator != null) {
			refreshAnimator.cancel();
		}
		refreshBt.setImageResource(R.drawable.icon_refresh);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on creation, so the background of contentLayout is
		// applied again each time this screen comes back to the front.
		BackgroundUtil.getInstance().changeBg(contentLayout);
	}

}
