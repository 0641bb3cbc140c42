/*
 * Drives the car circle's people screens under Robolectric and checks both what they show and what
 * the app sent to the backend, read back with Backend.received. setUp signs in the author and
 * makes two posts. Each test then signs in a different number, so the screens act for a visitor, a
 * fan or a new poster. The two helpers each tap a view, take the started intent from Screens.next
 * and open it with StartApp.open. openAuthorsPage asserts the target class before the cast on its
 * return.
 */
package fm.taolue.letu.carcircle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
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
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The people of the car circle: a person's page, following them, whom you follow, your own posts. */
@RunWith(RobolectricTestRunner.class)
public class CarCirclePeopleTest {
	/**
	 * The user who writes both setUp posts; tests compare its nickname and memberId with what the
	 * screens show and send.
	 */
	private User author;

	@Before
	public void setUp() throws Exception {
		Steps.fresh();
		author = SignedIn.user("13800000331");
		// The posts are made in this order, so a newest-first list reads 草原上的星空 and then 第一次自驾去草原.
		CarCircle.post("第一次自驾去草原");
		CarCircle.post("草原上的星空");
	}

	/** Taps the author's name on the newest post's row and opens the page it starts. */
	private static PersonalHome openAuthorsPage(SocialCircle circle) throws Exception {
		// Row 0 is the newest post, the author's second one, as long as the test has not posted
		// since setUp.
		CarCircle.row(circle, 0).findViewById(R.id.userName).performClick();
		Intent open = Screens.next();
		// Fails here, with the class actually started, rather than later at the cast.
		assertEquals(PersonalHome.class.getName(), open.getComponent().getClassName());
		return (PersonalHome) StartApp.open(open);
	}

	/** Taps the circle's menu item and opens the screen it starts. */
	private static Activity openFromMenu(SocialCircle circle, int item) throws Exception {
		circle.findViewById(R.id.moreBt).performClick();
		// The menu is a PopupWindow, not an activity, so it is found through the application's
		// latest popup, and item is a view id inside its content view.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(item).performClick();
		return StartApp.open(Screens.next());
	}

	@Test
	public void aPersonsPageShowsWhoTheyAreAndTheirPosts() throws Exception {
		// Signed in after setUp, the visitor is the one asking, so the page request must carry the
		// visitor as userid and the author as taruserid.
		User visitor = SignedIn.user("13800000332");
		SocialCircle circle = CarCircle.open();

		PersonalHome page = openAuthorsPage(circle);

		assertEquals(author.getNickName(), ((TextView) page.findViewById(R.id.titleTv)).getText().toString());
		// The text before following; after a follow it reads 已关注√.
		assertEquals("关注+", ((Button) page.findViewById(R.id.followBt)).getText().toString());
		Map<String, String> asked = Backend.received("/socialv2/getDynByUser").get(0);
		assertEquals(visitor.getMemberId(), asked.get("userid"));
		assertEquals(author.getMemberId(), asked.get("taruserid"));
		ListView posts = page.findViewById(R.id.postListView);
		assertEquals(Arrays.asList("草原上的星空", "第一次自驾去草原"), CarCircle.shown(posts, R.id.contentTV));
	}

	@Test
	public void followingSomeoneListsTheirPostsUnderWhomYouFollow() throws Exception {
		User fan = SignedIn.user("13800000333");
		SocialCircle circle = CarCircle.open();
		PersonalHome page = openAuthorsPage(circle);

		Button follow = page.findViewById(R.id.followBt);
		follow.performClick();
		// The follow finishes later than the click, so the test waits for the button's text before
		// reading the addFocus request.
		Steps.until("followed", () -> follow.getText().toString().equals("已关注√"));

		Map<String, String> sent = Backend.received("/socialv2/addFocus").get(0);
		assertEquals(fan.getMemberId(), sent.get("userid"));
		assertEquals(author.getMemberId(), sent.get("taruserid"));
		// The follow list opens from the circle screen's menu, not from the personal page.
		Activity follows = openFromMenu(circle, R.id.myFollowBtn);
		assertEquals(MyFollowActivity.class, follows.getClass());
		ListView posts = follows.findViewById(R.id.postListView);
		assertEquals(Arrays.asList("草原上的星空", "第一次自驾去草原"), CarCircle.shown(posts, R.id.contentTV));
	}

	@Test
	public void myPostsListOnlyMine() throws Exception {
		// A new user with one post; the author's two setUp posts must not show in this list.
		SignedIn.user("13800000334");
		CarCircle.post("我的第一条动态");
		SocialCircle circle = CarCircle.open();

		Activity mine = openFromMenu(circle, R.id.myPostBtn);

		assertEquals(MyPostHome.class, mine.getClass());
		ListView posts = mine.findViewById(R.id.postListView);
		assertEquals(Arrays.asList("我的第一条动态"), CarCircle.shown(posts, R.id.contentTV));
	}

	@Test
	public void myPostsGrowByTheNextPage() throws Exception {
		User me = SignedIn.user("13800000335");
		// 21 posts are sent straight to the backend, one more than the 20 on the first page, so
		// page 2 holds exactly post1, the oldest.
		for (int i = 1; i <= 21; i++) {
			Steps.post("http://api.radio.example/socialv2/addDynstate", "userid=" + me.getMemberId() + "&content=post" + i);
		}
		MyPostHome mine = (MyPostHome) openFromMenu(CarCircle.open(), R.id.myPostBtn);
		ListView posts = mine.findViewById(R.id.postListView);
		assertEquals(20, CarCircle.shown(posts, R.id.contentTV).size());

		// Pulling up asks for page 2, and its post joins the list.
		mine.onLoadMore();
		// Waits for the second request to arrive before idling; Screens.idle then lets the screen
		// add the answer to the list.
		Steps.until("page 2", () -> Backend.received("/socialv2/getDynByUser").size() == 2);
		Screens.idle(5);
		assertEquals("2", Backend.received("/socialv2/getDynByUser").get(1).get("page"));
		// Index 20 is the first row after the 20 of page 1.
		assertEquals("post1", CarCircle.shown(posts, R.id.contentTV).get(20));
	}
}
