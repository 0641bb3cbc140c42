/*
 * Walks the claim flow under Robolectric. AccidentType is opened with the statistics id the keeper
 * passes, its three choices (accident type, casualty, duty) are tapped by button id, and next
 * leads to ClaimsAssistance, whose title and evidence list follow from those choices. The choices
 * sit in AccidentType's static fields, so forgetTheAccident resets each to -1 after every test;
 * otherwise a choice made in one test would still be set in the next. The second test goes on into
 * the progress and photo panels and checks that a camera result is written as a jpg under the
 * accident image directory.
 */
package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.Steps;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.widget.CarKeeperGridView;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Claims from the car keeper: describing the accident, the duty help, then the claim's evidence and progress. */
@RunWith(RobolectricTestRunner.class)
public class ClaimsAssistanceTest {

	@Before
	public void setUp() {
		Steps.fresh();
	}

	@After
	public void forgetTheAccident() {
		// The choices live in static fields until the screen is destroyed.
		AccidentType.accoutType = -1;
		AccidentType.casualtyType = -1;
		AccidentType.dutyType = -1;
	}

	@Test
	public void theAccidentIsDescribedAndLeadsToTheClaim() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AccidentType.class);
		open.putExtra(CarKeeperGridView.STATISTICS_ID, "6");
		Activity accident = StartApp.open(open);
		// The visit is counted by a request the test has to wait for; its fId must be the id
		// passed in the extra.
		Steps.until("the visit counted", () -> !Backend.received("/carsteward/statistics").isEmpty());
		assertEquals("6", Backend.received("/carsteward/statistics").get(0).get("fId"));

		accident.findViewById(R.id.next).performClick();
		assertEquals("请选择事故类型", ShadowToast.getTextOfLatestToast());
		// With no accident type chosen, next only shows a toast. Screens.next returning null shows
		// that no screen was started.
		assertEquals(null, Screens.next());

		// The duty help shows its first case open.
		accident.findViewById(R.id.help_layout).performClick();
		// The help is opened from the Intent the tap started, and must be DutyAffirm with its
		// first group already expanded.
		Activity help = StartApp.open(Screens.next());
		assertTrue(help instanceof DutyAffirm);
		assertTrue(((ExpandableListView) help.findViewById(R.id.listView)).isGroupExpanded(0));

		accident.findViewById(R.id.type_bt2).performClick();
		accident.findViewById(R.id.casualty_bt1).performClick();
		accident.findViewById(R.id.duty_bt0).performClick();
		// type_bt2, casualty_bt1 and duty_bt0 give the title 追尾无伤亡事故，己方全责. The second test's
		// type_bt0, casualty_bt0 and duty_bt1 give 单车有伤亡事故，己方无责, so each button picks one phrase
		// of the title.
		accident.findViewById(R.id.next).performClick();
		Activity claim = StartApp.open(Screens.next());
		assertTrue(claim instanceof ClaimsAssistance);
		assertEquals("追尾无伤亡事故，己方全责", ((TextView) claim.findViewById(R.id.claims_title)).getText().toString());
		// At fault: the other side's claim papers are offered.
		claim.findViewById(R.id.claims_involve_bt).performClick();
		assertEquals(InvolveDocment.class.getName(), Screens.next().getComponent().getClassName());
	}

	@Test
	public void aPhotoTakenForEvidenceIsKept() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AccidentType.class);
		open.putExtra(CarKeeperGridView.STATISTICS_ID, "6");
		Activity accident = StartApp.open(open);
		accident.findViewById(R.id.type_bt0).performClick();
		accident.findViewById(R.id.casualty_bt0).performClick();
		accident.findViewById(R.id.duty_bt1).performClick();
		accident.findViewById(R.id.next).performClick();
		Activity claim = StartApp.open(Screens.next());
		assertEquals("单车有伤亡事故，己方无责", ((TextView) claim.findViewById(R.id.claims_title)).getText().toString());
		// Not at fault: no papers for the other side.
		assertEquals(View.GONE, claim.findViewById(R.id.claims_involve_bt).getVisibility());
		// The photos a single-car accident needs, in order.
		assertEquals(Arrays.asList("车前20米", "车后20米", "碰撞点", "碰撞细节、受损情况", "驾驶证", "行驶证", "交强保险单"),
				Screens.rows((AdapterView<?>) claim.findViewById(R.id.evidence_listview), R.id.title));

		claim.findViewById(R.id.claims_progress_bt).performClick();
		// The progress button swaps the evidence list for the progress panel and hides the camera
		// panel. photo_evidence_bt brings the camera panel back, which the camera tap below needs.
		assertEquals(View.VISIBLE, claim.findViewById(R.id.claims_progress_layout).getVisibility());
		assertEquals(View.GONE, claim.findViewById(R.id.evidence_listview).getVisibility());
		assertEquals(View.GONE, claim.findViewById(R.id.camera_layout).getVisibility());
		claim.findViewById(R.id.photo_evidence_bt).performClick();
		assertEquals(View.VISIBLE, claim.findViewById(R.id.camera_layout).getVisibility());

		claim.findViewById(R.id.camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(claim).getNextStartedActivityForResult();
		// The camera is started for a result with ACTION_IMAGE_CAPTURE.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The fake result carries a 40 by 30 bitmap under "data", the extra a capture with no
		// output file returns.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		shadowOf(claim).receiveResult(camera.intent, Activity.RESULT_OK, photo);

		File[] kept = new File(Constant.ACCIDENET_IMAGE_PATH).listFiles();
		// Exactly one file must exist, so the image directory has to be empty when the test
		// starts. The toast must name that file's path.
		assertEquals(1, kept.length);
		assertTrue(kept[0].getName().endsWith(".jpg") && kept[0].length() > 0);
		assertEquals("照片保存在" + kept[0].getPath(), ShadowToast.getTextOfLatestToast());
	}
}
