/*
 * Checks YearCheckRemind, the year-check reminder screen, and DriveRegDate, the date screen. A
 * date chosen in the dialog is shown and turned into the next inspection window. It is also stored
 * under CATCH_YEAR_CHECK_DATE and sent to mbsetdrivelicense. CarKeeper's grid then counts the days
 * down to it, and a reminder opened with the stored date blanked gets it back from the server.
 * Both screens refuse dates after today, and the expected strings are rebuilt from LocalDate so
 * the tests follow the current day.
 */
package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.SignedIn;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.Steps;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.PreferenceUtils;
import fm.taolue.letu.widget.CarKeeperGridView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The year-check reminder: the next inspection from the registration date, kept here and on the server. */
@RunWith(RobolectricTestRunner.class)
public class YearCheckRemindTest {
	private PreferenceUtils prefs;

	@Before
	public void setUp() {
		Steps.fresh();
		prefs = PreferenceUtilsFactory.getPreferenceUtilsInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void aRegistrationDateGivesTheNextInspectionAndIsKept() throws Exception {
		// A car registered a year ago is first inspected two years after registration.
		LocalDate registered = LocalDate.now().minusYears(1);
		LocalDate due = registered.plusYears(2);
		// The window shown opens three months before the due date and ends on it.
		LocalDate from = due.minusMonths(3);

		Activity remind = open();
		assertEquals(View.VISIBLE, remind.findViewById(R.id.addDate_layout).getVisibility());
		remind.findViewById(R.id.addDate).performClick();
		pick(registered);

		assertEquals(View.VISIBLE, remind.findViewById(R.id.reg_date_layout).getVisibility());
		// The registration date pads month and day to two digits; the check line pads only the
		// month, so day 5 reads "05" above but "5" below.
		assertEquals(registered.getYear() + "年" + two(registered.getMonthValue()) + "月" + two(registered.getDayOfMonth()) + "日",
				text(remind, R.id.reg_date));
		assertEquals("下次年检时间：" + from.getYear() + "年" + two(from.getMonthValue()) + "月" + from.getDayOfMonth() + "日--"
				+ due.getYear() + "年" + two(due.getMonthValue()) + "月" + due.getDayOfMonth() + "日", text(remind, R.id.check_date));

		remind.findViewById(R.id.save).performClick();
		// The stored and sent form uses unpadded numbers, so May is written 5, not 05.
		String date = registered.getYear() + "-" + registered.getMonthValue() + "-" + registered.getDayOfMonth();
		// This is checked before waiting for the screen to finish, so the preference is written
		// when save is tapped, before the server answers.
		assertEquals(date, prefs.getStr(YearCheckRemind.CATCH_YEAR_CHECK_DATE));
		Steps.until("the save", remind::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> sent = Backend.received("/memberapi/mbsetdrivelicense");
		assertEquals(date, sent.get(0).get("date"));

		// The keeper's reminder cell counts the days left.
		Activity keeper = StartApp.open(new Intent(RuntimeEnvironment.getApplication(), CarKeeper.class));
		GridView grid = keeper.findViewById(R.id.mygrid);
		// The grid fills asynchronously; once it holds all 8 cells, the reminder is the last one,
		// at index 7.
		Steps.until("the keeper's grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
		TextView days = grid.getAdapter().getView(7, null, grid).findViewById(R.id.dayTv);
		// The cell shows whole days from today to the due date, for example "365" when the due
		// date is 365 days ahead.
		assertEquals(String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), due)), days.getText().toString());

		// On a phone without the date, the server's copy for this device comes back.
		prefs.saveStr(YearCheckRemind.CATCH_YEAR_CHECK_DATE, "");
		Activity again = open();
		Steps.until("the kept date", () -> again.findViewById(R.id.reg_date_layout).getVisibility() == View.VISIBLE);
		assertEquals(date, prefs.getStr(YearCheckRemind.CATCH_YEAR_CHECK_DATE));
		// Both screens show the same window, so the date came back from the server intact.
		assertEquals(text(remind, R.id.check_date), text(again, R.id.check_date));
	}

	@Test
	public void aSignedInPersonsDateIsKeptWithTheAccount() throws Exception {
		User user = SignedIn.user("13800138042");
		Activity remind = open();
		remind.findViewById(R.id.addDate).performClick();
		pick(LocalDate.of(2018, 5, 20));
		remind.findViewById(R.id.save).performClick();
		Steps.until("the save", remind::isFinishing);
		Map<String, String> sent = Backend.received("/memberapi/mbsetdrivelicense").get(0);
		assertEquals("2018-5-20", sent.get("date"));
		// When signed in, the request carries the member's token along with the date.
		assertEquals(user.getToken(), sent.get("token"));
	}

	@Test
	public void aDateAfterTodayIsRefused() throws Exception {
		Activity remind = open();
		remind.findViewById(R.id.addDate).performClick();
		pick(LocalDate.now().plusDays(1));
		assertEquals("日期不能大于今天日期", ShadowToast.getTextOfLatestToast());
		// A refused date leaves the screen as it was: the add layout still shows and save stays
		// hidden.
		assertEquals(View.VISIBLE, remind.findViewById(R.id.addDate_layout).getVisibility());
		assertEquals(View.GONE, remind.findViewById(R.id.save).getVisibility());
	}

	@Test
	public void drivingLicenceDateIsPickedAndKept() throws Exception {
		// The cancel flag is set first so the test can see a newly saved date clear it.
		prefs.saveBoolean(CarKeeperGridView.CANCEL_YEAR_CHECK, true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DriveRegDate.class);
		intent.putExtra("year", 2019).putExtra("month", 3).putExtra("day", 8);
		Activity screen = StartApp.open(intent);
		DatePicker picker = screen.findViewById(R.id.date_picker);

		LocalDate tomorrow = LocalDate.now().plusDays(1);
		// DatePicker months are zero-based, hence getMonthValue() - 1.
		picker.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
		screen.findViewById(R.id.sure).performClick();
		assertEquals("日期不能大于今天日期", ShadowToast.getTextOfLatestToast());
		// Nothing is stored for a refused date and the screen stays open.
		assertEquals("", prefs.getStr(YearCheckRemind.CATCH_YEAR_CHECK_DATE));
		assertFalse(screen.isFinishing());

		picker.updateDate(2018, 10, 20);
		screen.findViewById(R.id.sure).performClick();
		// Month 10 is zero-based, so the stored month reads 11.
		assertEquals("2018-11-20", prefs.getStr(YearCheckRemind.CATCH_YEAR_CHECK_DATE));
		// A new date brings the cancelled reminder back.
		assertFalse(prefs.getBoolean(CarKeeperGridView.CANCEL_YEAR_CHECK));
		assertTrue(screen.isFinishing());
	}

	private static Activity open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YearCheckRemind.class);
		intent.putExtra(CarKeeperGridView.STATISTICS_ID, "8");
		return StartApp.open(intent);
	}

	/** Sets the date on the date dialog that is up and confirms it. */
	private static void pick(LocalDate date) throws InterruptedException {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The dialog takes zero-based months, the same as the DatePicker.
		dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's callback run before the caller checks the screen.
		StartApp.idle();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String two(int n) {
		// Pads single digits to two, so 7 gives "07" and 12 stays "12".
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}
