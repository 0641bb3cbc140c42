package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import fm.taolue.letu.CarCircle;
import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.SignedIn;
import fm.taolue.letu.Steps;
import fm.taolue.letu.user.User;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The blacklist: whom you blocked, and taking someone off it. */
@RunWith(RobolectricTestRunner.class)
public class BlackListTest {
	private User blocked;
	private User me;

	@Before
	public void setUp() throws Exception {
		Steps.fresh();
		blocked = SignedIn.user("13800000371");
		// Signed in last, so the app's stored user is me when the screen opens.
		me = SignedIn.user("13800000372");
		// Blocked from a chat, as ChattingActivity asks the server.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://api.radio-app.example/socialv2/addBlack?userid="
				+ me.getMemberId() + "&taruserid=" + blocked.getMemberId()).openConnection();
		conn.getInputStream().readAllBytes();
		conn.disconnect();
	}

	@Test
	public void theBlacklistShowsWhomIBlockedAndRemovingOneTakesThemOff() throws Exception {
		BlackListActivity screen = Robolectric.buildActivity(BlackListActivity.class).setup().get();

		ListView list = screen.findViewById(R.id.listView);
		assertEquals(Arrays.asList(blocked.getNickName()), CarCircle.shown(list, R.id.name));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertTrue(Screens.rows(list, R.id.time).get(0).startsWith("拉黑时间: "));

		// The row is built anew through the adapter with a null convertView, and its remove button
		// is clicked.
		list.getAdapter().getView(0, null, list).findViewById(R.id.relieve).performClick();
		Steps.until("the list emptied", () -> screen.findViewById(R.id.nothingLayout).getVisibility() == View.VISIBLE);

		// Only the first recorded clearBlackOne request is checked, its parameters read by name.
		Map<String, String> sent = Backend.received("/socialv2/clearBlackOne").get(0);
		assertEquals(me.getMemberId(), sent.get("userid"));
		assertEquals(blocked.getMemberId(), sent.get("taruserid"));
		assertEquals("已解除黑名单", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, list.getVisibility());
	}
}
