/*
 * Tests the live-radio screens through Journey helpers. The region grid comes first, then choosing
 * a region, which asks the server for its stations. A station's detail shows the programme on air
 * and its day's programme list; sharing and adding stations to My FM follow. The programme
 * expected on air is worked out from the device clock by onAir. The request log is reset before
 * each test, so region requests are checked against this test's requests only.
 */
package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fm.taolue.letu.Journey;
import fm.taolue.letu.R;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Live radio: the regions and their stations, a station's programmes and the one on air. */
@RunWith(RobolectricTestRunner.class)
public class RadioScreensTest {
	@Before
	public void forgetWhatTheAppSent() {
		Backend.reset();
	}

	@Test
	public void radioShowsTheRegionsAndTheStationsOfTheOneChosen() throws Exception {
		RadioHome radio = Journey.openRadio(Journey.openFm());
		assertEquals(Arrays.asList("中央", "北京", "上海", "广东", "浙江", "四川"),
				Journey.texts(radio.findViewById(R.id.radioRegionGrid)));

		ListView beijing = Journey.chooseRegion(radio, "北京");

		assertEquals(2, ((ViewPager) radio.findViewById(R.id.viewPager)).getCurrentItem());
		// At least one broadcast/getList request carried 北京 as its region.
		assertTrue(Backend.received("/broadcast/getList").stream().anyMatch(p -> "北京".equals(p.get("region"))));
		List<String> shown = Journey.texts(beijing);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("北京交通广播", "北京新闻广播")));
		// Stations of other regions, such as 上海 or the national 中国之声, must not be listed.
		assertTrue(shown.toString(), !shown.contains("上海交通广播") && !shown.contains("中国之声"));
	}

	@Test
	public void aStationShowsTheProgrammeOnAirAndItsDayProgramme() throws Exception {
		// The programme on air is worked out before and after the station opens, so a programme
		// change while it opens still matches one of them.
		String before = onAir();
		RadioDetail detail = Journey.openStation(Journey.chooseRegion(Journey.openRadio(Journey.openFm()), "北京"), "北京新闻广播");
		String after = onAir();

		assertEquals("北京新闻广播", ((TextView) detail.findViewById(R.id.categoryView)).getText().toString());
		String shown = ((TextView) detail.findViewById(R.id.trackInfoName)).getText().toString();
		assertTrue(shown, shown.equals(before) || shown.equals(after));

		Activity programme = Journey.tap(detail.findViewById(R.id.listBt));
		assertTrue(programme instanceof RadioList);
		assertEquals(Arrays.asList("北京新闻", "06:30 - 12:30", "午间新闻", "12:30 - 19:00", "新闻晚高峰", "19:00 - 06:30"),
				Journey.texts(programme.findViewById(R.id.listView)));
	}

	@Test
	public void aStationIsSharedToWechat() throws Exception {
		RadioDetail detail = Journey.openStation(Journey.chooseRegion(Journey.openRadio(Journey.openFm()), "四川"), "成都综合广播");
		detail.findViewById(R.id.shareBt).performClick();
		View share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		share.findViewById(R.id.weixinBt).performClick();
		// Settles so the share's outcome toast is posted before it is read.
		Journey.settle();
		assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
	}

	/** The seed's programme of 北京新闻广播 on air now: the last one begun today, else yesterday's last. */
	private static String onAir() {
		// Start times are zero-padded HH:mm strings, so comparing the strings orders them by time.
		// The default is the last programme, because 新闻晚高峰 runs past midnight. At 05:10 no start
		// is at or before "05:10", so 新闻晚高峰 stays. At 13:00 both 06:30 and 12:30 are, and the
		// later one, 午间新闻, is kept.
		String[][] programme = {{"06:30", "北京新闻"}, {"12:30", "午间新闻"}, {"19:00", "新闻晚高峰"}};
		Calendar now = Calendar.getInstance();
		String clock = String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		String name = programme[programme.length - 1][1];
		for (String[] p : programme) {
			if (p[0].compareTo(clock) <= 0) {
				name = p[1];
			}
		}
		return name;
	}

	@Test
	public void afterAStationIsAddedOnItsScreenTheListAddsAnother() throws Exception {
		ListView list = Journey.chooseRegion(Journey.openRadio(Journey.openFm()), "北京");
		RadioDetail detail = Journey.openStation(list, "北京新闻广播");
		detail.findViewById(R.id.myFmBt).performClick();
		Journey.settle();
		// Adding on the station's own screen puts only that station in My FM.
		assertTrue(myFm().contains("北京新闻广播"));
		assertFalse(myFm().contains("北京交通广播"));

		// Starts at position 1, leaving out position 0, and clicks add on a fresh view of each row
		// whose texts include the station.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (Journey.texts(row).contains("北京交通广播")) {
				row.findViewById(R.id.addBt).performClick();
			}
		}

		assertTrue(myFm().contains("北京交通广播"));
	}

	/**
	 * Collects the names of the app's My FM entries, stations or albums alike.
	 */
	private static List<String> myFm() {
		List<String> names = new ArrayList<>();
		for (CacheData station : MyRadioApplication.getInstance().getMyFmList()) {
			names.add(station.getName());
		}
		return names;
	}
}
