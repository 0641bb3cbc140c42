/*
 * Tests the talk groups under Robolectric: the list of my groups, a group's voice talk with its
 * meeting and members, and a creator removing a member. setUp resets the backend, then makes two
 * users and three groups, and the tests assert on both the screens and the requests read back with
 * Backend.received. myGroups opens the list at fixed coordinates; talkIn taps a row by its name
 * and opens the group talk. inMeeting asks the ECDevice meeting manager who is in a meeting and
 * waits for its callback. The adapter test builds its rows directly without opening a screen.
 */
package fm.taolue.letu.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.meeting.ECVoiceMeetingMember;

import fm.taolue.letu.Journey;
import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.SignedIn;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.Steps;
import fm.taolue.letu.Talk;
import fm.taolue.letu.nearby.GroupObject;
import fm.taolue.letu.nearby.MyGroupAdapter;
import fm.taolue.letu.user.User;

import java.util.ArrayList;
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

/** My talk groups, a group's voice talk (the meeting, its members, leaving) and its member list. */
@RunWith(RobolectricTestRunner.class)
public class MyGroupTalkTest {
	/**
	 * Passed as extras to the list screen; the same place as my own group in setUp.
	 */
	private static final double LATITUDE = 31.23, LONGITUDE = 121.47;

	private User me;
	private User other;
	private String myGroup;

	@Test
	public void aListRowTakenOverByAGroupNotInItsMeetingShowsNoTalk() {
		GroupObject talking = new GroupObject();
		talking.setName("车友群");
		// Only the first group is in its meeting, so only its row should show the talking view.
		talking.setMeeting(true);
		GroupObject quiet = new GroupObject();
		quiet.setName("自驾群");
		MyGroupAdapter adapter = new MyGroupAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(talking, quiet),
				ImageLoader.getInstance(), true);
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.talkingLayout).getVisibility());
		// Row 0's view is passed back as convertView, so the adapter has to hide the talking view
		// it showed before, not keep it.
		row = adapter.getView(1, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.talkingLayout).getVisibility());
	}

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Backend.reset();
		// The other user is made first; me is signed in last, so the screens below act as me.
		other = SignedIn.user("13800005301");
		me = Talk.signedIn("13800005302");
		// My own group, made first and so listed last.
		myGroup = Talk.group(me, "我的车队", "", "车友会", 31.23, 121.47);
		Talk.join(me, Talk.group(other, "周末拼车", "", "拼车", 31.24, 121.48));
		Talk.group(other, "别人的群", "", "路况", 31.22, 121.46);
	}

	private MyGroupActivity myGroups() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MyGroupActivity.class);
		open.putExtra("latitude", LATITUDE);
		open.putExtra("longitude", LONGITUDE);
		return (MyGroupActivity) StartApp.open(open);
	}

	/** From my groups, taps the group and opens its talk, which joins the meeting. */
	private GroupChatActivity talkIn(String name) throws Exception {
		ListView list = myGroups().findViewById(R.id.lv_mygroup);
		// The row is found by name, so the test does not depend on the list's order.
		int row = Screens.rows(list, R.id.groupName).indexOf(name);
		list.performItemClick(null, row, row);
		Activity talk = Journey.next();
		// Lets the talk finish opening, including joining the meeting, before the test checks it.
		Journey.settle();
		return (GroupChatActivity) talk;
	}

	@Test
	public void myGroupsListsTheGroupsIMadeOrJoinedNewestFirst() throws Exception {
		ListView list = myGroups().findViewById(R.id.lv_mygroup);

		assertEquals(Arrays.asList("周末拼车", "我的车队"), Screens.rows(list, R.id.groupName));
		// The second number follows setUp's members: two in 周末拼车 (the other user and me), one in
		// 我的车队.
		assertEquals(Arrays.asList("群成员0/2人", "群成员0/1人"), Screens.rows(list, R.id.groupNum));
	}

	@Test
	public void inAGroupsTalkIJoinItsMeetingSeeItsMembersAndLeave() throws Exception {
		GroupChatActivity talk = talkIn("我的车队");
		// The group's conference id, from the intent that opened the talk, names the meeting to
		// query.
		String meeting = ((GroupObject) talk.getIntent().getSerializableExtra("groupData")).getConfId();

		assertEquals("我的车队", ((TextView) talk.findViewById(R.id.tv_group_chat_name)).getText().toString());
		assertEquals(Arrays.asList(me.getMemberId()), inMeeting(meeting));
		GridView members = talk.findViewById(R.id.groupGridView);
		assertEquals(2, members.getAdapter().getCount());
		assertEquals("用户13800005302", ((User) members.getAdapter().getItem(0)).getNickName());
		assertEquals(me.getMemberId(), Backend.received("/groupChatv2/getUserList").get(0).get("userid"));

		talk.findViewById(R.id.exitTalkView).performClick();
		// Confirms the exit dialog; settle waits for leaving to finish before the meeting is
		// queried.
		ShadowDialog.getLatestDialog().findViewById(R.id.exitDialogAccept).performClick();
		Journey.settle();

		assertTrue(talk.isFinishing());
		assertEquals(new ArrayList<String>(), inMeeting(meeting));
	}

	@Test
	public void theCreatorTakesAMemberOutOfTheGroup() throws Exception {
		// The other user joins before the talk opens, so the member list holds two.
		Talk.join(other, myGroup);
		GroupChatActivity talk = talkIn("我的车队");
		GridView avatars = talk.findViewById(R.id.groupGridView);
		// Tapping the first avatar opens the group's member screen.
		Activity screen = Journey.tap(avatars.getAdapter().getView(0, null, avatars).findViewById(R.id.userAvatar));
		assertTrue(screen instanceof GroupMemberActivity);
		ListView members = screen.findViewById(R.id.memberList);
		assertEquals(Arrays.asList("用户13800005302", "用户13800005301"), Screens.rows(members, R.id.memberName));
		// Row 0 is me, the group's creator, and only it is expected to carry the creator tag.
		assertEquals(View.VISIBLE, members.getAdapter().getView(0, null, members).findViewById(R.id.groupCreatorTag).getVisibility());

		// The other member's row, swiped open: its delete button.
		ViewGroup row = (ViewGroup) members.getAdapter().getView(1, null, members);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		// Waits for the kickout request and the list to update before the toast and rows are read.
		Journey.settle();

		assertEquals("已成功移出群聊", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("用户13800005302"), Screens.rows(members, R.id.memberName));
		Map<String, String> kicked = Backend.received("/groupChatv2/kickoutUser").get(0);
		assertEquals(myGroup, kicked.get("groupid"));
		assertEquals(other.getMemberId(), kicked.get("userid"));
	}

	/** Who is in the meeting, as the IM stand-in has it. */
	private static List<String> inMeeting(String meeting) throws Exception {
		List<String> numbers = new ArrayList<>();
		// The callback cannot assign a local variable, so a one-slot array records that it ran.
		boolean[] answered = new boolean[1];
		ECDevice.getECMeetingManager().queryMeetingMembersByType(ECMeetingManager.ECMeetingType.MEETING_MULTI_VOICE,
				meeting, (error, list) -> {
					for (ECVoiceMeetingMember m : list) {
						// Collects getNumber values, which the tests compare with the users'
						// memberIds.
						numbers.add(m.getNumber());
					}
					answered[0] = true;
				});
		// Waits for the callback; without it, the list could be read before anything was added.
		Steps.until("the meeting's members", () -> answered[0]);
		return numbers;
	}
}
