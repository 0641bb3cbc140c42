/*
 * Runs the launcher through StartApp.runStart, which returns the intent the start screen sends
 * next. Each test checks both the chosen screen and what was written to the file cache. A first
 * run with no saved preferences goes to the guide once the home, FM, category and region data are
 * cached. Later runs, marked by the guide_activity preference, pick the screen from the saved
 * app_model ordinal.
 */
package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import fm.taolue.letu.StartApp;
import fm.taolue.letu.drivingmode.CarDriveMode;
import fm.taolue.letu.drivingmode.ModelEnum;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.home.FmData;
import fm.taolue.letu.home.NewHomeData;
import fm.taolue.letu.object.CategorysAllData;
import fm.taolue.letu.object.RadioRegionData;
import fm.taolue.letu.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher screen fetches the catalogue, caches it and opens the next screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void firstRunOpensTheGuideWithTheCatalogueCached() throws Exception {
		Intent next = StartApp.runStart();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		NewHomeData home = (NewHomeData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(NewHomeData.CACHE_PATH);
		assertNotNull(home);
		// The home data was just fetched, so it reports no need to update on the next start.
		assertFalse(home.dataNeed2Update());
		assertNotNull(FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(FmData.CACHE_PATH));
		CategorysAllData categories = (CategorysAllData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(CategorysAllData.CACHE_PATH);
		assertTrue(categories.getList().size() > 0);
		assertTrue(((RadioRegionData) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(RadioRegionData.CACHE_PATH)).getList().size() > 0);
	}

	@Test
	public void laterRunsOpenTheSavedMode() throws Exception {
		PreferenceUtils prefs = PreferenceUtilsFactory.getPreferenceUtilsInstance(context);
		prefs.saveStr("guide_activity", "false");
		// With the guide done but no mode saved, the start goes to mode selection.
		assertEquals(ModelSelect.class.getName(), StartApp.runStart().getComponent().getClassName());

		// The mode is saved as the enum's ordinal, so reordering ModelEnum would change which
		// screen a stored value opens.
		prefs.saveInt("app_model", ModelEnum.NORMAL_MODEL.ordinal());
		Intent home = StartApp.runStart();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		// The home screen is handed the home data and the categories as serializable extras.
		assertNotNull(home.getSerializableExtra("homeData"));
		assertNotNull(home.getSerializableExtra("allCategory"));

		prefs.saveInt("app_model", ModelEnum.CAR_DRIVE_MODEL.ordinal());
		assertEquals(CarDriveMode.class.getName(), StartApp.runStart().getComponent().getClassName());
	}
}
