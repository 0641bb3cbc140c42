/*
 * Compound view that inflates navi_bar into itself and shows the next navigation step from a
 * MyNaviInfo: a turn icon, the remaining distance and the next road name. Tapping it opens
 * CarDriveNavi unless the bar already sits inside that activity.
 */
package fm.taolue.letu.drivingmode;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.util.MyRadioApplication;

public class NaviBar extends LinearLayout implements View.OnClickListener{

	private ImageView directionIV;
	private TextView distanceTv;
	private TextView nextRoadTv;
	

	public NaviBar(Context context) {
		super(context);
		init(context);
	}

	public NaviBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.navi_bar, this);
		directionIV = (ImageView) findViewById(R.id.directionIV);
		distanceTv = (TextView) findViewById(R.id.distanceTv);
		nextRoadTv = (TextView) findViewById(R.id.nextRoadTv);
		setOnClickListener(this);
	}
	
	/**
	 * A null argument leaves the current display unchanged.
	 */
	public void setData(MyNaviInfo myNaviInfo){
		if(myNaviInfo != null){
			directionIV.setImageResource(myNaviInfo.getIconType());
			distanceTv.setText(myNaviInfo.getCurStepRetainDistance() + "米后进入");
			nextRoadTv.setText(myNaviInfo.getNextRoadName());
			// The icon left on screen is the one chosen by getIcon; a type outside its range
			// clears the image.
			int resId = getIcon(myNaviInfo.getIconType());
			if (resId == -1) {
				directionIV.setImageDrawable(null);
			} else {
				directionIV.setImageResource(resId);
			}
		}
	}
	
	 private int getIcon(int type) {
	        int resId = -1;
	        // Types 2 to 19, except 10, map to a drawable by name; for example, type 5 gives
	        // default_navi_hud_5_3x. Any other type returns -1. getIdentifier returns 0 when no
	        // drawable has that name, so only out-of-range types yield -1.
	        if (type >= 2 && type <= 19 && type != 10) {
	            String name = "default_navi_hud_" + type + "_3x";// 根据数字文件名称的规律，定义
	            Resources resources = MyRadioApplication.getInstance().getResources();
	            String packageName = MyRadioApplication.getInstance().getPackageName();
	            // 获得识别的ID数字
	            resId = resources.getIdentifier(name, "drawable", packageName);
	           
	        }
	        return resId;
	    }

	@Override
	public void onClick(View v) {
		// Checking the hosting context keeps a second CarDriveNavi from opening on top of itself.
		if (!(getContext() instanceof CarDriveNavi)) {
			Intent intent = new Intent(getContext(), CarDriveNavi.class);
			getContext().startActivity(intent);
		}
	}
	
	/**
	 * Changes only the left padding and keeps the other three sides.
	 */
	public void setPaddingLeft(int left){
		setPadding(left, getPaddingTop(), getPaddingRight(), getPaddingBottom());
		requestLayout();
	}
}
