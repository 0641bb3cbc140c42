/*
 * Checks the store screen in a Robolectric run. setUp starts Backend and resets it. Each test then
 * opens Shopping through StartApp.open and inspects its WebView through Robolectric shadows. One
 * test follows a goods link from the store into a WebLink screen. The other removes the network
 * before opening and expects the failure view in place of the page.
 */
package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Shopping: the store page, and a goods link tapped there opened in a web page of its own. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Backend is started before reset, so each test begins with a running server and a reset
		// state whatever earlier tests left behind.
		Backend.start();
		Backend.reset();
	}

	@Test
	public void theStoreOpensAndAGoodsLinkOpensItsPage() throws Exception {
		Shopping screen = (Shopping) StartApp.open(new Intent(context, Shopping.class));
		WebView store = screen.findViewById(R.id.webView);
		// The store loads with a token query parameter appended to its address.
		assertEquals("http://ad.example/store/index?token=", shadowOf(store).getLastLoadedUrl());

		// A true return means the store's WebView client handled the goods link itself rather than
		// loading it in place, and the screen it started is then read from Screens.next.
		assertTrue(shadowOf(store).getWebViewClient().shouldOverrideUrlLoading(store, "http://ad.example/store/buy?goodsid=1"));
		Intent next = Screens.next();
		assertEquals(WebLink.class.getName(), next.getComponent().getClassName());
		// The forwarded link gets the token parameter appended after its own goodsid query with
		// "&".
		assertEquals("http://ad.example/store/buy?goodsid=1&token=", next.getStringExtra(WebLink.LINK_KEY));

		// The goods page shows without the browser bar and menu, under the page's own title.
		WebLink goods = (WebLink) StartApp.open(next);
		assertEquals("http://ad.example/store/buy?goodsid=1&token=",
				shadowOf((WebView) goods.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(View.GONE, goods.findViewById(R.id.bottomLayout).getVisibility());
		assertEquals(View.GONE, goods.findViewById(R.id.menuBt).getVisibility());
	}

	@Test
	public void offlineTheStoreShowsTheFailure() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed before the screen is created, so the check the screen makes on
		// opening already sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		Shopping screen = (Shopping) StartApp.open(new Intent(context, Shopping.class));

		assertEquals(View.VISIBLE, screen.findViewById(R.id.failure).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.webView).getVisibility());
	}
}
