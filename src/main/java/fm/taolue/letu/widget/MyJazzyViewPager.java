/*
 * ViewPager that ignores swipes, since noScroll starts true and nothing here changes it, and
 * scales the two pages involved while a page change scrolls. Pages are found through
 * mChildrenViews, which callers fill via setObjectForPosition; positions never registered come
 * back null and animateFade skips them.
 */
package fm.taolue.letu.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 默认禁止手动滑动的ViewPager，翻页时缩放相邻页面。
 */
public class MyJazzyViewPager extends ViewPager {
	
	private HashMap<Integer, View> mChildrenViews = new LinkedHashMap<Integer, View>();
	public static final float SCALE_MAX = .85f;
	public static final float ALPHA_MAX = .7f;

	private View mLeft;
	private View mRight;

	// 是否禁止滚动
	private boolean noScroll = true;
	
	public MyJazzyViewPager(Context context) {
		super(context);
	}

	public MyJazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Returning false from both touch handlers keeps the pager from taking or acting on drags.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		return noScroll ? false : super.onTouchEvent(arg0);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		return noScroll ? false : super.onInterceptTouchEvent(arg0);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mLeft = findViewFromObject(position);
		mRight = findViewFromObject(position + 1);

		animateFade(mLeft, mRight, positionOffset, positionOffsetPixels);
		
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	public void setObjectForPosition(View view, int position) {
		mChildrenViews.put(position, view);
	}

	public View findViewFromObject(int position) {
		return mChildrenViews.get(position);
	}

	/**
	 * The left page shrinks from 1 to SCALE_MAX as positionOffset goes from 0 to 1 while the right
	 * one grows from SCALE_MAX to 1; at offset 0.5 both are 0.925.
	 */
	private void animateFade(View left, View right, float positionOffset, float positionOffsetPixels) {
		if (left != null) {
			float mScale = (SCALE_MAX - 1) * positionOffset + 1;
			ViewHelper.setScaleX(left, mScale);
			ViewHelper.setScaleY(left, mScale);
		}

		if (right != null) {
			float mScale = (1 - SCALE_MAX) * positionOffset + SCALE_MAX;
			ViewHelper.setScaleX(right, mScale);
			ViewHelper.setScaleY(right, mScale);
		}
	}
}
