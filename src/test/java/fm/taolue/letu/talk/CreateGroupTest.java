/*
 * Covers the group-creation screen reached from my groups. setUp starts and resets Backend, signs
 * a user in, opens MyGroupActivity with fixed coordinates and taps through to CreateGroupActivity.
 * Each test then fills the form and checks three things: what the screen shows, what request
 * reached /groupChatv2/createGroup, and whether the screen finished. Labels come from a second
 * screen whose result is handed back by hand with receiveResult. The logo comes from a gallery
 * pick answered with a media-store content URI.
 */
package fm.taolue.letu.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import fm.taolue.letu.CarCircle;
import fm.taolue.letu.Journey;
import fm.taolue.letu.R;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.Talk;
import fm.taolue.letu.nearby.GroupObject;
import fm.taolue.letu.user.User;

import java.util.Map;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Creating a talk group from my groups: name, labels, logo, then the success page. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupTest {
	/**
	 * The same coordinates go into MyGroupActivity's intent and are compared, within 1e-9, with
	 * the latitude the create request carried.
	 */
	private static final double LATITUDE = 31.23, LONGITUDE = 121.47;

	private User me;
	private CreateGroupActivity screen;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// reset comes after start so that no group or recorded request is left from an earlier
		// test; the received(...) lists below are read at index 0 and rely on that.
		Backend.reset();
		me = Talk.signedIn("13800005101");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MyGroupActivity.class);
		open.putExtra("latitude", LATITUDE);
		open.putExtra("longitude", LONGITUDE);
		MyGroupActivity mine = (MyGroupActivity) StartApp.open(open);
		// Journey.tap returns the activity the tap opened; the cast fails the test at once if the
		// create view opens anything else.
		screen = (CreateGroupActivity) Journey.tap(mine.findViewById(R.id.createGroupView));
	}

	@Test
	public void aGroupWithNameLabelsAndLogoIsCreatedAndItsSuccessPageShown() throws Exception {
		((EditText) screen.findViewById(R.id.ed_group_name)).setText("周末自驾群");
		pickLabels("自驾游", "拼车");
		pickLogo();

		screen.findViewById(R.id.btn_create_group).performClick();
		// Success must do two things: open CreateSucceedActivity, whose title is the group name
		// followed by a newline and the success text, and finish the create screen.
		Activity next = Journey.next();

		assertTrue(next instanceof CreateSucceedActivity);
		assertEquals("周末自驾群\n创建成功", ((TextView) next.findViewById(R.id.groupNameView)).getText().toString());
		assertTrue(screen.isFinishing());
		Map<String, String> sent = Backend.received("/groupChatv2/createGroup").get(0);
		assertEquals(me.getToken(), sent.get("token"));
		assertEquals("周末自驾群", sent.get("title"));
		// The two labels, picked in that order, arrive joined by a comma with no spaces.
		assertEquals("自驾游,拼车", sent.get("label"));
		assertEquals(LATITUDE, Double.parseDouble(sent.get("latitude")), 1e-9);
		// confid is only checked to be non-empty, because its value is made on the server side.
		assertFalse(sent.get("confid").isEmpty());
		GroupObject made = (GroupObject) next.getIntent().getSerializableExtra("groupData");
		// The first argument is the failure message, so a failing check prints the actual logo
		// URL.
		assertTrue(made.getLogo(), made.getLogo().contains("/groupChatv2/logo/"));
	}

	@Test
	public void aPasswordThatIsNotSixDigitsIsRefused() throws Exception {
		((EditText) screen.findViewById(R.id.ed_group_name)).setText("上班拼车群");
		// rb_pwd puts the group in password mode so that ed_pwd is read. A five-digit password
		// must be refused on the device, before any request: a toast, no started activity and no
		// createGroup call.
		screen.findViewById(R.id.rb_pwd).performClick();
		((EditText) screen.findViewById(R.id.ed_pwd)).setText("12345");

		screen.findViewById(R.id.btn_create_group).performClick();
		Journey.settle();

		assertEquals("密码长度需为6位!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(Backend.received("/groupChatv2/createGroup").isEmpty());
	}

	@Test
	public void aPasswordTypedBeforeChoosingAFreeGroupIsNotSent() throws Exception {
		((EditText) screen.findViewById(R.id.ed_group_name)).setText("上班拼车群");
		screen.findViewById(R.id.rb_pwd).performClick();
		((EditText) screen.findViewById(R.id.ed_pwd)).setText("123456");
		// Switching back to free after typing a valid six-digit password must send an empty
		// password, not the typed one.
		screen.findViewById(R.id.rb_free).performClick();

		screen.findViewById(R.id.btn_create_group).performClick();
		Journey.settle();

		assertEquals("", Backend.received("/groupChatv2/createGroup").get(0).get("password"));
	}

	@Test
	public void aNameAlreadyTakenIsReported() throws Exception {
		// A group with the same name is made first through Talk.group. The server then refuses the
		// name, the screen shows its message and it stays open.
		Talk.group(me, "周末自驾群", "", "", LATITUDE, LONGITUDE);
		((EditText) screen.findViewById(R.id.ed_group_name)).setText("周末自驾群");

		screen.findViewById(R.id.btn_create_group).performClick();
		Journey.settle();

		assertEquals("该群名已存在", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	/** The label screen: taps the labels, then finish; its answer goes back to the create screen. */
	private void pickLabels(String... labels) throws Exception {
		// Every cell's text is compared with every wanted label, so a label that is not on the
		// grid is skipped without failing. Cells are fresh views from getView(i, null, grid), so
		// their clicks go through the listeners the adapter attaches.
		Activity pick = Journey.tap(screen.findViewById(R.id.ll_group_label));
		GridView grid = pick.findViewById(R.id.gv_label);
		for (String label : labels) {
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				TextView cell = grid.getAdapter().getView(i, null, grid).findViewById(R.id.groupType);
				if (cell.getText().toString().equals(label)) {
					cell.performClick();
				}
			}
		}
		pick.findViewById(R.id.btn_finish).performClick();
		// Robolectric does not deliver a finished activity's result by itself. receiveResult hands
		// pick's result code and intent to the create screen, using pick's own intent to find the
		// matching request.
		shadowOf(screen).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
	}

	/** The logo: tapped, the album chosen, and the media store answers with the one photo the camera took. */
	private void pickLogo() throws Exception {
		// These are called before the head image is tapped, so the photo the result URI names
		// already exists when the screen reads it.
		CarCircle.mediaStore();
		CarCircle.photos("logo.jpg");

		screen.findViewById(R.id.img_add_head).performClick();
		// The head-image tap opens a dialog, and its gallery button must start an ACTION_PICK
		// intent. That intent is answered with RESULT_OK and a content URI ending in row 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_Gallery).performClick();
		Intent albumPick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, albumPick.getAction());
		shadowOf(screen).receiveResult(albumPick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
	}
}
