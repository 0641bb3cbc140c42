package fm.taolue.letu.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A ListView that refreshes when pulled down at its top and loads more when pulled up at its end,
 * when its footer is tapped, or when a scroll stops at the end. Both are reported to the
 * ListViewListener, and the caller ends them with stopRefresh and stopLoadMore once its data has
 * come. Each can be switched off; pull-to-refresh starts on, load-more starts off.
 * <p>
 * The pull header is always the list's first header row (position 0), so item positions given to
 * an OnItemClickListener are one more than the adapter's; the load-more footer is added after the
 * rows when the first adapter is set.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * onRefresh and onLoadMore start a reload of the first page and a load of the next one;
	 * setUpdateTime is called when a pull begins, for the caller to show its last update time
	 * through setRefreshTime.
	 */
	public interface ListViewListener {
		void onRefresh();

		void onLoadMore();

		void setUpdateTime();
	}

	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/** The header and footer move by this fraction of the finger's movement. */
	private static final float OFFSET_RADIO = 1.8f;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private Scroller scroller;
	private int scrollBack;
	private float lastY = -1;
	private OnScrollListener userScrollListener;
	private ListViewListener listViewListener;

	private LinearLayout headerView;
	private LinearLayout headerContent;
	private ProgressBar headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	private int headerContentHeight;
	private boolean enablePullRefresh = true;
	private boolean refreshing = false;

	private LinearLayout footerView;
	private LinearLayout footerContent;
	private ProgressBar footerProgress;
	private TextView footerHint;
	/** How far the footer must be pulled up before release loads more. */
	private int pullLoadDelta;
	private boolean enablePullLoad = false;
	private boolean loading = false;
	private boolean footerAdded = false;
	/** Set once the user has scrolled, so an idle list at its end loads more only after a scroll. */
	private boolean userScrolled = false;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		super.setOnScrollListener(this);
		headerContentHeight = dp(60);
		pullLoadDelta = dp(50);

		// Header: a container whose height is the pulled distance, holding the hint at its bottom.
		headerView = new LinearLayout(context);
		headerView.setGravity(Gravity.BOTTOM);
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.HORIZONTAL);
		headerContent.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		LinearLayout headerTexts = new LinearLayout(context);
		headerTexts.setOrientation(LinearLayout.VERTICAL);
		headerTexts.setGravity(Gravity.CENTER);
		headerHint = newText(context, 14, "#666666");
		headerHint.setText("下拉刷新");
		headerTime = newText(context, 12, "#999999");
		headerTime.setVisibility(View.GONE);
		headerTexts.addView(headerHint);
		headerTexts.addView(headerTime);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		progressParams.rightMargin = dp(10);
		headerContent.addView(headerProgress, progressParams);
		headerContent.addView(headerTexts);
		headerView.addView(headerContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, headerContentHeight));
		addHeaderView(headerView);

		// Footer: the hint with a bottom padding that grows while pulled up.
		footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.VERTICAL);
		footerContent = new LinearLayout(context);
		footerContent.setOrientation(LinearLayout.HORIZONTAL);
		footerContent.setGravity(Gravity.CENTER);
		footerContent.setPadding(0, dp(12), 0, dp(12));
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgress.setVisibility(View.GONE);
		footerHint = newText(context, 14, "#666666");
		footerContent.addView(footerProgress, new LinearLayout.LayoutParams(progressParams));
		footerContent.addView(footerHint);
		footerView.addView(footerContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setFooterState(STATE_NORMAL);
		footerContent.setVisibility(View.GONE);
	}

	private TextView newText(Context context, int sizeSp, String color) {
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		textView.setTextColor(Color.parseColor(color));
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the first adapter, so it stays the last row.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	public void setListViewListener(ListViewListener listener) {
		this.listViewListener = listener;
	}

	/**
	 * Turns pull-to-refresh on or off; off hides the pull header.
	 */
	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
		if (!enable) {
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * Turns load-more on or off; off hides the footer, as when there is no more to load.
	 */
	public void setPullLoadMoreEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enable) {
			loading = false;
			setFooterBottomPadding(0);
			footerContent.setVisibility(View.GONE);
		} else {
			footerContent.setVisibility(View.VISIBLE);
			if (!loading) {
				setFooterState(STATE_NORMAL);
			}
		}
	}

	/**
	 * Shows when the data was last updated under the pull header, e.g. "最近更新：5分钟前".
	 */
	public void setRefreshTime(String time) {
		if (time == null || time.length() == 0) {
			headerTime.setVisibility(View.GONE);
		} else {
			headerTime.setText("最近更新：" + time);
			headerTime.setVisibility(View.VISIBLE);
		}
	}

	/** Ends a refresh: the header slides away. */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/** Ends a load-more: the footer shows its normal hint again. */
	public void stopLoadMore() {
		if (loading) {
			loading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public boolean isLoadingMore() {
		return loading;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The list listens to its own scrolling, so the caller's listener is called from there.
		userScrollListener = l;
	}

	private void setHeaderState(int state) {
		switch (state) {
		case STATE_READY:
			headerProgress.setVisibility(View.GONE);
			headerHint.setText("松开刷新数据");
			break;
		case STATE_LOADING:
			headerProgress.setVisibility(View.VISIBLE);
			headerHint.setText("正在加载...");
			break;
		default:
			headerProgress.setVisibility(View.GONE);
			headerHint.setText("下拉刷新");
			break;
		}
	}

	private void setFooterState(int state) {
		switch (state) {
		case STATE_READY:
			footerProgress.setVisibility(View.GONE);
			footerHint.setText("松开载入更多");
			break;
		case STATE_LOADING:
			footerProgress.setVisibility(View.VISIBLE);
			footerHint.setText("正在加载...");
			break;
		default:
			footerProgress.setVisibility(View.GONE);
			footerHint.setText("查看更多");
			break;
		}
	}

	private int getHeaderVisibleHeight() {
		return headerView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		lp.height = height;
		headerView.setLayoutParams(lp);
	}

	private int getFooterBottomPadding() {
		return footerView.getPaddingBottom();
	}

	private void setFooterBottomPadding(int padding) {
		if (padding < 0) {
			padding = 0;
		}
		footerView.setPadding(0, 0, 0, padding);
	}

	private void updateHeaderHeight(float delta) {
		int oldHeight = getHeaderVisibleHeight();
		if (oldHeight == 0 && delta > 0 && listViewListener != null) {
			// A pull begins: the caller sets the time shown in the header.
			listViewListener.setUpdateTime();
		}
		setHeaderVisibleHeight((int) delta + oldHeight);
		if (enablePullRefresh && !refreshing) {
			setHeaderState(getHeaderVisibleHeight() > headerContentHeight ? STATE_READY
					: STATE_NORMAL);
		}
		setSelection(0);
	}

	/** Slides the header back: to hidden, or to its full height while refreshing. */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		if (refreshing && height <= headerContentHeight) {
			return;
		}
		int finalHeight = refreshing ? headerContentHeight : 0;
		scrollBack = SCROLL_BACK_HEADER;
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int padding = getFooterBottomPadding() + (int) delta;
		if (enablePullLoad && !loading) {
			setFooterState(padding > pullLoadDelta ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomPadding(padding);
	}

	private void resetFooterHeight() {
		int padding = getFooterBottomPadding();
		if (padding > 0) {
			scrollBack = SCROLL_BACK_FOOTER;
			scroller.startScroll(0, padding, 0, -padding, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startRefresh() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		setHeaderState(STATE_LOADING);
		if (listViewListener != null) {
			listViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!enablePullLoad || loading || refreshing) {
			return;
		}
		loading = true;
		setFooterState(STATE_LOADING);
		if (listViewListener != null) {
			listViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (enablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// At the top and pulled down, or the header is already out.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (enablePullLoad && !loading
					&& getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomPadding() > 0 || deltaY < 0)) {
				// At the end and pulled up, or the footer is already pulled.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Released or cancelled.
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (enablePullRefresh && getHeaderVisibleHeight() > headerContentHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				if (enablePullLoad && getFooterBottomPadding() > pullLoadDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollBack == SCROLL_BACK_HEADER) {
				setHeaderVisibleHeight(scroller.getCurrY());
			} else {
				setFooterBottomPadding(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE) {
			userScrolled = true;
		} else if (userScrolled && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			// A scroll by the user stopped at the end of the list.
			startLoadMore();
		}
		if (userScrollListener != null) {
			userScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (userScrollListener != null) {
			userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
