/*
 * Opens a track's comment list by tapping the comment shown on the track page, then checks the
 * list request and the posting of a comment against the test backend. commentsOfOldestMorningNews
 * is the shared entry for all three tests: it asserts that the tap started Discussion before
 * opening it. Posting sends the trimmed text with the person's token to /comment/addV2 and puts
 * the new comment at the top; when signed out, the tap starts sign-in and sends nothing.
 */
package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.SignedIn;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.user.User;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Comments of a track: the list, opened from the comment under the track's cover, and writing one. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Backend.reset();
		Screens.home();
	}

	/** The track's page, its comment tapped: the comment list screen. */
	private static Discussion commentsOfOldestMorningNews() throws Exception {
		// Track 2 of 早间新闻 has id 1001, the id both the list request and the post carry.
		Activity track = Screens.playTrack(Screens.album("新闻资讯", "早间新闻"), 2);
		track.findViewById(R.id.commentView).findViewById(R.id.parentLayout).performClick();
		Intent open = Screens.next();
		assertEquals(Discussion.class.getName(), open.getComponent().getClassName());
		return (Discussion) StartApp.open(open);
	}

	@Test
	public void aTracksCommentsAreListedNewestFirst() throws Exception {
		Discussion screen = commentsOfOldestMorningNews();

		ListView list = screen.findViewById(R.id.listView);
		// The backend's two comments are shown in this order.
		assertEquals(Arrays.asList("路况播报很有用", "每天早上必听！"), Screens.rows(list, R.id.contentView));
		Map<String, String> asked = Backend.received("/comment/getListV2").get(0);
		assertEquals("1001", asked.get("id"));
		assertEquals("radio", asked.get("source"));
	}

	@Test
	public void aSignedInPersonsCommentIsSentAndShownOnTop() throws Exception {
		// Signing in before the screen opens puts the token in place for the publish tap.
		User me = SignedIn.user("13800000211");
		Discussion screen = commentsOfOldestMorningNews();

		((EditText) screen.findViewById(R.id.inputLayout).findViewById(R.id.contentView)).setText(" 好节目 ");
		// The text was set with spaces around it, and the sent content 好节目 shows that they are
		// trimmed.
		screen.findViewById(R.id.publishBt).performClick();
		Screens.idle(10);

		Map<String, String> sent = Backend.received("/comment/addV2").get(0);
		assertEquals("1001", sent.get("id"));
		assertEquals("radio", sent.get("source"));
		assertEquals("好节目", sent.get("content"));
		assertEquals(me.getToken(), sent.get("token"));
		ListView list = screen.findViewById(R.id.listView);
		assertEquals(Arrays.asList("好节目", "路况播报很有用", "每天早上必听！"), Screens.rows(list, R.id.contentView));
		// After a successful send the input is cleared and the new comment heads the list.
		assertEquals("", ((EditText) screen.findViewById(R.id.inputLayout).findViewById(R.id.contentView)).getText().toString());
	}

	@Test
	public void writingACommentSignedOutAsksToSignIn() throws Exception {
		Discussion screen = commentsOfOldestMorningNews();

		((EditText) screen.findViewById(R.id.inputLayout).findViewById(R.id.contentView)).setText("好节目");
		screen.findViewById(R.id.publishBt).performClick();
		Screens.idle(5);

		assertEquals(SignInActivity.class.getName(), Screens.next().getComponent().getClassName());
		// Besides starting sign-in, the tap sends no request to /comment/addV2.
		assertTrue(Backend.received("/comment/addV2").isEmpty());
	}
}
