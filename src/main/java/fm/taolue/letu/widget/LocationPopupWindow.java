/*
 * A popup that lets the user choose a region from a grid or use the current city, and can rerun a
 * one-shot AMap location fix. The constructor builds the window and calls dataDisplay, which
 * labels the city from MyRadioApplication and binds the region maps to the grid. Taps on the city
 * label or on a grid cell go to a LocationItemClickListener, which must be set before the user
 * taps. The refresh icon starts a spinning animation and a location request. Its result comes back
 * through onLocationChanged and mHandler, which update the label and the app-wide province and
 * city.
 */
package fm.taolue.letu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.nineoldandroids.animation.ObjectAnimator;

import fm.taolue.letu.R;
import fm.taolue.letu.util.ActivityHelper;
import fm.taolue.letu.util.MapUtils;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.List;
import java.util.Map;

import org.cylenor.sdk.device.Device;

public class LocationPopupWindow extends PopupWindow implements View.OnClickListener, AMapLocationListener {
	
	private static final String TAG = LocationPopupWindow.class.getSimpleName();
	
	private View contentView;
	private TextView locationTV;
	private ImageView flashIV;
	private GridView locationGridView;
	
	private Context context;
	private LocationItemClickListener locationItemClickListener;
	
	private ObjectAnimator locationAnimator;
	
	/**
	 * Current city shown in locationTV, written by dataDisplay and by the location handler, and
	 * read by onClick to find the matching grid entry.
	 */
	private String city;
	
//	定位相关成员变量
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	
	/**
	 * Region entries; each map needs a "region" key, which both the grid adapter and the city
	 * lookup in onClick read.
	 */
	private List<Map<String, String>> data;
	
	@SuppressLint("InflateParams")
	public LocationPopupWindow(Context context, int spareHeight, List<Map<String, String>> data) {
		super(context);
		this.context = context;
		this.data = data;
		
		// The popup fills the display height minus spareHeight; for example, a 1920-pixel display
		// with spareHeight 300 gives a 1620-pixel window.
		int windowHeight = Device.getDisplayHeight(context) - spareHeight;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		contentView = inflater.inflate(R.layout.location_popwindow, null);
		locationTV = (TextView) contentView.findViewById(R.id.locationTV);
		flashIV = (ImageView) contentView.findViewById(R.id.flashIV);
		locationGridView = (GridView) contentView.findViewById(R.id.locationGridView);
		
		locationTV.setOnClickListener(this);
		flashIV.setOnClickListener(this);
		
		dataDisplay();

		setContentView(contentView); 
        
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(windowHeight);
	    
	    this.setFocusable(true);
	    ColorDrawable dw = new ColorDrawable(0xb0000000);
	    this.setBackgroundDrawable(dw);
	    
	    // The listener returns true for every event, so touches on the content view are consumed.
	    // Only an ACTION_UP that falls outside the mainLayout bounds dismisses the popup.
	    contentView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = contentView.findViewById(R.id.mainLayout).getTop();
				int bottom = contentView.findViewById(R.id.mainLayout).getBottom();
				int left = contentView.findViewById(R.id.mainLayout).getLeft();
				int right = contentView.findViewById(R.id.mainLayout).getRight();
				int y = (int) event.getY();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height || y > bottom || x < left || x > right) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
	
	public void setLocationItemClickListener(
			LocationItemClickListener locationItemClickListener) {
		this.locationItemClickListener = locationItemClickListener;
	}

	/**
	 * A null city from the application means no known location, so the label shows a failure text
	 * and is made unclickable; otherwise tapping it selects that city.
	 */
	private void dataDisplay() {
		city = MyRadioApplication.getInstance().getCity();
		if(city == null) {
			locationTV.setText("定位失败");
			locationTV.setClickable(false);
		} else {
			locationTV.setText(city);
			locationTV.setClickable(true);
		}
		
		// Each grid cell uses radio_grid_item, with the map's "region" value shown in
		// R.id.radio_type.
		String[] from = new String[] { "region" };
		int[] to = { R.id.radio_type };
		SimpleAdapter regionAdapter = new SimpleAdapter(context, data,
				R.layout.radio_grid_item, from, to);
		locationGridView.setAdapter(regionAdapter);
		
		locationGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid taps report fromGrid true and ask for the popup to close; the listener is
				// called without a null check.
				locationItemClickListener.onLocationItemClick(position, true, true);
			}
		});
	}
	
	/**
	 * Destroys and drops any location client created by refreshLocation, so a request still
	 * running does not outlive the popup.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if(locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.locationTV:
			// This is a linear search for the first region equal to city, and it falls back to 0
			// when there is no match. For example, with regions [A, B, C], city B gives 1 and city
			// D gives 0.
			int position = 0;
			for(int i = 0; i < data.size(); i++) {
				if(data.get(i).get("region").equals(city)) {
					position = i;
					break;
				}
			}
			
			locationItemClickListener.onLocationItemClick(position, false, true);
			break;
		case R.id.flashIV:
			refreshLocation();
			break;
		}
	}

	/**
	 * Cancels any running spin before starting a new endless one, at 500 ms per turn with a linear
	 * rate. It then opens a new one-shot location request with this popup as the listener.
	 */
	private void refreshLocation() {
		if (locationAnimator != null) {
			locationAnimator.cancel();
		}
		locationAnimator = ObjectAnimator.ofFloat(flashIV, "rotation", 0f, 360f);
		locationAnimator.setDuration(500);
		locationAnimator.setRepeatCount(-1);
		locationAnimator.setInterpolator(new LinearInterpolator());
		locationAnimator.start();

		locationClient = new AMapLocationClient(context);
		locationOption = new AMapLocationClientOption();
		locationOption.setOnceLocation(true);
		locationClient.setLocationListener(this);
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation loc) {
		if (null != loc) {
			Message msg = mHandler.obtainMessage();
			msg.obj = loc;
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 定位消息处理Handler
	 */
	Handler mHandler = new Handler() {
		// Overriding dispatchMessage rather than handleMessage sends every message straight into
		// this switch; this class itself only sends what=1.
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			// 开始定位
			case 0:
				Log.d(TAG, "正在定位...");
				break;
			// 定位完成
			case 1:
				// The spin stops for every result, whether it succeeded or failed.
				locationAnimator.cancel();
				AMapLocation loc = (AMapLocation) msg.obj;
				String result = MapUtils.getLocationStr(loc);
				
				Log.d(TAG, result);
				// An error code of 0 means a successful fix. Success and failure both report
				// through the context cast to ActivityHelper, so the popup must be created with
				// such a context.
				if (null != loc && loc.getErrorCode() == 0) {
					((ActivityHelper) context).showMsg("定位成功！");
					String province = loc.getProvince();
					city = loc.getCity();
					locationTV.setText(city);
					locationTV.setClickable(true);
					MyRadioApplication.getInstance().setProvince(province);
					MyRadioApplication.getInstance().setCity(city);
				} else {
					locationTV.setText("定位失败");
					locationTV.setClickable(false);
					((ActivityHelper) context).showMsg("定位失败，请检查相关设置！");
					// Clearing the application's province and city makes the next dataDisplay show
					// the failure text as well.
					MyRadioApplication.getInstance().setProvince(null);
					MyRadioApplication.getInstance().setCity(null);
				}
				break;
			// 停止定位
			case 2:
				locationAnimator.cancel();
				Log.d(TAG, "定位停止");
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * fromGrid is true for grid taps and false for the city label; both callers pass closePopup as
	 * true.
	 */
	public interface LocationItemClickListener {
		public void onLocationItemClick(int position, boolean fromGrid, boolean closePopup);
	}

}
