/*
 * Splits a list of label strings into pages of ten and shows them in a ViewPager. Each page is a
 * GridView filled by a SlideLabelAdapter. Every page adapter shares the same labels list,
 * selectedLabels list, preViews list and click listener. A ColorPositionBar tracks the selected
 * page when there is more than one. setLabelClickListener should be called before setData, because
 * the listener is read only when each page is created.
 */
package fm.taolue.letu.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import fm.taolue.letu.R;
import fm.taolue.letu.nearby.SlideLabelAdapter;

import java.util.ArrayList;
import java.util.List;

import org.cylenor.sdk.device.Device;

/** 搜索用标签页 自定义控件 <br>
 */
public class GroupSearchLabelView extends LinearLayout implements ViewPager.OnPageChangeListener{

	private static final int PAGE_PER_NUM = 10;

	private SlideLabelAdapter.LabelClickListener labelClickListener;
	private ColorPositionBar positionBar;
	private ViewPager viewPager;

	private List<String> labels;
	private List<String> selectedLabels = new ArrayList<String>();
	private List<View> preViews = new ArrayList<View>();


	private int pageCount;
	private int itemCount;
	private LayoutParams params;
	private LayoutParams viewPagerParams;


	public GroupSearchLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);

		int w = Device.getDisplayWidth(context);
		int h = Device.getDisplayHeight(context);

		// Sizes come from the display height; with h = 1490, adheight = 240, so the pager is 240
		// high and the grid 240 * 125 / 131 = 229 after integer division, both at full display
		// width.
		int adheight = (h * 120) / 745;

		params = new LayoutParams(w, (adheight * 125) / 131);
		viewPagerParams = new LayoutParams(w, adheight);

		initView();
	}

	public void setData(List<String> labels){
		this.labels = labels;

		if (labels != null && labels.size() > 0) {
			setVisibility(VISIBLE);

			int size = labels.size();
			// Ceiling division: 23 labels give 3 pages and 20 labels give 2.
			pageCount = size % PAGE_PER_NUM > 0 ? size / PAGE_PER_NUM + 1 : size / PAGE_PER_NUM;

			// The position bar is filled only when there are at least two pages.
			if (pageCount > 1) {
				positionBar.setVisibility(VISIBLE);
				positionBar.setPageCount(pageCount);
			}

			viewPager.setAdapter(new MyPagerAdapter());
			viewPager.setOffscreenPageLimit(pageCount - 2);
		} else {
			setVisibility(GONE);
		}
	}

	public void setLabelClickListener(SlideLabelAdapter.LabelClickListener labelClickListener) {
		this.labelClickListener = labelClickListener;
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.group_search_label_view,this,true);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setLayoutParams(viewPagerParams);

		viewPager.addOnPageChangeListener(this);
		positionBar = (ColorPositionBar) findViewById(R.id.positionBar);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		positionBar.setCurrentPage(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	class MyPagerAdapter extends PagerAdapter{

		private SlideLabelAdapter labelAdapter;

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Context context = container.getContext();
			View view = LayoutInflater.from(context).inflate(R.layout.group_tag_slides_item, container, false);


			GridView labelGridView = (GridView) view.findViewById(R.id.labelGridView);

			labelGridView.setLayoutParams(params);
			// Full pages hold 10 labels and the last page holds the rest, e.g. 23 labels leave 23
			// - 2 * 10 = 3 on page 2. itemCount is overwritten for each page and read right away.
			if (position < pageCount - 1) {
				itemCount = 10;
			} else {
				itemCount = labels.size() - position * 10;
			}

			// The labelAdapter field keeps only the adapter of the page instantiated most
			// recently.
			labelAdapter = new SlideLabelAdapter(context, position, labels, itemCount, selectedLabels, preViews);

			labelGridView.setAdapter(labelAdapter);
			labelAdapter.setLabelClickListener(labelClickListener);

			container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			return view;

		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// Each page's key object is its root view, so identity comparison is enough.
			return view == o;
		}

	}

}
