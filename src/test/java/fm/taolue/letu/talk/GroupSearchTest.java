/*
 * Tests the group search screen against seeded groups. setUp signs in a second user, who makes
 * four groups at chosen coordinates, one of them with a password, and then signs in the current
 * user. Each test opens GroupSearchActivity at fixed coordinates and reads the list rows through
 * Screens.rows. The tests cover order, narrowing by label and keyword, the empty-result view, and
 * joining through the detail screen's password dialog, checking the requests Backend recorded.
 */
package fm.taolue.letu.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import fm.taolue.letu.Journey;
import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.SignedIn;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.Talk;
import fm.taolue.letu.nearby.GroupObject;
import fm.taolue.letu.user.User;

import java.util.Arrays;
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

/** Finding talk groups (nearby, by label and keyword) and joining one, with its password. */
@RunWith(RobolectricTestRunner.class)
public class GroupSearchTest {
	/** People's Square, Shanghai. */
	private static final double LATITUDE = 31.23, LONGITUDE = 121.47;

	private User me;
	/**
	 * Holds the id Talk.group returned for the password group; it is compared with the id the join
	 * request sends.
	 */
	private String lujiazuiGroup;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Backend.reset();
		User other = SignedIn.user("13800005201");
		me = Talk.signedIn("13800005202");
		// Three groups lie within about 7 km of the search point and one lies far away. The nearby
		// list must hold only the three, yet the label search must still find the far one.
		Talk.group(other, "人民广场拼车", "", "拼车", 31.23, 121.47);
		lujiazuiGroup = Talk.group(other, "陆家嘴上下班", "246810", "上下班", 31.24, 121.50);
		Talk.group(other, "浦东自驾游", "", "自驾游", 31.22, 121.54);
		Talk.group(other, "苏州车友自驾", "", "自驾游,车友会", 31.30, 120.58);
	}

	private GroupSearchActivity search() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupSearchActivity.class);
		open.putExtra("latitude", LATITUDE);
		open.putExtra("longitude", LONGITUDE);
		return (GroupSearchActivity) StartApp.open(open);
	}

	private static List<String> groups(Activity screen) {
		return Screens.rows(screen.<ListView>findViewById(R.id.lv_searched_group), R.id.groupName);
	}

	@Test
	public void theGroupsNearbyAreListedNearestFirst() throws Exception {
		GroupSearchActivity screen = search();

		// The expected order follows distance from the search point: about 0, 3 and 7 km. Each row
		// counts one member, its creator.
		assertEquals(Arrays.asList("人民广场拼车", "陆家嘴上下班", "浦东自驾游"), groups(screen));
		assertEquals(Arrays.asList("群成员1人", "群成员1人", "群成员1人"),
				Screens.rows(screen.<ListView>findViewById(R.id.lv_searched_group), R.id.groupNum));
	}

	@Test
	public void aLabelAndThenAKeywordNarrowTheSearch() throws Exception {
		GroupSearchActivity screen = search();

		tapLabel(screen, "自驾游");
		// Picking a label matches groups whose comma-joined labels contain it, so the far group
		// labelled "自驾游,车友会" is listed along with the near one.
		assertEquals(Arrays.asList("浦东自驾游", "苏州车友自驾"), groups(screen));

		EditText keyword = screen.findViewById(R.id.searchKeyworkView);
		keyword.setText("苏州");
		// IME_ACTION_SEARCH is the keyboard's search key. Journey.settle lets the request and the
		// list update finish before the rows are read.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Journey.settle();
		assertEquals(Arrays.asList("苏州车友自驾"), groups(screen));
		// The last searchGroup request must carry both the label still selected and the keyword as
		// title, so the label stays in force across keyword searches.
		Map<String, String> asked = last(Backend.received("/groupChatv2/searchGroup"));
		assertEquals("自驾游", asked.get("label"));
		assertEquals("苏州", asked.get("title"));

		keyword.setText("杭州");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Journey.settle();
		// A keyword that matches nothing hides the list and shows resultView in its place.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.resultView).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.lv_searched_group).getVisibility());
	}

	@Test
	public void joiningAGroupWithItsPasswordOpensItsTalk() throws Exception {
		Dialog password = tapJoinOf("陆家嘴上下班");
		((EditText) password.findViewById(R.id.ed_dialog_pwd)).setText("246810");
		password.findViewById(R.id.btn_dialog_pwd_confirm).performClick();

		// The right password opens GroupChatActivity titled with the group's name. The join
		// request names the seeded group's id and the user's token.
		Activity talk = Journey.next();
		assertTrue(talk instanceof GroupChatActivity);
		assertEquals("陆家嘴上下班", ((TextView) talk.findViewById(R.id.tv_group_chat_name)).getText().toString());
		Map<String, String> joined = Backend.received("/groupChatv2/joinGroup").get(0);
		assertEquals(lujiazuiGroup, joined.get("id"));
		assertEquals(me.getToken(), joined.get("token"));
	}

	@Test
	public void aWrongPasswordJoinsNothing() throws Exception {
		Dialog password = tapJoinOf("陆家嘴上下班");
		((EditText) password.findViewById(R.id.ed_dialog_pwd)).setText("135790");
		password.findViewById(R.id.btn_dialog_pwd_confirm).performClick();
		Journey.settle();

		assertEquals("密码错误,请重试", ShadowToast.getTextOfLatestToast());
		// A wrong password gives the error toast, starts no activity and records no joinGroup
		// request, so it is refused without a join call.
		assertNull(Journey.next());
		assertTrue(Backend.received("/groupChatv2/joinGroup").isEmpty());
	}

	/** In the nearby list, taps the group's join button; the detail screen opens and asks for the password. */
	private Dialog tapJoinOf(String name) throws Exception {
		GroupSearchActivity screen = search();
		ListView list = screen.findViewById(R.id.lv_searched_group);
		// The row is found by name in the nearby list, so only the three nearby groups can be
		// joined this way.
		int row = groups(screen).indexOf(name);
		// A fresh row view from getView carries the adapter's join listener; the opened screen
		// must be GroupDetailActivity and carry the group as "groupData".
		Activity detail = Journey.tap(list.getAdapter().getView(row, null, list).findViewById(R.id.joinBtn));
		assertTrue(detail instanceof GroupDetailActivity);
		assertEquals(name, ((GroupObject) detail.getIntent().getSerializableExtra("groupData")).getName());
		// The latest dialog is taken as the password dialog, so the detail screen must show it by
		// itself when it opens.
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the label on the first page of the label view. */
	private static void tapLabel(GroupSearchActivity screen, String label) throws Exception {
		GridView grid = screen.findViewById(R.id.labelGridView);
		// Only the cells the grid's adapter reports are searched, and an unknown label fails the
		// test with an AssertionError instead of passing quietly.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView cell = grid.getAdapter().getView(i, null, grid).findViewById(R.id.groupType);
			if (cell.getText().toString().equals(label)) {
				cell.performClick();
				Journey.settle();
				return;
			}
		}
		throw new AssertionError("no label " + label);
	}

	private static Map<String, String> last(List<Map<String, String>> list) {
		// Returns the newest recorded request; an empty list throws IndexOutOfBoundsException.
		return list.get(list.size() - 1);
	}
}
