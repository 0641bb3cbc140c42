/*
 * Opens the accident screen before each test and follows its two entries: the insurer phone list
 * and the three-page claim guide. In the phone list, tapping an insurer's phone icon starts a dial
 * intent. The guide's choices are tapped through choose, which checks each label first. After the
 * third choice the guide starts ClaimVadeProgress for a result, and a cancelled result resets the
 * guide to its first page. The choices live in static fields of AccidentType, which
 * forgetTheAccident clears after each test.
 */
package fm.taolue.letu.drivingmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.Steps;
import fm.taolue.letu.activity.AccidentRemoval;
import fm.taolue.letu.activity.AccidentType;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** An accident in the driving mode: the insurers' phones, and the claim guide with its progress page. */
@RunWith(RobolectricTestRunner.class)
public class DrivingAccidentTest {
	private Activity removal;

	@Before
	public void openTheAccidentScreen() throws Exception {
		Steps.fresh();
		removal = StartApp.open(new Intent(RuntimeEnvironment.getApplication(), AccidentRemoval.class));
	}

	@After
	public void forgetTheAccident() {
		// These fields are static, so unless they are reset to -1, one test's choices would still
		// be set in the next test.
		AccidentType.accoutType = -1;
		AccidentType.casualtyType = -1;
		AccidentType.dutyType = -1;
	}

	@Test
	public void insurersPhonesAreListedAndDialled() throws Exception {
		removal.findViewById(R.id.phoneLayout).performClick();
		Activity phones = StartApp.open(Screens.next());
		ListView list = phones.findViewById(R.id.listView);
		Steps.until("the insurers", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("人保财险", "平安产险", "太平洋保险", "国寿财险", "大地保险"), Screens.rows(list, R.id.nameTv));
		// The second insurer's number, in row 1, is the one dialled below.
		assertEquals("95511", Screens.rows(list, R.id.phoneTv).get(1));

		list.getAdapter().getView(1, null, list).findViewById(R.id.phoneImg).performClick();
		Intent dial = Screens.next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL fills in the dialler with tel:95511; the test checks the intent and places
		// no call.
		assertEquals("tel:95511", dial.getDataString());
	}

	@Test
	public void theClaimGuideTakesThreeChoicesToItsProgressPage() throws Exception {
		removal.findViewById(R.id.vadeLayout).performClick();
		Activity guide = StartApp.open(Screens.next());
		TextView indicator = guide.findViewById(R.id.indicatorTv);
		ViewFlipper pages = guide.findViewById(R.id.viewFlipper);
		assertEquals("1/3", indicator.getText().toString());

		// Each choice moves the flipper one page forward and the indicator to the next of 3.
		choose(guide, R.id.claimVadeView1, 2, "追尾事故");
		assertEquals("2/3", indicator.getText().toString());
		assertEquals(1, pages.getDisplayedChild());
		choose(guide, R.id.claimVadeView2, 1, "无人员伤亡");
		assertEquals("3/3", indicator.getText().toString());
		choose(guide, R.id.claimVadeView3, 0, "己方全责");
		// The third choice starts the progress page for a result, which the guide receives later
		// in this test.
		ShadowActivity.IntentForResult toProgress = shadowOf(guide).getNextStartedActivityForResult();
		assertEquals(ClaimVadeProgress.class.getName(), toProgress.intent.getComponent().getClassName());

		Activity progress = StartApp.open(toProgress.intent);
		// The subhead combines the three labels that were chosen.
		assertEquals("追尾无伤亡事故，己方全责", ((TextView) progress.findViewById(R.id.subheadTv)).getText().toString());
		assertEquals(View.VISIBLE, progress.findViewById(R.id.claimsInvolveBt).getVisibility());
		progress.findViewById(R.id.claimsInvolveBt).performClick();
		assertEquals(CarDriveProve.class.getName(), Screens.next().getComponent().getClassName());

		// Back from the progress page the guide starts over.
		shadowOf(guide).receiveResult(toProgress.intent, Activity.RESULT_CANCELED, null);
		assertEquals("1/3", indicator.getText().toString());
		assertEquals(0, pages.getDisplayedChild());
		// The guide stays open so it can be filled in again.
		assertTrue(!guide.isFinishing());
	}

	/** Taps the choice at the position on one page of the guide. */
	private static void choose(Activity guide, int page, int position, String label) {
		GridView grid = guide.findViewById(page).findViewById(R.id.gridView);
		View choice = grid.getAdapter().getView(position, null, grid);
		// Checking the label before the click makes a reordered grid fail here, at the choice,
		// rather than later on the progress page.
		assertEquals(label, ((TextView) choice.findViewById(R.id.tv)).getText().toString());
		choice.performClick();
	}
}
