/*
 * Checks WebLink, the in-app web page screen, opened through StartApp.open with the link and title
 * as extras. Its WebView is inspected through Robolectric's shadow: the last loaded URL, the
 * WebViewClient's link handling, and the JavaScript interfaces the page calls ("Letu" for sign-in,
 * "Android" for pay). Sign-in and payment each start another screen for a result, which the tests
 * hand back with receiveResult. The pay test also fetches the loaded page over HTTP itself to read
 * the order number it creates.
 */
package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.ClipboardManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;

import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.SignedIn;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.user.User;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** A web page inside the app: the link opened with its title, links followed inside, and paying from a page. */
@RunWith(RobolectricTestRunner.class)
public class WebLinkTest {
	private static final String LINK = "http://m.radio.example/track.php?id=1001";
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Backend.start();
		Backend.reset();
	}

	/**
	 * The title may be null; the sign-in and pay tests open pages that way.
	 */
	private WebLink open(String link, String title) throws Exception {
		Intent intent = new Intent(context, WebLink.class);
		intent.putExtra(WebLink.LINK_KEY, link);
		intent.putExtra(WebLink.TITLE_KEY, title);
		return (WebLink) StartApp.open(intent);
	}

	@Test
	public void theLinkOpensWithItsTitleAndLinksFollowInside() throws Exception {
		WebLink screen = open(LINK, "早间新闻 6月3日");
		WebView page = screen.findViewById(R.id.webview);

		assertEquals(LINK, shadowOf(page).getLastLoadedUrl());
		assertEquals("早间新闻 6月3日", ((TextView) screen.findViewById(R.id.titleView)).getText().toString());

		// A link tapped in the page opens in the same screen; a phone number goes to the dialer.
		String other = "http://m.radio.example/track.php?id=1002";
		// A true return means the client loaded the link into the same WebView itself, and
		// Screens.next being null shows no new screen was started.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, other));
		assertEquals(other, shadowOf(page).getLastLoadedUrl());
		assertNull(Screens.next());
		// For a tel: link the client starts an ACTION_VIEW intent carrying that address instead of
		// loading it.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:4008001234");
		Intent dial = Screens.next();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
	}

	@Test
	public void offlineItShowsTheFailureAndRetriesOnATap() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected NetworkInfo is kept so it can be put back before the retry.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		WebLink screen = open(LINK, "早间新闻 6月3日");
		WebView page = screen.findViewById(R.id.webview);

		assertEquals(View.VISIBLE, screen.findViewById(R.id.failure).getVisibility());
		assertEquals(View.GONE, page.getVisibility());
		// Offline the page is never loaded, so no URL was recorded.
		assertNull(shadowOf(page).getLastLoadedUrl());

		shadowOf(cm).setActiveNetworkInfo(online);
		// The failure view also serves as the retry button: with the network back, a tap loads the
		// link and hides the view.
		screen.findViewById(R.id.failure).performClick();
		assertEquals(LINK, shadowOf(page).getLastLoadedUrl());
		assertEquals(View.GONE, screen.findViewById(R.id.failure).getVisibility());
	}

	@Test
	public void offlineTheMenuStillCopiesTheLink() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		WebLink screen = open(LINK, "早间新闻 6月3日");

		screen.findViewById(R.id.menuBt).performClick();
		// The copy entry sits in the popup the menu button opens, and it still copies the link
		// although no page loaded.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.copyLinkBt).performClick();

		assertEquals(LINK, ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void signingInFromThePageHandsItTheToken() throws Exception {
		User me = SignedIn.user("13800000222");
		WebLink screen = open(LINK, null);
		WebView page = screen.findViewById(R.id.webview);

		((WebLink.JavaScriptInterface) shadowOf(page).getJavascriptInterface("Letu")).login();
		Screens.idle(2);
		Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
		// The result carries the signed-in user, and the screen passes that user's token to the
		// page's appcallback function through a javascript: URL.
		shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("user", me));

		assertEquals("javascript:appcallback('" + me.getToken() + "');", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void payingAnOrderOpensBillingAndAnUnpaidAnswerLeavesItUnpaid() throws Exception {
		User me = SignedIn.user("13800000221");
		// The goods page as the store opens it for a signed-in person.
		WebLink screen = open("http://ad.example/store/buy?goodsid=1&token=" + me.getToken(), null);
		WebView page = screen.findViewById(R.id.webview);
		// The host's browser loads the page: the store makes the order and shows its number.
		String html;
		// Robolectric's WebView does not fetch pages, so the test reads the loaded URL itself and
		// takes the order number from the HTML.
		try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Matcher number = Pattern.compile("订单号：(LT\\d+)").matcher(html);
		assertTrue(html, number.find());
		String order = number.group(1);

		// The page's pay button.
		((WebLink.MyJavascriptInterface) shadowOf(page).getJavascriptInterface("Android")).app_pay("alipay", order);
		// The long idle lets the order and charge requests finish before the billing screen is
		// looked for.
		Screens.idle(20);

		Map<String, String> charge = Backend.received("/orderapi/charge").get(0);
		assertEquals(order, charge.get("letuorderid"));
		assertEquals("alipay", charge.get("channel"));
		ShadowActivity.IntentForResult billing = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(PaymentActivity.class.getName(), billing.intent.getComponent().getClassName());
		// The charge extra under PaymentActivity's key must name this order.
		assertTrue(billing.intent.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains(order));

		// The billing screen answers unpaid: no payment message and the page is not told it was paid.
		PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, billing.intent).setup().get();
		shadowOf(screen).receiveResult(billing.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		Screens.idle(2);
		// An unpaid answer shows no dialog and loads no paysuccess address into the page.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(shadowOf(page).getLastLoadedUrl().contains("paysuccess"));
		assertEquals(View.VISIBLE, page.getVisibility());
	}

	@Test
	public void payingFromAPageSignedOutAsksToSignIn() throws Exception {
		// The link carries no token, and this test signs no one in.
		WebLink screen = open("http://ad.example/store/buy?goodsid=1", null);
		WebView page = screen.findViewById(R.id.webview);

		// The page's pay button calls the app through its "Android" interface.
		((WebLink.MyJavascriptInterface) shadowOf(page).getJavascriptInterface("Android")).app_pay("alipay", "LT000001");
		Screens.idle(5);

		assertEquals(SignInActivity.class.getName(), Screens.next().getComponent().getClassName());
		// Neither order request was made, so the sign-in prompt comes before any call to the order
		// API.
		assertTrue(Backend.received("/orderapi/getorder").isEmpty());
		assertTrue(Backend.received("/orderapi/charge").isEmpty());
	}
}
