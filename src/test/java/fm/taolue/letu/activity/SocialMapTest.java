/*
 * Tests the social map screen with the car on a street and two talk groups posted to the backend
 * in setUp, one close by and one about 100 km away. The groups are made by one user before a
 * second user signs in and is kept as me. createGroup posts the form the create-group screen would
 * send and is also used by ArroundTest. Markers are found by title; group markers appear only
 * after chatIV is tapped and the near-group request has answered.
 */
package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import fm.taolue.letu.CarCircle;
import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.SignedIn;
import fm.taolue.letu.Steps;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.nearby.GroupObject;
import fm.taolue.letu.talk.GroupDetailActivity;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioApplication;

import java.net.URLEncoder;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The social map: where you are, and the talk groups around you. */
@RunWith(RobolectricTestRunner.class)
public class SocialMapTest {
	/**
	 * The user signed in last, whose member id the post must carry.
	 */
	private User me;

	@Before
	public void setUp() throws Exception {
		Steps.fresh();
		// The car stands on Chang'an Avenue.
		Steps.carAt(39.9087, 116.3975);
		User creator = SignedIn.user("13800000381");
		createGroup(creator, "长安街车友群", 39.9100, 116.4000);
		createGroup(creator, "天津车友群", 39.1256, 117.1909);
		// Signing this user in after the groups are made leaves the creator signed out.
		me = SignedIn.user("13800000382");
	}

	/** A talk group made at the place, as the create-group screen sends it. */
	static void createGroup(User creator, String title, double latitude, double longitude) throws Exception {
		// The title is URL-encoded; confid comes from the latitude, so 39.9100 gives "conf-39.91"
		// and the two groups get different values.
		String form = "token=" + creator.getToken() + "&title=" + URLEncoder.encode(title, "UTF-8") + "&password="
				+ "&latitude=" + latitude + "&longitude=" + longitude + "&confid=conf-" + latitude
				+ "&place=&label=&description=";
		Steps.post("http://api.groupradio.example/groupChatv2/createGroup", form);
	}

