/*
 * Exercises the car circle list (SocialCircle) and the post editor (SocialPost) with Robolectric.
 * Steps.fresh resets state before each test. SignedIn and CarCircle sign users in, create posts on
 * Backend and open screens. Backend.received returns the form fields each endpoint got, and tests
 * compare them with the current member's id and the post's id. Posting goes from the circle to a
 * popup menu, then to SocialPost, and the result comes back to the circle. The tests replay that
 * result by hand with receiveResult, because Robolectric does not pass results between the screens
 * itself.
 */
package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import fm.taolue.letu.CarCircle;
import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.SignedIn;
import fm.taolue.letu.Steps;
import fm.taolue.letu.carcircle.PostObject;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.user.User;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The car circle: its posts, and writing a new one with text and a photo. */
@RunWith(RobolectricTestRunner.class)
public class SocialCircleTest {

	@Before
	public void setUp() {
		Steps.fresh();
	}

	@Test
	public void theCircleListsItsPostsNewestFirst() throws Exception {
		User author = SignedIn.user("13800000311");
		CarCircle.post("早上好，路况不错");
		CarCircle.post("晚高峰堵车了");

		SocialCircle circle = CarCircle.open();

		ListView list = circle.findViewById(R.id.listView);
		// The posts were made oldest first, so the later one must be on top; both rows carry the
		// same author's nickname.
		assertEquals(Arrays.asList("晚高峰堵车了", "早上好，路况不错"), Screens.rows(list, R.id.contentTV));
		assertEquals(Arrays.asList(author.getNickName(), author.getNickName()), Screens.rows(list, R.id.userName));
	}

	@Test
	public void postingTextAndAPhotoSendsItAndPutsItOnTopOfTheCircle() throws Exception {
		User me = SignedIn.user("13800000312");
		SocialCircle circle = Robolectric.buildActivity(SocialCircle.class).setup().get();
		// buildActivity is used so the test can wait for the toast the circle shows when it has no
		// posts, which proves the first load finished before posting starts.
		Steps.until("the empty circle", () -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));

		circle.findViewById(R.id.postBtn).performClick();
		// The post button only opens a popup menu; the postBtn that opens the editor is a
		// different view inside that popup's content.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.postBtn).performClick();
		Intent open = shadowOf(circle).getNextStartedActivityForResult().intent;
		assertEquals(SocialPost.class.getName(), open.getComponent().getClassName());
		// CarCircle.post drives the SocialPost screen opened from this intent, sending the text
		// with the first picked photo.
		SocialPost post = CarCircle.post(open, "新车提回来了", CarCircle.photos("car.jpg")[0]);

		Map<String, String> sent = Backend.received("/socialv2/addDynstate").get(0);
		assertEquals(me.getMemberId(), sent.get("userid"));
		// dynType "1" is the same value the failed-post test puts on the SocialPost intent by
		// hand.
		assertEquals("1", sent.get("dynType"));
		assertEquals(SocialPost.POST_RETURN, shadowOf(post).getResultCode());
		// The post's result code and intent are handed to the circle by hand; this is what puts
		// the new post at the top of the list.
		shadowOf(circle).receiveResult(open, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());

