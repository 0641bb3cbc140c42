/*
 * Same next-step bar as NaviBar, but built from the navi_bar1 layout: it shows a turn icon, the
 * remaining distance and the next road from a MyNaviInfo. Tapping it opens CarDriveNavi unless it
 * is already inside that activity.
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

public class NaviBar1 extends LinearLayout implements View.OnClickListener{

	private ImageView directionIV;
	private TextView distanceTv;
	private TextView nextRoadTv;
	
	public NaviBar1(Context context) {
		super(context);
		init(context);
	}

	public NaviBar1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.navi_bar1, this);
		directionIV = (ImageView) findViewById(R.id.directionIV);
		distanceTv = (TextView) findViewById(R.id.distanceTv);
		nextRoadTv = (TextView) findViewById(R.id.nextRoadTv);
		setOnClickListener(this);
	}
	
	/**
	 * With a null argument the bar keeps whatever it last displayed.
	 */
	public void setData(MyNaviInfo myNaviInfo){
		if(myNaviInfo != null){
			directionIV.setImageResource(myNaviInfo.getIconType());
			distanceTv.setText(myNaviInfo.getCurStepRetainDistance() + "米后进入");
			nextRoadTv.setText(myNaviInfo.getNextRoadName());
			// getIcon decides the final image; an unmapped type leaves the icon empty.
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
	        // Only types 2 to 19, excluding 10, are looked up, by names such as
	        // default_navi_hud_7_3x for type 7; everything else gives -1. A name with no drawable
	        // makes getIdentifier return 0 rather than -1.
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
		// When the bar already lives in CarDriveNavi, the tap does nothing instead of stacking the
		// same screen again.
		if (!(getContext() instanceof CarDriveNavi)) {
			Intent intent = new Intent(getContext(), CarDriveNavi.class);
			getContext().startActivity(intent);
		}
	}
	
	/**
	 * Replaces the left padding while keeping the top, right and bottom values.
	 */
	public void setPaddingLeft(int left){
		setPadding(left, getPaddingTop(), getPaddingRight(), getPaddingBottom());
		requestLayout();
	}
}
