package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.PoiItem;

import fm.taolue.letu.Journey;
import fm.taolue.letu.R;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.Steps;
import fm.taolue.letu.drivingmode.CarDriveNavi;
import fm.taolue.letu.drivingmode.NaviUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Around me: the places of a kind near the car on the map, and the way to one of them. */
@RunWith(RobolectricTestRunner.class)
public class ArroundTest {

	@Before
	public void setUp() {
		Steps.fresh();
		// The car stands on Wangfujing street.
		Steps.carAt(39.9135, 116.4105);
	}

	@After
	public void endNavigation() {
		NaviUtil.getInstance().onDestory();
	}

	@Test
	public void nearbyPlacesOfAKindAreShownAndNavigatedTo() throws Exception {
		Activity around = StartApp.open(new Intent(RuntimeEnvironment.getApplication(), Arround.class));
		assertEquals("定位成功！", ShadowToast.getTextOfLatestToast());
		AMap map = ((MapView) around.findViewById(R.id.map)).getMap();

		around.findViewById(R.id.poiIV).performClick();
		assertEquals(View.VISIBLE, around.findViewById(R.id.poiLayout).getVisibility());
		around.findViewById(R.id.poiItem1).performClick();
		assertEquals(View.GONE, around.findViewById(R.id.poiLayout).getVisibility());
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
		assertTrue(distance, distance.matches("距离：2(\\.\\d+)?km"));
		// The car's own marker opens nothing.
		((AMap.OnMarkerClickListener) around).onMarkerClick(
				map.getMapScreenMarkers().stream().filter(m -> m.getObject() == null).findFirst().get());
		assertEquals("中国石化加油站(建国门站)", ((TextView) details.findViewById(R.id.name)).getText().toString());

		// Its address leads the way there.
		details.findViewById(R.id.address).performClick();
		Activity navi = Journey.next();
		assertTrue(String.valueOf(navi), navi instanceof CarDriveNavi);
		assertTrue(NaviUtil.getInstance().isNavi());
	}

	/** The map's markers that stand for places found. */
	private static List<Marker> places(AMap map) {
		List<Marker> places = new ArrayList<>();
		for (Marker marker : map.getMapScreenMarkers()) {
			if (marker.getObject() instanceof PoiItem) {
				places.add(marker);
			}
		}
		return places;
	}

	private static List<String> titles(List<Marker> markers) {
		List<String> titles = new ArrayList<>();
		for (Marker marker : markers) {
			titles.add(marker.getTitle());
		}
		return titles;
	}
}