		ListView list = circle.findViewById(R.id.listView);
		assertEquals(Arrays.asList("新车提回来了"), Screens.rows(list, R.id.contentTV));
		View row = list.getAdapter().getView(0, null, list);
		// The row built at position 0 shows its picture view because this post carries a photo.
		assertEquals(View.VISIBLE, row.findViewById(R.id.pic).getVisibility());
		// The server keeps the post with its photo: a fresh circle shows it too.
		PostObject kept = (PostObject) shadowOf(post).getResultIntent().getSerializableExtra("post");
		// The kept post points at an http image address, not at the picked file.
		assertTrue(kept.getImageUrl().startsWith("http://"));
		ListView fresh = CarCircle.open().findViewById(R.id.listView);
		// A newly opened circle loads from the server, so this shows the post was stored there and
		// not only added to the first screen's list.
		assertEquals(Arrays.asList("新车提回来了"), CarCircle.shown(fresh, R.id.contentTV));
	}

	@Test
	public void praisingAPostTellsTheServerAndCountsIt() throws Exception {
		SignedIn.user("13800000313");
		PostObject post = CarCircle.post("周末去郊游");
		User fan = SignedIn.user("13800000314");
		SocialCircle circle = CarCircle.open();

		// The second sign-in makes the fan the current user, so the praise goes out under the
		// fan's id and not the author's.
		View row = CarCircle.row(circle, 0);
		TextView likes = row.findViewById(R.id.likeNumView);
		row.findViewById(R.id.likeBt).performClick();
		// The count changes only after the server answers, so the test waits on it before reading
		// the recorded request.
		Steps.until("the praise counted", () -> likes.getText().toString().equals("1"));

		Map<String, String> sent = Backend.received("/socialv2/addComment").get(0);
		assertEquals(fan.getMemberId(), sent.get("userid"));
		assertEquals(post.getId(), sent.get("commid"));
		// Praise is sent as type "2" with cancel "0", while the comment test sends type "1" to the
		// same endpoint.
		assertEquals("2", sent.get("type"));
		assertEquals("0", sent.get("cancel"));
	}

	@Test
	public void commentingOnAPostSendsTheCommentAndCountsIt() throws Exception {
		User author = SignedIn.user("13800000315");
		PostObject post = CarCircle.post("求推荐洗车店");
		User friend = SignedIn.user("13800000316");
		SocialCircle circle = CarCircle.open();

		View row = CarCircle.row(circle, 0);
		// Tapping comment on a row shows the circle's shared input bar, with a hint that replies
		// to the post's author.
		row.findViewById(R.id.commentBt).performClick();
		EditText input = circle.findViewById(R.id.input);
		assertEquals(View.VISIBLE, circle.findViewById(R.id.inputLayout).getVisibility());
		assertEquals("回复 " + author.getNickName(), input.getHint().toString());
		input.setText("东单那家不错");
		circle.findViewById(R.id.commentBtn).performClick();
		TextView comments = row.findViewById(R.id.commNumView);
		Steps.until("the comment counted", () -> comments.getText().toString().equals("1"));

		Map<String, String> sent = Backend.received("/socialv2/addComment").get(0);
		assertEquals(friend.getMemberId(), sent.get("userid"));
		assertEquals(post.getId(), sent.get("commid"));
		assertEquals("1", sent.get("type"));
		assertEquals("东单那家不错", sent.get("content"));
		// Once the comment is sent, the input bar is hidden again.
		assertEquals(View.GONE, circle.findViewById(R.id.inputLayout).getVisibility());
	}

	@Test
	public void praisingSignedOutAsksToSignInAndSendsNothing() throws Exception {
		SignedIn.user("13800000317");
		CarCircle.post("今天限号");
		// Logging out after posting leaves the post on the server but no signed-in user on the
		// device.
		UserUtilsFactory.getUserUtilsInstance(RuntimeEnvironment.getApplication()).logout();
		SocialCircle circle = CarCircle.open();

		CarCircle.row(circle, 0).findViewById(R.id.likeBt).performClick();
		// Idling lets any request go out before the test checks that none did.
		Screens.idle(5);

		Intent next = shadowOf(circle).getNextStartedActivityForResult().intent;
		assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(Backend.received("/socialv2/addComment").isEmpty());
	}

	@Test
	public void afterAPostFailsItsOnlyPhotoCanBeTakenOffAndTheAddTileComesBack() throws Exception {
		SignedIn.user("13800000313");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SocialPost.class).putExtra("dynType", "1");
		SocialPost post = Robolectric.buildActivity(SocialPost.class, open).setup().get();
		((EditText) post.findViewById(R.id.postText)).setText("新车提回来了");
		CarCircle.choose(post, CarCircle.photos("car.jpg"));
		// Stopping Backend makes the send fail; the finally block restarts it so later tests find
		// it running even if the wait times out.
		Backend.stop();
		try {
			post.findViewById(R.id.socialPostBtn).performClick();
			// The button is disabled while sending and enabled again once the send fails, which is
			// what the wait looks for.
			Steps.until("the post refused", () -> post.findViewById(R.id.socialPostBtn).isEnabled());
		} finally {
			Backend.start();
		}

		GridView grid = post.findViewById(R.id.reviewGV);
		grid.getChildAt(0).findViewById(R.id.deleImg).performClick();

		// With its only photo removed, the grid holds just the add tile, shown as item 0 with its
		// label.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("添加", grid.getAdapter().getItem(0));
	}

	@Test
	public void aPostLongerThan200CharactersCannotBeSent() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), SocialPost.class).putExtra("dynType", "1");
		SocialPost post = Robolectric.buildActivity(SocialPost.class, open).setup().get();
		EditText text = post.findViewById(R.id.postText);
		TextView count = post.findViewById(R.id.textTip);

		text.setText("路".repeat(201));
		// The counter shows the length over the 200 limit, and the button turns off at 201 and
		// back on at 200, so 200 is the longest text accepted.
		assertEquals("201/200", count.getText().toString());
		assertFalse(post.findViewById(R.id.socialPostBtn).isEnabled());
		text.setText("路".repeat(200));
		assertEquals("200/200", count.getText().toString());
		assertTrue(post.findViewById(R.id.socialPostBtn).isEnabled());
	}
}
