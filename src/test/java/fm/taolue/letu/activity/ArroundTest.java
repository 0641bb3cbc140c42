/*
 * Drives the Arround map screen under Robolectric, with the backend log and stored files emptied
 * and a GPS fix set before each test. Each test opens the screen, waits with Steps.until for
 * markers to appear, and tells place markers from group markers by the type of object each marker
 * carries, through the markers helper. Place searches and group fetches arrive after the screen is
 * open, so checks run only after such a wait. The After hook ends any navigation a test started,
 * because the first test leaves NaviUtil's instance navigating.
 */
package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.PoiItem;

import fm.taolue.letu.Journey;
import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.SignedIn;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.Steps;
import fm.taolue.letu.drivingmode.CarDriveNavi;
import fm.taolue.letu.drivingmode.NaviUtil;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.nearby.GroupObject;
import fm.taolue.letu.talk.GroupDetailActivity;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Around me: the places of a kind near the car on the map, and the way to one of them. */
@RunWith(RobolectricTestRunner.class)
public class ArroundTest {

	@Before
	public void setUp() {
		// Empties the backend log and the stored files so no cache from an earlier test feeds the
		// screen; the fix set next must exist before StartApp.open, which reads it.
		Steps.fresh();
		// The car stands on Wangfujing street.
		Steps.carAt(39.9135, 116.4105);
	}

	@After
	public void endNavigation() {
		// Runs after every test, including the ones that never navigate, so that isNavi() from the
		// first test cannot still be true later.
		NaviUtil.getInstance().onDestory();
	}

	@Test
	public void nearbyPlacesOfAKindAreShownAndNavigatedTo() throws Exception {
		Activity around = StartApp.open(new Intent(RuntimeEnvironment.getApplication(), Arround.class));
		// The toast comes from the fix that setUp placed, read while the screen opens.
		assertEquals("定位成功！", ShadowToast.getTextOfLatestToast());
		AMap map = ((MapView) around.findViewById(R.id.map)).getMap();

		// poiIV shows the picker of kinds; choosing poiItem1 hides it again and starts the search.
		around.findViewById(R.id.poiIV).performClick();
		assertEquals(View.VISIBLE, around.findViewById(R.id.poiLayout).getVisibility());
		around.findViewById(R.id.poiItem1).performClick();
		assertEquals(View.GONE, around.findViewById(R.id.poiLayout).getVisibility());
		// The search answers later, so the test polls until at least one PoiItem marker stands on
		// the map.
		Steps.until("the filling stations", () -> !places(map).isEmpty());
		// The filling stations within 10 km, the nearest first; none of another city.
		assertEquals(Arrays.asList("中国石化加油站(建国门站)", "中国石油加油站(西单站)"), titles(places(map)));

		// Tapping a station's marker shows its details.
		Marker station = places(map).get(0);
		((AMap.OnMarkerClickListener) around).onMarkerClick(station);
		View details = around.findViewById(R.id.markerDetailLayout);
		assertEquals(View.VISIBLE, details.getVisibility());
		assertEquals("中国石化加油站(建国门站)", ((TextView) details.findViewById(R.id.name)).getText().toString());
		assertEquals("010-65120102", ((TextView) details.findViewById(R.id.phone)).getText().toString());
		String distance = ((TextView) details.findViewById(R.id.distance)).getText().toString();
		// matches() must cover the whole text, so "距离：2km" and "距离：2.37km" pass while "距离：12km"
		// fails.
		assertTrue(distance, distance.matches("距离：2(\\.\\d+)?km"));
		// The car's own marker opens nothing.
		((AMap.OnMarkerClickListener) around).onMarkerClick(
				map.getMapScreenMarkers().stream().filter(m -> m.getObject() == null).findFirst().get());
		// The name is unchanged, so the car's own marker, whose object is null, left the station's
		// details in place.
		assertEquals("中国石化加油站(建国门站)", ((TextView) details.findViewById(R.id.name)).getText().toString());

		// Its address leads the way there.
		details.findViewById(R.id.address).performClick();
		// Tapping the address starts the driving screen and a navigation, which the After hook
		// then ends.
		Activity navi = Journey.next();
		assertTrue(String.valueOf(navi), navi instanceof CarDriveNavi);
		assertTrue(NaviUtil.getInstance().isNavi());
	}

