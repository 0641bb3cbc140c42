/*
 * Checks the screens around home: the mode choice reached from start with the guide flag set to
 * false, the home catalogue, the car audio batch change, the FM tab, and the weather for the car's
 * city. Screens are reached through Journey and StartApp, and Journey.texts collects their visible
 * texts in order. The tests compare slices of that list, so they depend on the order in which the
 * texts are laid out. prefs is used both to set the guide flag and to read the saved mode.
 */
package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import fm.taolue.letu.Journey;
import fm.taolue.letu.R;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.Steps;
import fm.taolue.letu.drivingmode.CarDriveMode;
import fm.taolue.letu.drivingmode.ModelEnum;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.util.PreferenceUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Home and what leads to it: the mode choice, the home catalogue and the FM screen (轻松听). */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
	private final PreferenceUtils prefs = PreferenceUtilsFactory.getPreferenceUtilsInstance(RuntimeEnvironment.getApplication());

	@Test
	public void choosingAModeKeepsItAndOpensItsScreen() throws Exception {
		// With guide_activity set to false, start is expected to lead to ModelSelect.
		prefs.saveStr("guide_activity", "false");
		Activity select = StartApp.open(StartApp.runStart());
		assertTrue(select instanceof ModelSelect);

		select.findViewById(R.id.carModel).performClick();
		Intent car = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CarDriveMode.class.getName(), car.getComponent().getClassName());
		// The car mode tap starts CarDriveMode and stores CAR_DRIVE_MODEL's ordinal under
		// app_model, so reordering ModelEnum changes the saved value.
		assertEquals(ModelEnum.CAR_DRIVE_MODEL.ordinal(), prefs.getInt("app_model", -1));

		Activity home = Journey.tap(select.findViewById(R.id.normalModel));
		assertTrue(home instanceof Home);
		assertEquals(ModelEnum.NORMAL_MODEL.ordinal(), prefs.getInt("app_model", -1));
	}

	@Test
	public void homeShowsTheShortcutsAndSectionsOfTheCatalogue() throws Exception {
		List<String> shown = Journey.texts(Journey.home().getWindow().getDecorView());

		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("违章查询", "油价", "新", "商城", "签到有礼")));
		// indexOf finds the first 车听, and the seven texts from there on must appear in exactly
		// this order.
		int audio = shown.indexOf("车听");
		assertEquals(Arrays.asList("车听", "CAR AUDIO", "换一换", "更多", "榜单丨本周流行榜 第24期", "流行音乐榜", "59:00"),
				shown.subList(audio, audio + 7));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("新车资讯", "六月新车速览", "用车养车", "暴雨天开车注意事项")));
	}

	@Test
	public void changeShowsTheNextBatchOfCarAudio() throws Exception {
		Home home = Journey.home();
		home.findViewById(R.id.recommendTrackChange).performClick();
		Journey.settle();

		List<String> tiles = Journey.texts(home.findViewById(R.id.recommendGridview));
		// Only every third text is compared, at indexes 0, 3, 6 and 9, one per tile.
		assertEquals(Arrays.asList("情感丨晚安，城市", "财经丨一周财经回顾", "搞笑丨堵车也快乐", "评测丨紧凑型SUV对比"),
				Arrays.asList(tiles.get(0), tiles.get(3), tiles.get(6), tiles.get(9)));
	}

	@Test
	public void theFmTabShowsTheHotTracksAndTheAlbumsOfEachType() throws Exception {
		Activity fm = Journey.openFm();
		List<String> shown = Journey.texts(fm.getWindow().getDecorView());

		// The first hot track sits two texts after 为你推荐. Six tracks follow, then the twelve type
		// and album texts from hot + 8 to hot + 20.
		int hot = shown.indexOf("为你推荐");
		assertEquals(Arrays.asList("堵车也快乐", "月亮代表我的心", "甜蜜蜜", "童年", "司机的一天", "紧凑型SUV对比"),
				shown.subList(hot + 2, hot + 8));
		assertEquals(Arrays.asList("新闻资讯", "早间新闻", "财经快报", "音乐", "经典老歌", "流行音乐榜", "脱口秀", "开心一刻", "情感夜话",
				"汽车生活", "汽车评测", "用车小贴士"), shown.subList(hot + 8, hot + 20));
	}

	@Test
	public void homeShowsTheWeatherOfTheCityItIsIn() throws Exception {
		Steps.carAt(31.2304, 121.4737);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location shanghai = locations.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Bundle place = new Bundle();
		place.putString("province", "上海市");
		place.putString("city", "上海市");
		shanghai.setExtras(place);
		// The car is placed at the city's coordinates, and the last GPS fix is given province and
		// city extras for 上海市; home is then expected to show that city's weather.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, shanghai);

		List<String> shown = Journey.texts(Journey.home().findViewById(R.id.weatherLayout));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("22~29℃", "多云", "湿度 68%", "洗车 较适宜洗车")));
	}
}
