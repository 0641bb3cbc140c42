/*
 * Sets up a post by one user that a second user praises and then comments on, and checks how the
 * author sees these in the messages screen. setUp switches the signed-in user and waits on the
 * row's counters after each action, so both actions are done before a test starts. openMessages
 * switches back to the author and waits for the new-message dot before it uses the circle's menu.
 * The tests check the order and look of the message rows, that tapping a row opens the post and
 * marks it read, and that clearing an empty list still calls the server.
 */
package fm.taolue.letu.carcircle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import fm.taolue.letu.CarCircle;
import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.SignedIn;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.Steps;
import fm.taolue.letu.activity.SocialCircle;
import fm.taolue.letu.user.User;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** Your messages: what others said about your posts, opened from the circle's menu. */
@RunWith(RobolectricTestRunner.class)
public class CarCircleMessagesTest {
	/**
	 * The author's post and the user who praised it and commented on it, kept from setUp for the
	 * tests' assertions.
	 */
	private PostObject post;
	private User friend;

	@Before
	public void setUp() throws Exception {
		Steps.fresh();
		SignedIn.user("13800000341");
		post = CarCircle.post("新买的行车记录仪");
		// A friend praises the post and comments on it, in the circle.
		friend = SignedIn.user("13800000342");
		SocialCircle circle = CarCircle.open();
		View row = CarCircle.row(circle, 0);
		row.findViewById(R.id.likeBt).performClick();
		// Waits for the like count to show 1, so the praise is finished before the comment is
		// made. This order makes the comment the newer of the two messages.
		Steps.until("praised", () -> ((TextView) row.findViewById(R.id.likeNumView)).getText().toString().equals("1"));
		row.findViewById(R.id.commentBt).performClick();
		((EditText) circle.findViewById(R.id.input)).setText("哪个牌子的？");
		circle.findViewById(R.id.commentBtn).performClick();
		Steps.until("commented", () -> ((TextView) row.findViewById(R.id.commNumView)).getText().toString().equals("1"));
	}

	/** As the post's author, opens the messages from the circle's menu. */
	private static MyMsgActivity openMessages() throws Exception {
		SignedIn.user("13800000341");
		SocialCircle circle = CarCircle.open();
		// The menu is opened only after the dot is visible, so the messages screen is reached
		// while unread messages are present.
		Steps.until("the new-message dot", () -> circle.findViewById(R.id.messageDot).getVisibility() == View.VISIBLE);
		circle.findViewById(R.id.moreBt).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.messageBtn).performClick();
		Intent open = Screens.next();
		assertEquals(MyMsgActivity.class.getName(), open.getComponent().getClassName());
		return (MyMsgActivity) StartApp.open(open);
	}

	@Test
	public void myMessagesListWhatOthersSaidNewestFirst() throws Exception {
		MyMsgActivity messages = openMessages();

		ListView list = messages.findViewById(R.id.listView);
		// Both rows name the friend. Newest first, the comment row comes before the praise row.
		assertEquals(Arrays.asList(friend.getNickName(), friend.getNickName()), CarCircle.shown(list, R.id.userName));
		// The list's first row is its pull-to-refresh header.
		View comment = list.getAdapter().getView(1, null, list);
		assertEquals("哪个牌子的？", ((TextView) comment.findViewById(R.id.contentTV)).getText().toString());
		assertEquals(View.VISIBLE, comment.findViewById(R.id.contentTV).getVisibility());
		// A praise row hides the content text and shows the like view instead.
		View praise = list.getAdapter().getView(2, null, list);
		assertEquals(View.GONE, praise.findViewById(R.id.contentTV).getVisibility());
		assertEquals(View.VISIBLE, praise.findViewById(R.id.likeView).getVisibility());
	}

	@Test
	public void tappingAMessageOpensItsPostAndMarksItRead() throws Exception {
		MyMsgActivity messages = openMessages();

		ListView list = messages.findViewById(R.id.listView);
		CarCircle.shown(list, R.id.userName);
		// Row 1 is the comment, the first message under the header. The link in the started intent
		// must carry this post's id as its id parameter.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

		Intent open = Screens.next();
		assertEquals(CarCirclePostDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(post.getId(), Uri.parse(open.getStringExtra("link")).getQueryParameter("id"));
		Steps.until("marked read", () -> Backend.received("/socialv2/updateStatusById").size() == 1);
	}

	@Test
	public void clearingMessagesWhenThereAreNoneTellsTheServerAndDisablesTheButton() throws Exception {
		SignedIn.user("13800000342");
		// The friend has no posts of their own, so this screen has no messages. It is started
		// directly rather than from the menu.
		MyMsgActivity messages = (MyMsgActivity) StartApp.open(new Intent(RuntimeEnvironment.getApplication(), MyMsgActivity.class));
		Steps.until("asked for messages", () -> !Backend.received("/socialv2/getMessage").isEmpty());
		// Waiting for the getMessage request and then idling lets the screen finish loading before
		// the clear button is used.
		StartApp.idle();

		messages.findViewById(R.id.clearMsgBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmBt).performClick();
		Steps.until("cleared", () -> !messages.findViewById(R.id.clearMsgBtn).isEnabled());

		// Even with nothing to clear, exactly one request goes to /social/clearMessage.
		assertEquals(1, Backend.received("/social/clearMessage").size());
	}
}