	@Test
	public void withoutAFixTheLocateButtonComesBackToTryAgain() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With no last fix, opening the screen finds no position; locationIV stays shown and
		// refreshIV hidden so the user can locate again.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		Activity around = StartApp.open(new Intent(app, Arround.class));
		assertEquals(View.VISIBLE, around.findViewById(R.id.locationIV).getVisibility());
		assertEquals(View.GONE, around.findViewById(R.id.refreshIV).getVisibility());
	}

	@Test
	public void aGroupAskedForBeforeSigningInOpensOnceSignedIn() throws Exception {
		// The group is made by one user, then that user is logged out so the screen opens with
		// nobody signed in.
		SocialMapTest.createGroup(SignedIn.user("13800000391"), "王府井车友群", 39.9140, 116.4110);
		UserUtilsFactory.getUserUtilsInstance(RuntimeEnvironment.getApplication()).logout();
		// Built through an ActivityController, not StartApp, so the same instance can later be
		// paused and resumed.
		ActivityController<Arround> screen = Robolectric.buildActivity(Arround.class).setup();
		Arround around = screen.get();
		AMap map = ((MapView) around.findViewById(R.id.map)).getMap();
		Steps.until("the group on the map", () -> !groups(map).isEmpty());
		around.onInfoWindowClick(groups(map).get(0));
		// Signed out, the info window leads to the sign-in screen instead of the group.
		assertEquals(SignInActivity.class.getName(), Screens.next().getComponent().getClassName());

		SignedIn.user("13800000392");
		// After the new sign-in, the screen goes through onPause and onResume before the same
		// marker's window is tapped again.
		screen.pause().resume();
		around.onInfoWindowClick(groups(map).get(0));
		assertEquals(GroupDetailActivity.class.getName(), Screens.next().getComponent().getClassName());
	}

	@Test
	public void groupsShownTwiceStandOnceOnTheMap() throws Exception {
		SocialMapTest.createGroup(SignedIn.user("13800000393"), "王府井车友群", 39.9140, 116.4110);
		Activity around = StartApp.open(new Intent(RuntimeEnvironment.getApplication(), Arround.class));
		AMap map = ((MapView) around.findViewById(R.id.map)).getMap();
		Steps.until("the group on the map", () -> !groups(map).isEmpty());

		// chatIV is tapped twice, so the groups are hidden and then asked for again.
		around.findViewById(R.id.chatIV).performClick();
		around.findViewById(R.id.chatIV).performClick();
		Steps.until("the group back on the map", () -> !groups(map).isEmpty());
		// Extra idling lets any second answer to the fetch land before the count, so a duplicate
		// marker would show as 2.
		Screens.idle(20);
		assertEquals(1, groups(map).size());
	}

	/** The map's markers that stand for places found. */
	private static List<Marker> places(AMap map) {
		return markers(map, PoiItem.class);
	}

	/** The map's markers that stand for talk groups. */
	private static List<Marker> groups(AMap map) {
		return markers(map, GroupObject.class);
	}

	/**
	 * Keeps markers whose object is an instance of kind; isInstance(null) is false, so the car's
	 * own marker, with a null object, is in neither list.
	 */
	private static List<Marker> markers(AMap map, Class<?> kind) {
		List<Marker> markers = new ArrayList<>();
		for (Marker marker : map.getMapScreenMarkers()) {
			if (kind.isInstance(marker.getObject())) {
				markers.add(marker);
			}
		}
		return markers;
	}

	/**
	 * Keeps the map's marker order, which the first test reads as nearest first.
	 */
	private static List<String> titles(List<Marker> markers) {
		List<String> titles = new ArrayList<>();
		for (Marker marker : markers) {
			titles.add(marker.getTitle());
		}
		return titles;
	}
}
