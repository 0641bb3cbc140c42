/*
 * Feeds raw push payloads to PushManager's deliver and checks the notifications that result. A
 * payload of type vote shows nothing, while a payload of type link shows one notification with the
 * payload's title. The test then starts that notification's saved content intent. It opens Home,
 * which in turn starts WebLink with the pushed url in the link extra.
 */
package fm.taolue.letu.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;

import fm.taolue.letu.Journey;
import fm.taolue.letu.Screens;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.activity.Home;
import fm.taolue.letu.activity.WebLink;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push from the push server: shown as a notification whose tap opens what was pushed. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void aLinkPushIsShownAndItsTapOpensThePage() throws Exception {
		Screens.home();
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		PushManager.getInstance().deliver("{\"type\":\"vote\",\"title\":\"投票\",\"description\":\"选出最爱的主播\"}".getBytes());
		Journey.settle();
		// Journey.settle runs first, so the vote push has been handled before the check that
		// nothing was shown.
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		PushManager.getInstance().deliver(("{\"type\":\"link\",\"title\":\"夏日自驾游\",\"description\":\"十条自驾路线\","
				+ "\"url\":\"http://h5.app.example/summer\"}").getBytes());
		Journey.settle();
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("夏日自驾游", shadowOf(shown.get(0)).getContentTitle().toString());

		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		// The tap lands on Home first, and the page's screen is started by Home after
		// Journey.settle. That is why the next started activity is read only after settling.
		assertTrue(StartApp.open(tap) instanceof Home);
		Journey.settle();
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebLink.class.getName(), page.getComponent().getClassName());
		assertEquals("http://h5.app.example/summer", page.getStringExtra("link"));
	}
}
