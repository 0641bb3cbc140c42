/*
 * Tests search from the FM screen. The helper types a keyword into the search box and presses the
 * keyboard's search key. It then returns whatever screen was started, and the no-match test
 * expects null for none. The results test checks four things: the request to voice/getByTag, the
 * keyword kept as search history, the grouped results, and that a station row opens its detail.
 */
package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.TextView;

import fm.taolue.letu.Journey;
import fm.taolue.letu.R;
import fm.taolue.letu.factory.PreferenceUtilsFactory;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Search: a keyword sent to voice/getByTag, the results shown by LetuVoiceResults. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void forgetWhatTheAppSent() {
		Backend.reset();
	}

	/** Opens search from the FM screen, types the keyword and presses the keyboard's search key; gives the screen it opens. */
	private static Activity search(String keyword) throws Exception {
		Activity search = Journey.tap(Journey.openFm().findViewById(R.id.searchView));
		TextView box = search.findViewById(R.id.searchKeyworkView);
		box.setText(keyword);
		// Pressing the keyboard's search action is what sends the search; setting the text alone
		// does not.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return Journey.next();
	}

	@Test
	@Config(qualifiers = "h900dp")
	public void aKeywordShowsTheMatchingAlbumsAndStationsAndIsKept() throws Exception {
		Activity results = search("音乐");

		assertTrue(results instanceof LetuVoiceResults);
		assertEquals("音乐", Backend.received("/voice/getByTag").get(0).get("text"));
		// The keyword is saved under search_history; after one search the saved value is the
		// keyword alone.
		assertEquals("音乐", PreferenceUtilsFactory.getPreferenceUtilsInstance(RuntimeEnvironment.getApplication()).getStr("search_history"));
		ExpandableListView list = results.findViewById(R.id.listView);
		List<String> shown = Journey.texts(list);
		for (String s : Arrays.asList("精选节目", "经典老歌", "流行音乐榜", "直播电台", "音乐之声", "上海音乐广播")) {
			assertTrue(s + " in " + shown, shown.contains(s));
		}
		// Albums are grouped before stations, so the last album comes before the stations'
		// heading.
		assertTrue(shown.indexOf("流行音乐榜") < shown.indexOf("直播电台"));

		// Group 1, child 0 is the first station, 音乐之声. Its flat position is turned into a child
		// index by subtracting the first visible position.
		int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		View station = list.getChildAt(row - list.getFirstVisiblePosition());
		list.performItemClick(station, row, list.getItemIdAtPosition(row));
		Activity detail = Journey.next();
		assertTrue(detail instanceof RadioDetail);
		assertEquals("音乐之声", ((TextView) detail.findViewById(R.id.categoryView)).getText().toString());
	}

	@Test
	public void aKeywordThatMatchesNothingSaysSoAndOpensNothing() throws Exception {
		assertNull(search("无此节目"));
		assertEquals("非常抱歉，未能找到相关的信息", ShadowToast.getTextOfLatestToast());
	}
}
