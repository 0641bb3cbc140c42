/*
 * Tests utility classes directly under Robolectric: the file cache, preferences, relative times,
 * day differences and inspection windows, the programme on air, and group-code encoding. Times are
 * built from the current clock, so every expectation is relative to the moment the test runs. The
 * radio programmes are laid out as HH:mm strings around now.
 */
package fm.taolue.letu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.object.RadioProgram;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the services rest on: the cache files, the preferences, times and dates, programmes and group codes. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void cachedObjectsAreWrittenAndReadBack() {
		FileUtils files = FileUtilsFactory.getFileUtilsInstance();
		// The file name is the hashCode of "test" under DATA_CACHE_PATH; the saved list must read
		// back equal, and the folder must then report a size above zero.
		String path = Constant.DATA_CACHE_PATH + "test".hashCode();
		files.saveObject2File(new ArrayList<String>(Arrays.asList("a", "b")), path);
		assertEquals(Arrays.asList("a", "b"), files.readObjectFromFile(path));
		assertTrue(files.getFileSize(Constant.DATA_CACHE_PATH) > 0);

		// Deleting an existing file returns true; after that the read gives null and a second
		// delete returns false.
		assertTrue(files.deleteFiles(path));
		assertNull(files.readObjectFromFile(path));
		assertFalse(files.deleteFiles(path));
	}

	@Test
	public void preferencesKeepValuesAndGiveDefaults() {
		PreferenceUtils prefs = PreferenceUtilsFactory.getPreferenceUtilsInstance(context);
		assertTrue(prefs.saveLong("expires", 1500000000000L));
		// A second instance from the factory reads the saved long, so the value lives in storage
		// shared beyond one instance.
		assertEquals(1500000000000L, PreferenceUtilsFactory.getPreferenceUtilsInstance(context).getLong("expires"));
		assertFalse(prefs.getBoolean("never saved"));
		prefs.saveBoolean("flag", true);
		// A key saved as a boolean and read as a long gives 0 instead of throwing.
		assertEquals(0, prefs.getLong("flag"));
	}

	@Test
	public void timesFromNow() {
		long now = System.currentTimeMillis();
		// A time equal to now gives "1分钟前", so under a minute counts as one minute. 5 minutes 500
		// ms gives 5 minutes, 3 hours 500 ms gives 3 hours, and 50 hours gives 2 days, the whole
		// days in 50/24.
		assertEquals("1分钟前", TimeHelper.fromNow(now));
		assertEquals("5分钟前", TimeHelper.fromNow(now - 5 * 60 * 1000 - 500));
		assertEquals("3小时前", TimeHelper.fromNow(now - 3 * 3600 * 1000 - 500));
		assertEquals("2日前", TimeHelper.fromNow(now - 50L * 3600 * 1000));
		// 125 seconds are 2 minutes 5 seconds, printed with two digits each.
		assertEquals("02:05", TimeHelper.secondsToString(125));
	}

	@Test
	public void datesBetweenAndTheNextInspection() {
		DateComputeUtils dates = new DateComputeUtils();
		// 2016 is a leap year, so Feb 28 to Mar 1 is 2 days; a month without a leading zero parses
		// too, and an earlier second date gives a negative count.
		assertEquals(2, dates.getDateDis("2016-02-28", "2016-3-1"));
		assertEquals(-3, dates.getDateDis("2016-12-31", "2016-12-28"));

		Calendar today = Calendar.getInstance();
		int year = today.get(Calendar.YEAR);
		// A car registered 3 years ago next month is first due at its 2nd year, then at its 4th.
		Calendar reg = Calendar.getInstance();
		reg.add(Calendar.YEAR, -3);
		reg.add(Calendar.MONTH, 1);
		// The method takes a 1-based month, hence MONTH + 1, and returns two dates joined by "|";
		// the year of the second must be the registration year plus 4.
		String[] range = dates.yearCheckDate(reg.get(Calendar.YEAR), reg.get(Calendar.MONTH) + 1, 1).split("\\|");
		assertEquals(reg.get(Calendar.YEAR) + 4, Integer.parseInt(range[1].split("-")[0]));
		// A 10-year-old car is due within the year.
		range = dates.yearCheckDate(year - 10, today.get(Calendar.MONTH) + 1, 1).split("\\|");
		// For a ten-year-old car the window ends within 366 days of today, and its start and end
		// are 90 days apart, give or take 3.
		assertTrue(dates.getDateDis(format(today), range[1]) <= 366);
		assertEquals(3 * 30, dates.getDateDis(range[0], range[1]), 3);
	}

	@Test
	public void theProgrammeOnAirNow() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.US);
		List<RadioProgram> programs = new ArrayList<RadioProgram>();
		programs.add(program("Earlier", hm, c, -120, -60));
		programs.add(program("Now", hm, c, -30, 30));
		programs.add(program("Later", hm, c, 60, 120));
		// The programmes run from 2 h to 1 h ago, from 30 min ago to 30 min ahead, and from 1 h to
		// 2 h ahead, so index 1 is on air. With it removed none is, and both an empty match and a
		// null list give -1.
		assertEquals(1, PublicFunction.getRadioProgramByTime(programs));
		assertEquals("Now", PublicFunction.getRadioProgram(programs).getName());

		programs.remove(1);
		assertEquals(-1, PublicFunction.getRadioProgramByTime(programs));
		assertEquals(-1, PublicFunction.getRadioProgramByTime(null));

		// A programme that runs past midnight is on air on both sides of it.
		RadioProgram night = new RadioProgram(9, "Night", null, null);
		night.setStartTime(hm.format(shifted(c, -10)));
		night.setEndTime(hm.format(shifted(c, -20)));
		// Start 10 minutes ago and end 20 minutes ago make the end earlier than the start in
		// HH:mm. This must be read as crossing midnight, so the programme counts as on air now,
		// index 0.
		assertEquals(0, PublicFunction.getRadioProgramByTime(Arrays.asList(night)));
	}

	@Test
	public void groupCodesGoBothWays() {
		String code = PublicFunction.encodeGroupCode("42-123456");
		assertFalse(code.contains("42-123456"));
		assertEquals("42-123456", PublicFunction.decodeGroupCode(code));
		// The encoded code must not contain the plain text and must decode back to it, even when
		// nothing follows the dash.
		assertEquals("42-", PublicFunction.decodeGroupCode(PublicFunction.encodeGroupCode("42-")));
	}

	private static RadioProgram program(String name, SimpleDateFormat hm, Calendar now, int startMin, int endMin) {
		RadioProgram p = new RadioProgram(name.hashCode(), name, null, null);
		p.setStartTime(hm.format(shifted(now, startMin)));
		p.setEndTime(hm.format(shifted(now, endMin)));
		return p;
	}

	private static java.util.Date shifted(Calendar now, int minutes) {
		// The calendar is cloned so that the caller's calendar, shared by several programmes, is
		// not moved.
		Calendar c = (Calendar) now.clone();
		c.add(Calendar.MINUTE, minutes);
		return c.getTime();
	}

	private static String format(Calendar c) {
		// Builds yyyy-M-d without zero padding, the form the dates passed to getDateDis above
		// take.
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}
}
