/*
 * Tests the list base class and two custom widgets with views built in code. Helpers make numbered
 * string items, a TextAdapter on ListAdapter, an Activity hosting a view measured and laid out at
 * a fixed size, and timed MotionEvents. PullToRefreshListView is driven by touches and footer
 * clicks while its listener calls are counted. SideBar is driven by touches while the letters it
 * reports are recorded.
 */
package fm.taolue.letu.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import fm.taolue.letu.adapter.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the lists rest on: the list base's data and positions, pull to refresh and load more, the letter bar. */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {

	static List<String> items(int n) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < n; i++) l.add("item" + i);
		return l;
	}

	static class TextAdapter extends ListAdapter<String> {
		/**
		 * A passed TextView is reused. Each row is 60 px high, so an 800 px list shows about 13 of
		 * the 30 rows, and the footer only comes into view after scrolling.
		 */
		TextAdapter(Context c, List<String> l) { super(c); setList(l); }
		@Override public View getView(int p, View v, ViewGroup g) {
			TextView t = v == null ? new TextView(context) : (TextView) v;
			t.setText(getItem(p)); t.setHeight(60); return t;
		}
	}

	/**
	 * The content is measured and laid out explicitly at exactly w by h, so its children have
	 * sizes and positions as soon as host returns.
	 */
	Activity host(View content, int w, int h) {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout f = new FrameLayout(a);
		f.addView(content, new FrameLayout.LayoutParams(w, h));
		a.setContentView(f);
		content.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		content.layout(0, 0, w, h);
		return a;
	}

	static MotionEvent ev(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same moment, and the meta state is 0.
		return MotionEvent.obtain(t, t, action, x, y, 0);
	}

	@Test
	public void listAdapterBasics() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> l = items(3);
		TextAdapter ad = new TextAdapter(a, l);
		assertEquals(3, ad.getCount());
		assertEquals("item1", ad.getItem(1));
		List<String> copy = ad.getList();
		copy.remove(0);
		// Removing from the list getList returned leaves the count at 3, yet adding to the list
		// passed in raises it to 4. So the adapter keeps the given list itself and getList hands
		// out a copy; setList(null) then gives a count of 0.
		assertEquals(3, ad.getCount());
		l.add("x");
		assertEquals(4, ad.getCount());
		ad.setList(null);
		assertEquals(0, ad.getCount());
	}

	@Test
	public void pullToRefresh() {
		final int[] calls = new int[3];
		PullToRefreshListView lv = new PullToRefreshListView(Robolectric.buildActivity(Activity.class).setup().get(), null);
		Activity a = host(lv, 480, 800);
		lv.setListViewListener(new PullToRefreshListView.ListViewListener() {
			public void onRefresh() { calls[0]++; }
			public void onLoadMore() { calls[1]++; }
			public void setUpdateTime() { calls[2]++; }
		});
		lv.setPullRefreshEnable(true);
		lv.setPullLoadMoreEnable(true);
		List<String> data = items(30);
		lv.setAdapter(new TextAdapter(a, data));
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		// The header shifts adapter positions by one, so position 1 of the wrapping adapter is
		// item0; there is exactly one header and one footer.
		assertEquals("item0", lv.getAdapter().getItem(1));
		assertEquals(1, lv.getHeaderViewsCount());
		assertEquals(1, lv.getFooterViewsCount());
		// pull down
		lv.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 100, 100));
		// Ten moves of 40 px pull 400 px down from y=100. The release at 500 must call onRefresh
		// and setUpdateTime once each and leave the list refreshing.
		for (int i = 1; i <= 10; i++) lv.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 100, 100 + i * 40));
		lv.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 100, 500));
		assertEquals(1, calls[0]);
		assertEquals(1, calls[2]);
		assertTrue(lv.isRefreshing());
		lv.setRefreshTime("5分钟前");
		lv.stopRefresh();
		assertFalse(lv.isRefreshing());
		// footer click loads more
		lv.setSelection(lv.getCount() - 1);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		View footer = lv.getChildAt(lv.getChildCount() - 1);
		((ViewGroup) footer).getChildAt(0).performClick();
		// The first footer click calls onLoadMore once. A second click while loading adds nothing,
		// and after stopLoadMore with load-more disabled, clicks still add nothing.
		assertEquals(1, calls[1]);
		assertTrue(lv.isLoadingMore());
		((ViewGroup) footer).getChildAt(0).performClick();
		assertEquals(1, calls[1]);
		lv.stopLoadMore();
		lv.setPullLoadMoreEnable(false);
		((ViewGroup) footer).getChildAt(0).performClick();
		assertEquals(1, calls[1]);
		// item click positions count the header
		final int[] clicked = {-1};
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> p, View v, int pos, long id) { clicked[0] = pos; }
		});
		lv.performItemClick(null, 3, 0);
		// Position 3 reaches the listener unchanged, with the header not subtracted, so it denotes
		// item2.
		assertEquals(3, clicked[0]);
	}

	@Test
	public void sideBar() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SideBar sb = new SideBar(a, null);
		host(sb, 40, 260);
		final List<String> got = new ArrayList<String>();
		sb.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s) { got.add(s); }
		});
		sb.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 20, 5));
		sb.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 20, 7));
		sb.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 20, 255));
		sb.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 20, 255));
		// The 260 px bar gives each of the 26 letters 10 px. y=5 and y=7 both fall in "A", which
		// is reported once; y=255 gives "Z"; the up adds nothing.
		assertEquals(Arrays.asList("A", "Z"), got);
		sb.setWords(new String[] {"B", "D"});
		got.clear();
		sb.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 20, 200));
		// With two words each takes 130 px, so y=200 falls in the second, "D".
		assertEquals(Arrays.asList("D"), got);
	}
}
