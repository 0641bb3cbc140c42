/*
 * Drives a one-to-one chat opened through ChattingUtils, as the other person's page opens it. The
 * tests check the screen, the local message store, the contact store, toasts and what the backend
 * received. chatWith must come first in each test: it starts the backend, creates the other user,
 * signs me in and fills the me and other fields the checks read. Each test uses its own pair of
 * phone numbers to keep the per-user stores apart.
 */
package fm.taolue.letu.im.ui.chatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECMessage;

import fm.taolue.letu.Journey;
import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.SignedIn;
import fm.taolue.letu.Talk;
import fm.taolue.letu.im.common.utils.ChattingUtils;
import fm.taolue.letu.im.storage.ContactSqlManager;
import fm.taolue.letu.im.storage.IMessageSqlManager;
import fm.taolue.letu.user.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Chatting with one person: sending a text, receiving one, blacklisting them, and being blacklisted.
 * Each test has its own two people: the IM store is kept per user and outlives a test.
 */
@RunWith(RobolectricTestRunner.class)
public class ChattingTest {
	/**
	 * Set by chatWith; null until it runs.
	 */
	private User me;
	private User other;

	/** The two people; I am signed in, and open the chat with the other as their page does. */
	private ChattingActivity chatWith(String myPhone, String otherPhone) throws Exception {
		Backend.start();
		other = SignedIn.user(otherPhone);
		// Signed in after the other user is created, so the signed-in user when the chat opens is
		// me.
		me = Talk.signedIn(myPhone);
		ChattingUtils.getInstance().startChattingAction(RuntimeEnvironment.getApplication(), other.getMemberId(),
				other.getNickName());
		// Journey.next yields the chat screen startChattingAction started.
		return (ChattingActivity) Journey.next();
	}

	private static ListView history(ChattingActivity chat) {
		return chat.findViewById(R.id.chattingHistoryLv);
	}

	private static void send(ChattingActivity chat, String text) throws Exception {
		((EditText) chat.findViewById(R.id.chattingContentEt)).setText(text);
		chat.findViewById(R.id.sendBt).performClick();
		// Lets the send finish before the caller looks at the history or the store.
		Journey.settle();
	}

	@Test
	public void aTextSentIsShownAndKept() throws Exception {
		ChattingActivity chat = chatWith("13800005501", "13800005502");
		assertEquals(other.getNickName(), ((TextView) chat.findViewById(R.id.titleTv)).getText().toString());

		send(chat, "周末一起去自驾吗");

		assertEquals(Arrays.asList("周末一起去自驾吗"), Screens.rows(history(chat), R.id.chattingContentTv));
		assertEquals("", ((TextView) chat.findViewById(R.id.chattingContentEt)).getText().toString());
		// The conversation is stored under the other person's member id; the cursor is closed by
		// the try block.
		try (Cursor kept = IMessageSqlManager.queryIMessageCursor(other.getMemberId())) {
			assertTrue(kept.moveToFirst());
			assertEquals(1, kept.getCount());
			assertEquals("周末一起去自驾吗", kept.getString(kept.getColumnIndexOrThrow("text")));
			assertEquals(me.getMemberId(), kept.getString(kept.getColumnIndexOrThrow("sender")));
			// Direction and send status are kept as enum ordinals, so they are compared through
			// ordinal().
			assertEquals(ECMessage.Direction.SEND.ordinal(), kept.getInt(kept.getColumnIndexOrThrow("direction")));
			assertEquals(ECMessage.MessageStatus.SUCCESS.ordinal(), kept.getInt(kept.getColumnIndexOrThrow("sendStatus")));
		}
	}

	@Test
	public void aTextReceivedAppearsInTheOpenChat() throws Exception {
		ChattingActivity chat = chatWith("13800005511", "13800005512");

		Talk.messageFrom(other.getMemberId(), me.getMemberId(), "在吗？");

		assertEquals(Arrays.asList("在吗？"), Screens.rows(history(chat), R.id.chattingContentTv));
		// a received row: no sending state, as only sent rows have
		assertNull(history(chat).getAdapter().getView(0, null, history(chat)).findViewById(R.id.chattingSendingPb));
		// A message arriving while its chat is open counts as read.
		assertEquals(0, IMessageSqlManager.qureyAllSessionUnreadCount());
	}

	@Test
	public void blacklistingFromTheChatTellsTheServerAndIsKept() throws Exception {
		ChattingActivity chat = chatWith("13800005521", "13800005522");

		chat.findViewById(R.id.moreBt).performClick();
		Journey.settle();
		// The more button opens a popup window, reached through the application shadow.
		TextView hate = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.hateBtn);
		assertEquals("拉黑", hate.getText().toString());
		hate.performClick();
		Journey.settle();

		assertEquals("已加入黑名单", ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> all = Backend.received("/socialv2/addBlack");
		// The backend's record may hold earlier requests, so the last one is taken as this test's.
		Map<String, String> sent = all.get(all.size() - 1);
		assertEquals(me.getMemberId(), sent.get("userid"));
		assertEquals(other.getMemberId(), sent.get("taruserid"));
		assertEquals(1, ContactSqlManager.getContact(other.getMemberId()).getBlackTo());
	}

	@Test
	public void nothingCanBeSentToSomeoneWhoBlacklistedMe() throws Exception {
		Backend.start();
		User blocker = SignedIn.user("13800005532");
		// The blacklist is set up on the server before my chat opens.
		Talk.blacklist(blocker, SignedIn.user("13800005531"));
		ChattingActivity chat = chatWith("13800005531", "13800005532");

		send(chat, "你好");

		assertEquals("对方已将你拉黑，无法发送消息", ShadowToast.getTextOfLatestToast());
		// Refused: nothing is shown in the history and nothing is stored.
		assertEquals(Collections.emptyList(), Screens.rows(history(chat), R.id.chattingContentTv));
		try (Cursor kept = IMessageSqlManager.queryIMessageCursor(other.getMemberId())) {
			assertEquals(0, kept.getCount());
		}
	}
}
