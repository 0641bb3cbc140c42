/*
 * Opens a post's detail page from the circle as a second user and checks the web page it loads and
 * the calls that page can make back through the Letu script interface. Each test takes that
 * interface from the WebView's shadow and calls it as the page's script would. The app then sends
 * addComment to the server, updates the circle row still held in the circle field, and loads a
 * javascript: url to tell the page. A praise is sent with type 2 and a comment with type 1.
 */
package fm.taolue.letu.carcircle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import fm.taolue.letu.CarCircle;
import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.SignedIn;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.Steps;
import fm.taolue.letu.activity.SocialCircle;
import fm.taolue.letu.user.User;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * A post's page, opened from its row in the circle: the server's page of the post for the viewer,
 * whose buttons call back into the app (the "Letu" script interface).
 */
@RunWith(RobolectricTestRunner.class)
public class CarCirclePostDetailTest {
	private User author;
	private PostObject post;
	private User viewer;
	/**
	 * The circle stays open while the detail page is shown, so tests can check its row after
	 * acting on the page.
	 */
	private SocialCircle circle;

	@Before
	public void setUp() throws Exception {
		Steps.fresh();
		author = SignedIn.user("13800000321");
		post = CarCircle.post("二环上有事故，绕行");
		viewer = SignedIn.user("13800000322");
		circle = CarCircle.open();
	}

	/** Taps the post's row in the circle and opens the page it starts. */
	private CarCirclePostDetail openPage() throws Exception {
		// Tapping the row's parentLayout, not a button on the row, is what opens the detail page.
		CarCircle.row(circle, 0).findViewById(R.id.parentLayout).performClick();
		Intent open = Screens.next();
		assertEquals(CarCirclePostDetail.class.getName(), open.getComponent().getClassName());
		return (CarCirclePostDetail) StartApp.open(open);
	}

	@Test
	public void tappingAPostOpensItsPageForTheViewer() throws Exception {
		CarCirclePostDetail page = openPage();

		WebView web = page.findViewById(R.id.webView);
		assertEquals(View.VISIBLE, web.getVisibility());
		// The url is built from the post id, the fixed from=Android and the viewer's member id,
		// not the author's.
		assertEquals("http://ad.circle.example/apisocial/comment?id=" + post.getId() + "&from=Android&userid="
				+ viewer.getMemberId(), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void praisingOnThePageTellsTheServerAndTheCircle() throws Exception {
		CarCirclePostDetail page = openPage();
		WebView web = page.findViewById(R.id.webView);

		CarCirclePostDetail.JavaScriptInterface letu = (CarCirclePostDetail.JavaScriptInterface) shadowOf(web)
				.getJavascriptInterface("Letu");
		// The arguments are the viewer's id, the author's id, the post id and 0, in the order the
		// interface takes them.
		letu.addlike(viewer.getMemberId(), author.getMemberId(), post.getId(), "0");
		Steps.until("the page told", () -> "javascript:execAction('setlike');".equals(shadowOf(web).getLastLoadedUrl()));

		Map<String, String> sent = Backend.received("/socialv2/addComment").get(0);
		assertEquals(viewer.getMemberId(), sent.get("userid"));
		assertEquals(post.getId(), sent.get("commid"));
		assertEquals("2", sent.get("type"));
		assertEquals("1", ((TextView) CarCircle.row(circle, 0).findViewById(R.id.likeNumView)).getText().toString());
	}

	@Test
	public void commentingOnThePageSendsTheCommentAndRefreshesIt() throws Exception {
		CarCirclePostDetail page = openPage();
		WebView web = page.findViewById(R.id.webView);

		CarCirclePostDetail.JavaScriptInterface letu = (CarCirclePostDetail.JavaScriptInterface) shadowOf(web)
				.getJavascriptInterface("Letu");
		letu.addcomm(viewer.getMemberId(), author.getMemberId(), post.getId(), "0", author.getNickName());
		// Screens.idle(2) lets queued work run, so the reply box is shown before it is read.
		Screens.idle(2);
		EditText input = page.findViewById(R.id.input);
		assertEquals(View.VISIBLE, page.findViewById(R.id.inputLayout).getVisibility());
		// The hint names the person being replied to, which is the nickname passed as addcomm's
		// last argument.
		assertEquals("回复 " + author.getNickName(), input.getHint().toString());
		input.setText("谢谢提醒");
		page.findViewById(R.id.commentBtn).performClick();
		Steps.until("the page told", () -> "javascript:refleshcomment();".equals(shadowOf(web).getLastLoadedUrl()));

		Map<String, String> sent = Backend.received("/socialv2/addComment").get(0);
		assertEquals(viewer.getMemberId(), sent.get("userid"));
		assertEquals(post.getId(), sent.get("commid"));
		assertEquals("1", sent.get("type"));
		assertEquals("谢谢提醒", sent.get("content"));
		// The circle row's comment count also reaches 1 from the same comment.
		assertEquals("1", ((TextView) CarCircle.row(circle, 0).findViewById(R.id.commNumView)).getText().toString());
	}
}
