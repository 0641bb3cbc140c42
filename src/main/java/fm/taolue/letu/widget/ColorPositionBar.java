/*
 * Draws a horizontal row of page-indicator dots, one ImageView per page, with exactly one
 * highlighted image. setPageCount rebuilds the row with the first dot highlighted, and
 * setCurrentPage moves the highlight. The padding and layout params are read only while the dots
 * are built.
 */
package fm.taolue.letu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fm.taolue.letu.R;

/** 横向移动条 自定义控件 
 */
public class ColorPositionBar extends LinearLayout {

	private Context mContext;
	private int photoCount;
	private ImageView[] pointList;
	private int padding = 10;
	private LayoutParams params;


	public ColorPositionBar(Context context) {
		super(context);
		init(context);
	}


	public ColorPositionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
	}

	/**
	 * This overload only stores the value; it takes effect at the next setPageCount, because dots
	 * are padded only while being created.
	 */
	public void setPadding(int padding) {
		this.padding = padding;
	}


	/**
	 * 设置切换图片数量
	 * @param count
	 */
	public void setPageCount(int count) {
		// Clearing old dots first stops repeated calls from stacking rows.
		removeAllViews();		
		photoCount = count;
		pointList = new ImageView[count];
		for(int i = 0; i < photoCount; i++){
			ImageView img = new ImageView(mContext);
			img.setPadding(padding, 0, padding, 0);
			if (i == 0) {
				img.setImageResource(R.drawable.switching_point_hover);	
			} else {
				img.setImageResource(R.drawable.switching_point);	
			}
			// Every dot shares the single params object made in init.
			img.setLayoutParams(params);
			pointList[i] = img;
			addView(img);
		}
	}


	/**
	 * 设置当前页面位置
	 * @param currentPageIndex
	 */
	public void setCurrentPage(int currentPageIndex) {
		// If no page count has been set yet, nothing happens; an index outside 0..count-1 leaves
		// every dot unhighlighted, e.g. count 3 with index 5.
		if (pointList == null || pointList.length != photoCount) {
			// 未设置切换页面总数 或 切换页面总数与切换图片数量不一致
			return;
		}

		for(int i = 0; i < photoCount; i++){
			if (currentPageIndex == i) {
				pointList[i].setImageResource(R.drawable.switching_point_hover);
			} else {
				pointList[i].setImageResource(R.drawable.switching_point);
			}
		}
	}
}
