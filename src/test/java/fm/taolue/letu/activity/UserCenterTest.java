/*
 * Checks the user centre against the sign-in state kept by UserUtils and preferences. Steps.fresh
 * clears state, and SignedIn.user signs a member in against Backend. A test may then log out, move
 * the expiry into the past, or reset Backend so the server no longer knows the token. The first
 * test covers the whole round trip: the signed-out centre, SignInActivity and its result handed
 * back by receiveResult, then a member-info request whose token and answer fill in the name and
 * score.
 */
package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.SignedIn;
import fm.taolue.letu.Steps;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.user.User;
import fm.taolue.letu.user.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The user centre and the sign-in it rests on: signed out it offers sign-in, signed in it shows the member. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
	private static final String PHONE = "13800000602";
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * One UserUtils instance serves the whole test and is read again after each change of state.
	 */
	private final UserUtils users = UserUtilsFactory.getUserUtilsInstance(context);

	@Before
	public void setUp() {
		Steps.fresh();
	}

	@Test
	public void signedOutItOffersSignInAndThenShowsTheMember() throws Exception {
		// Signing in and then out leaves an account on the server, so the later sign-in with PHONE
		// and SignedIn.PASSWORD has something to match.
		SignedIn.user(PHONE);
		users.logout();

		UserCenter center = Robolectric.buildActivity(UserCenter.class).setup().get();
		assertEquals("点击登录", text(center, R.id.userNameView));
		assertEquals(View.GONE, center.findViewById(R.id.tv_Score).getVisibility());
		center.findViewById(R.id.userNameView).performClick();
		Intent signInIntent = shadowOf(center).getNextStartedActivityForResult().intent;
		assertEquals(SignInActivity.class.getName(), signInIntent.getComponent().getClassName());

		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, signInIntent).setup().get();
		((EditText) signIn.findViewById(R.id.ed_Phone_Si)).setText(PHONE);
		((EditText) signIn.findViewById(R.id.ed_Pwd_Si)).setText(SignedIn.PASSWORD);
		signIn.findViewById(R.id.btn_Login_Si).performClick();
		Steps.until("the sign-in", signIn::isFinishing);
		// Earlier mbgetinfo requests are counted first. The wait then needs at least one more
		// after the result is delivered, and the request at index asked, the first new one, is the
		// one whose token is checked.
		int asked = Backend.received("/memberapi/mbgetinfo").size();
		shadowOf(center).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());

		Steps.until("the member info", () -> Backend.received("/memberapi/mbgetinfo").size() > asked);
		Steps.until("the member's name", () -> ("用户" + PHONE).equals(text(center, R.id.userNameView)));
		assertEquals(View.VISIBLE, center.findViewById(R.id.tv_Score).getVisibility());
		// A member with no score shows "0" once signed in.
		assertEquals("0", text(center, R.id.tv_Score));
		assertEquals(users.getUser().getToken(), Backend.received("/memberapi/mbgetinfo").get(asked).get("token"));
	}

	@Test
	public void aSignInEndsWhenItsExpiryPasses() throws Exception {
		User user = SignedIn.user(PHONE);
		// The expiry is the server's, a month ahead.
		long expires = PreferenceUtilsFactory.getPreferenceUtilsInstance(context).getLong("expires");
		assertEquals(user.getExpires(), expires);
		// 29 days in milliseconds is 29×24×3600×1000 = 2,505,600,000, which is too large for an
		// int; starting with 29L keeps the product in long.
		assertTrue(expires > System.currentTimeMillis() + 29L * 24 * 3600 * 1000);
		assertEquals("用户" + PHONE, text(Robolectric.buildActivity(UserCenter.class).setup().get(), R.id.userNameView));

		// Saving an expiry one second in the past is enough for isLogin to turn false and getUser
		// to return null, with no server call.
		users.setLoginStatus(true, System.currentTimeMillis() - 1000);
		assertFalse(users.isLogin());
		assertNull(users.getUser());
		UserCenter center = Robolectric.buildActivity(UserCenter.class).setup().get();
		assertEquals("点击登录", text(center, R.id.userNameView));
		center.findViewById(R.id.userNameView).performClick();
		assertEquals(SignInActivity.class.getName(),
				shadowOf(center).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void aSignInTheServerNoLongerKnowsIsEnded() throws Exception {
		SignedIn.user(PHONE);
		// The server forgets its sign-ins (as when they end there).
		Backend.reset();

		UserCenter center = Robolectric.buildActivity(UserCenter.class).setup().get();
		// The centre's member-info call fails for a token Backend no longer holds, after which it
		// signs out and shows the expired-sign-in toast.
		Steps.until("the sign-out", () -> "点击登录".equals(text(center, R.id.userNameView)));
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(users.isLogin());
		assertEquals(View.GONE, center.findViewById(R.id.tv_Score).getVisibility());
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
