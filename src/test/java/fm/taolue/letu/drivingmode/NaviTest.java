/*
 * Tests the driving mode's navigation screens under Robolectric: searching a place, starting
 * navigation, and the place history that NaviHistory keeps in a file at NaviHistory.CATCH_PATH.
 * setUp sets the car's position, from which the way and its distance are worked out. Screens
 * opened by a tap are taken with Screens.next or Journey.next and checked by class.
 * NaviUtil.getInstance is shared across tests, so each test ends its navigation afterwards. The
 * history file is written and read back through FileUtilsFactory, which lets a test preload places
 * and check what the screen saved.
 */
package fm.taolue.letu.drivingmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fm.taolue.letu.Journey;
import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.Steps;
import fm.taolue.letu.factory.FileUtilsFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Navigation in the driving mode: searching a place, the places kept, and the navigation screen. */
@RunWith(RobolectricTestRunner.class)
public class NaviTest {
	/**
	 * Used to build the intents that open NaviHistory directly.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before carAt, so the position set next is the one the test starts from.
		Steps.fresh();
		// The car stands on Wangfujing street.
		Steps.carAt(39.9135, 116.4105);
	}

	@After
	public void endNavigation() {
		// NaviUtil is reached through one shared instance; ending it here keeps a navigation
		// started in one test from making isNavi true in the next.
		NaviUtil.getInstance().onDestory();
	}

	@Test
	public void aClosedNavigationScreenNoLongerListensForTheWay() {
		// The screen is run through its whole life to destroy, after which no receiver for
		// action_update_navi_info may remain on the application.
		Robolectric.buildActivity(NaviHistory.class).setup().pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("action_update_navi_info")).isEmpty());
	}

	@Test
	public void aSearchedPlaceIsNavigatedToAndKept() throws Exception {
		Activity history = StartApp.open(new Intent(app, NaviHistory.class));
		// With no places kept yet, the tips view is shown.
		assertEquals(View.VISIBLE, history.findViewById(R.id.tipsTv).getVisibility());
		history.findViewById(R.id.keyboardBt).performClick();
		Activity search = StartApp.open(Screens.next());
		assertTrue(search instanceof NaviSearch);

		// A keyword with no results comes first, so the second search must bring the list back
		// from the empty message.
		search(search, "火星基地");
		assertEquals("暂无搜索结果\n换一个关键词试试吧~", ((TextView) search.findViewById(R.id.emptyTv)).getText().toString());
		search(search, "王府井");
		ListView results = search.findViewById(R.id.listView);
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(Arrays.asList("王府井大街地下停车场"), Screens.rows(results, R.id.name));

		// Tapping the only result starts navigation to it and keeps it in the history.
		results.performItemClick(null, 0, 0);
		Activity navi = Journey.next();
		assertTrue(String.valueOf(navi), navi instanceof CarDriveNavi);
		assertTrue(NaviUtil.getInstance().isNavi());
		// The way starts where the car is: the destination is under a kilometre away.
		String distance = ((TextView) navi.findViewById(R.id.distanceTv)).getText().toString();
		// For example "350米后进入": one to three digits of metres.
		assertTrue(distance, distance.matches("\\d{1,3}米后进入"));

		Activity again = StartApp.open(new Intent(app, NaviHistory.class));
		// Rows use R.id.tv here but R.id.name in the search results; the place is listed because
		// the search kept it.
		assertEquals(Arrays.asList("王府井大街地下停车场"), Screens.rows((ListView) again.findViewById(R.id.listView), R.id.tv));
		// While navigating, the bar shows the way instead of the search buttons.
		assertEquals(View.VISIBLE, again.findViewById(R.id.naviBarLayout).getVisibility());
	}

	@Test
	public void aKeptPlaceIsNavigatedToAgainUntilQuit() throws Exception {
		// Two places are written to the file before the screen opens; the screen lists them the
		// other way round, the last added first.
		NaviHistoryCatch kept = new NaviHistoryCatch();
		kept.addItem(place("东单公共停车场", 39.9128, 116.4172));
		kept.addItem(place("洁美洗车(东单店)", 39.9136, 116.419));
		FileUtilsFactory.getFileUtilsInstance().saveObject2File(kept, NaviHistory.CATCH_PATH);

		Activity history = StartApp.open(new Intent(app, NaviHistory.class));
		ListView places = history.findViewById(R.id.listView);
		assertEquals(Arrays.asList("洁美洗车(东单店)", "东单公共停车场"), Screens.rows(places, R.id.tv));
		// Position 1 is 东单公共停车场; the saved list read back after the tap has it first.
		places.performItemClick(null, 1, 0);
		assertEquals(Arrays.asList("东单公共停车场", "洁美洗车(东单店)"), names(saved()));
		Activity navi = Journey.next();
		assertTrue(String.valueOf(navi), navi instanceof CarDriveNavi);

		navi.findViewById(R.id.quitIV).performClick();
		// leftBt in the quit dialog confirms, which ends navigation and finishes the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.leftBt).performClick();
		assertFalse(NaviUtil.getInstance().isNavi());
		assertTrue(navi.isFinishing());

		history.findViewById(R.id.clearBt).performClick();
		assertEquals(0, places.getAdapter().getCount());
		// Clearing leaves the saved catch with a null list rather than an empty one.
		assertTrue(saved().getNaviHistoryObjects() == null);
	}

	/** Types the keyword in the search bar and presses the keyboard's search key. */
	private static void search(Activity search, String keyword) throws InterruptedException {
		EditText box = search.findViewById(R.id.searchEt);
		box.setText(keyword);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Waits for the search to finish before the caller reads the results or the empty message.
		Journey.settle();
	}

	private static NaviHistoryObject place(String name, double latitude, double longitude) {
		NaviHistoryObject place = new NaviHistoryObject();
		place.setName(name);
		place.setLatitude(latitude);
		place.setLongitude(longitude);
		return place;
	}

	private static NaviHistoryCatch saved() {
		return (NaviHistoryCatch) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(NaviHistory.CATCH_PATH);
	}

	private static List<String> names(NaviHistoryCatch history) {
		List<String> names = new ArrayList<>();
		// Reads a list that clearing makes null, so it is used only while places are kept.
		for (NaviHistoryObject place : history.getNaviHistoryObjects()) {
			names.add(place.getName());
		}
		return names;
	}
}
