/*
 * Checks the conversation list after messages are delivered through the Talk helper: its order,
 * each last text, each unread count, and that opening a chat clears its badge. Each test starts
 * the backend, creates its people with phone numbers of its own, signs in as the recipient and
 * builds the screen only after the messages are sent. There is no setUp; the distinct numbers keep
 * the tests apart.
 */
package fm.taolue.letu.im.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import fm.taolue.letu.Journey;
import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.SignedIn;
import fm.taolue.letu.Talk;
import fm.taolue.letu.im.ui.chatting.ChattingActivity;
import fm.taolue.letu.user.User;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * My conversations: one per person, their last message and how many are unread; opening one reads
 * it. Each test has its own people: the IM store is kept per user and outlives a test.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

	@Test
	public void eachConversationShowsItsLastMessageAndUnreadCountNewestFirst() throws Exception {
		Backend.start();
		User friend = SignedIn.user("13800005601");
		User neighbour = SignedIn.user("13800005602");
		User me = Talk.signedIn("13800005603");
		Talk.messageFrom(friend.getMemberId(), me.getMemberId(), "到了吗");
		Talk.messageFrom(friend.getMemberId(), me.getMemberId(), "我在门口");
		Talk.messageFrom(neighbour.getMemberId(), me.getMemberId(), "车挡住了");

		// Built after the messages, so the screen loads them on creation.
		ListView list = conversations().findViewById(R.id.conversationLv);

		// (the first rows: the store of a user id seen in an earlier test of the run may still hold older ones)
		assertEquals(Arrays.asList(neighbour.getMemberId(), friend.getMemberId()),
				Screens.rows(list, R.id.conversationNameTv).subList(0, 2));
		// The neighbour wrote last, so their conversation comes first; the friend's shows the
		// later of two texts.
		assertEquals(Arrays.asList("车挡住了", "我在门口"), Screens.rows(list, R.id.conversationContentTv).subList(0, 2));
		// One message from the neighbour and two from the friend, none read yet.
		assertEquals(Arrays.asList("1", "2"), Screens.rows(list, R.id.conversationUnreadTv).subList(0, 2));
	}

	@Test
	public void openingAConversationReadsIt() throws Exception {
		Backend.start();
		User friend = SignedIn.user("13800005611");
		User me = Talk.signedIn("13800005612");
		Talk.messageFrom(friend.getMemberId(), me.getMemberId(), "出发了");
		ConversationListActivity screen = conversations();
		ListView list = screen.findViewById(R.id.conversationLv);

		// Row 0 is the newest conversation, the friend's, whose message was sent just above.
		list.performItemClick(null, 0, 0);
		Activity chat = Journey.next();
		assertTrue(chat instanceof ChattingActivity);
		assertEquals(Arrays.asList("出发了"), Screens.rows(chat.<ListView>findViewById(R.id.chattingHistoryLv), R.id.chattingContentTv));
		chat.finish();
		// Closing the chat and settling lets the list screen update before its row is checked.
		Journey.settle();

		// A fresh row built from the adapter reflects its current data, not a view drawn before
		// the chat was read.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.conversationUnreadTv).getVisibility());
	}

	private static ConversationListActivity conversations() throws Exception {
		ConversationListActivity screen = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
		// Lets the list finish loading before the caller reads it.
		Journey.settle();
		return screen;
	}
}