	/**
	 * Gives the first marker with that title, or null when there is none.
	 */
	private static Marker marker(AMap map, String title) {
		for (Marker m : map.getMapScreenMarkers()) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void theGroupsAroundMeShowOnTheMapAndOneOpensItsPage() throws Exception {
		SocialMap screen = Robolectric.buildActivity(SocialMap.class).setup().get();
		Screens.idle(5);
		assertEquals("定位成功！", ShadowToast.getTextOfLatestToast());
		// The fix from setUp is what the application holds as the latitude.
		assertEquals(39.9087, MyRadioApplication.getInstance().getLatitude(), 1e-9);
		AMap map = ((MapView) screen.findViewById(R.id.map)).getMap();

		screen.findViewById(R.id.chatIV).performClick();
		Steps.until("the group on the map", () -> marker(map, "长安街车友群") != null);
		Screens.idle(5);

		Map<String, String> asked = Backend.received("/groupChatv2/getNearGroup").get(0);
		// The near-group request sends the fix's coordinates as text.
		assertEquals("39.9087", asked.get("latitude"));
		assertEquals("116.3975", asked.get("longitude"));
		Marker group = marker(map, "长安街车友群");
		assertEquals("1", group.getSnippet());
		assertEquals(39.9100, group.getPosition().latitude, 1e-9);
		// Only the nearby group is drawn; the far one is absent.
		assertTrue("a group 100 km away is not around", marker(map, "天津车友群") == null);
		// A tap on the group's window opens its page, to join it.
		screen.onInfoWindowClick(group);
		Intent open = Screens.next();
		assertEquals(GroupDetailActivity.class.getName(), open.getComponent().getClassName());
		// The opened page gets the group itself in the groupData extra.
		assertEquals("长安街车友群", ((GroupObject) open.getSerializableExtra("groupData")).getName());
	}

	/** Opens the map and shows the groups around; gives the map once the group near by is on it. */
	private static SocialMap mapWithTheGroups() throws Exception {
		// Shared by the tests that need the nearby group on the map before they start.
		SocialMap screen = Robolectric.buildActivity(SocialMap.class).setup().get();
		Screens.idle(5);
		AMap map = ((MapView) screen.findViewById(R.id.map)).getMap();
		screen.findViewById(R.id.chatIV).performClick();
		Steps.until("the group on the map", () -> marker(map, "长安街车友群") != null);
		Screens.idle(5);
		return screen;
	}

	@Test
	public void aGroupTappedWhilePlacesAreSoughtStillOpensItsPage() throws Exception {
		SocialMap screen = mapWithTheGroups();
		Marker group = marker(((MapView) screen.findViewById(R.id.map)).getMap(), "长安街车友群");

		// Filling stations are asked for, and before they come the group and its window are tapped.
		screen.findViewById(R.id.poiItem1).performClick();
		screen.onMarkerClick(group);
		screen.onInfoWindowClick(group);
		assertEquals(GroupDetailActivity.class.getName(), Screens.next().getComponent().getClassName());
	}

	@Test
	public void aGroupWhoseSignInWasCancelledDoesNotOpenAtALaterSignIn() throws Exception {
		UserUtilsFactory.getUserUtilsInstance(RuntimeEnvironment.getApplication()).logout();
		SocialMap screen = mapWithTheGroups();
		screen.onInfoWindowClick(marker(((MapView) screen.findViewById(R.id.map)).getMap(), "长安街车友群"));
		// Signed out, tapping the window asks for sign-in for a result; cancelling it is the case
		// under test.
		Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
		shadowOf(screen).receiveResult(signIn, Activity.RESULT_CANCELED, null);

		// Signed in later, to post: the group tapped before does not open.
		screen.findViewById(R.id.socialPost).performClick();
		signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The sign-in for posting succeeds and returns the user in the extra.
		shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("user", SignedIn.user("13800000383")));
		Screens.idle(10);
		// No further screen is started, so the group tapped before the cancel is not reopened.
		assertEquals(null, shadowOf(screen).getNextStartedActivityForResult());
	}

	@Test
	public void aLocateThatFindsNoFixLeavesTheCarWhereItWas() throws Exception {
		ActivityController<SocialMap> controller = Robolectric.buildActivity(SocialMap.class).setup();
		Screens.idle(5);
		// A pause and resume before the fix is removed, so the locate below starts on a resumed
		// screen.
		controller.pause().resume();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);

		// flashIV locates again, now with no fix to find.
		controller.get().findViewById(R.id.flashIV).performClick();
		Screens.idle(5);
		AMap map = ((MapView) controller.get().findViewById(R.id.map)).getMap();
		Marker own = map.getMapScreenMarkers().stream().filter(m -> m.getObject() == null).findFirst().get();
		// The car's marker, with a null object, stays at the earlier latitude.
		assertEquals(39.9087, own.getPosition().latitude, 1e-9);
	}

	@Test
	public void postingFromTheMapSendsThePost() throws Exception {
		SocialMap screen = Robolectric.buildActivity(SocialMap.class).setup().get();
		Screens.idle(5);

		screen.findViewById(R.id.socialPost).performClick();
		// Posting opens SocialPost for a result.
		Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(SocialPost.class.getName(), open.getComponent().getClassName());
		SocialPost post = CarCircle.post(open, "长安街上好多车");

		Map<String, String> sent = Backend.received("/socialv2/addDynstate").get(0);
		assertEquals(me.getMemberId(), sent.get("userid"));
		// The post screen ends with POST_RETURN, which the map gets back next.
		assertEquals(SocialPost.POST_RETURN, shadowOf(post).getResultCode());
		// Back on the map, the groups around are fetched again.
		shadowOf(screen).receiveResult(open, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		// Exactly one near-group request is expected once the post result is handed back.
		Steps.until("the groups fetched", () -> Backend.received("/groupChatv2/getNearGroup").size() == 1);
	}
}
