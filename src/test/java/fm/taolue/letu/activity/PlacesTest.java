/*
 * Tests two picker screens, each opened with the intent its caller sends. The location picker gets
 * a latitude and longitude, lists the nearby places and returns the tapped one. The city picker
 * gets the located city, lists provinces from the server, shows a province's cities in a popup and
 * returns the tapped city. Each test reads rows through helper readers, clicks a row at an adapter
 * position and checks the result code and extra on the shadow activity.
 */
package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import fm.taolue.letu.CarCircle;
import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.Steps;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Places: the places around a point to pick one from, and the city list to choose one's city. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

	@Before
	public void setUp() {
		// Runs before each test, so the single getcitys request counted below and the city stored
		// on the application come from that test alone.
		Steps.fresh();
	}

	@Test
	public void thePlacesAroundAreListedNearestFirstAndTheTappedOneIsHandedBack() throws Exception {
		// As the create-group screen opens it, at the car's position near Qianmen.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)
				.putExtra("latitude", 39.905).putExtra("longitude", 116.415);
		LocationActivity screen = Robolectric.buildActivity(LocationActivity.class, open).setup().get();
		// Idles before the list is read, so the rows the screen fills in after setup are there to
		// compare.
		Screens.idle(5);

		ListView list = screen.findViewById(R.id.lv_location);
		// Within 2 km, of the kinds a group's place may be: no parking lots.
		assertEquals(Arrays.asList("洁美洗车(东单店)", "中国石化加油站(建国门站)", "老北京炸酱面馆(前门店)"),
				Screens.rows(list, R.id.poiName));
		// The list's first row is its pull-to-refresh header.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

		// This picker answers with its own RESULT_CODE constant, while the city picker answers
		// with RESULT_OK, so each test checks its own code.
		assertEquals(LocationActivity.RESULT_CODE, shadowOf(screen).getResultCode());
		assertEquals("中国石化加油站(建国门站)", shadowOf(screen).getResultIntent().getStringExtra("location"));
	}

	@Test
	public void aCityIsChosenFromTheServersListByProvince() throws Exception {
		// As home's city button opens it, with the city located.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SelectCityActivity.class).putExtra("city", "北京");
		Activity screen = Robolectric.buildActivity(SelectCityActivity.class, open).setup().get();

		ListView provinces = screen.findViewById(R.id.cityList);
		// Only the first three provinces are compared, so the server's list may go on past 广东.
		assertEquals(Arrays.asList("北京", "上海", "广东"), CarCircle.shown(provinces, R.id.provinceView).subList(0, 3));
		assertEquals(1, Backend.received("/utilsapi/getcitys").size());
		// This list has no header offset: position 2 is the third province, 广东, whose cities are
		// checked next.
		provinces.performItemClick(provinces.getAdapter().getView(2, null, provinces), 2, 2);
		// The cities are shown in a PopupWindow rather than the activity's own layout, so they are
		// found through the application's latest popup.
		PopupWindow cities = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView inProvince = cities.getContentView().findViewById(R.id.cityList);
		assertEquals(Arrays.asList("广州", "深圳", "东莞"), Screens.rows(inProvince, R.id.provinceView));
		// Position 1 in the popup is its second city, 深圳, which the three checks below expect.
		inProvince.performItemClick(inProvince.getAdapter().getView(1, null, inProvince), 1, 1);

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("深圳", shadowOf(screen).getResultIntent().getStringExtra("city"));
		// The chosen city is also stored on the application singleton, not only returned to the
		// caller.
		assertEquals("深圳", MyRadioApplication.getInstance().getCity());
	}
}
