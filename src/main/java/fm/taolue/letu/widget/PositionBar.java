/*
 * A row of dots that marks pages. setPageCount rebuilds one ImageView dot per page, with the first
 * dot large and the rest small. setCurrentPage enlarges the dot at the given index and shrinks all
 * the others. All dots share one LayoutParams object from init, sized WRAP_CONTENT and centered
 * vertically.
 */
package fm.taolue.letu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fm.taolue.letu.R;

public class PositionBar extends LinearLayout {
	private LinearLayout.LayoutParams params;
	private int photoCount;
	private ImageView[] pointList;
	private Context mContext;
	/**
	 * Padding on the left and right of each dot. This one-argument setPadding is separate from
	 * View's four-argument one, and it only affects dots built by a later setPageCount.
	 */
	private int padding = 10 ;
	
	public PositionBar(Context context) {
		super(context);
		init(context);
	}

	public PositionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context ;
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		params.gravity = Gravity.CENTER_VERTICAL ;
	}
	
	public void setPadding(int padding) {
		this.padding = padding ;
	}
	
	public void setPageCount(int count) {
		this.removeAllViews();
		photoCount = count ;
		pointList = new ImageView[photoCount];
		for (int i = 0; i < photoCount; i++) {
			ImageView img = new ImageView(mContext);
			img.setPadding(padding, 0, padding, 0);
			if (i == 0) {
				img.setImageResource(R.drawable.banner_big_point);
			} else {
				img.setImageResource(R.drawable.banner_small_point);
			}
			img.setLayoutParams(params);
			pointList[i] = img;
			addView(img);
		}
	}
	
	public void setCurrentPage(int currentPageIndex) {
		// Does nothing before setPageCount has run; an index outside 0..count-1 leaves every dot
		// small.
		if (pointList!=null&&pointList.length==photoCount) {
			for (int i = 0; i < photoCount; i++) {
				if (currentPageIndex == i) {
					pointList[i].setImageResource(R.drawable.banner_big_point);
				} else {
					pointList[i].setImageResource(R.drawable.banner_small_point);
				}
			}
		}
	}
}
