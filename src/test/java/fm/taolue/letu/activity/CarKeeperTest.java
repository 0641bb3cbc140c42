/*
 * Exercises the car keeper screen and the article screens reached from it. setUp empties the
 * backend log and stored files, so the first load has to come over the network. openTheKeeper
 * stores the opened activity and its grid in the two fields that cell() and the tests then read,
 * so it must run before cell is used. Tests click views, take the started intents from
 * Screens.next, and check their extras and the requests the backend recorded. Two tests cut the
 * network, one by removing the active network and one by stopping the backend, to reach the
 * failure page.
 */
package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.SignedIn;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.Steps;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.widget.CarKeeperGridView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import backend.Backend;

/** The car keeper: its grid of services, its article section with the section's pages, and an article. */
@RunWith(RobolectricTestRunner.class)
public class CarKeeperTest {
	/**
	 * Set by openTheKeeper or by the offline test; null before either runs.
	 */
	private Activity keeper;
	/**
	 * The services grid of keeper, which cell() builds rows from.
	 */
	private GridView grid;

	@Before
	public void setUp() {
		Steps.fresh();
	}

	/** Opens the car keeper and waits for its grid. */
	private void openTheKeeper() throws Exception {
		keeper = StartApp.open(new Intent(RuntimeEnvironment.getApplication(), CarKeeper.class));
		grid = keeper.findViewById(R.id.mygrid);
		// The grid is filled after the keeper's data arrives, so both a null adapter and an empty
		// one count as not ready.
		Steps.until("the keeper's grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
	}

	@Test
	public void showsTheGridAndTheKeeperArticles() throws Exception {
		openTheKeeper();
		assertEquals(View.VISIBLE, keeper.findViewById(R.id.pullScroll).getVisibility());
		// Eight cells in this order; cell(3), cell(5) and cell(7) below rely on these positions.
		assertEquals(Arrays.asList("违章查询", "油价", "保险", "洗车", "保养", "事故现场", "道路救援", "年检提醒"),
				Screens.rows(grid, R.id.name));
		// No inspection date is known yet: the reminder cell asks for one.
		assertEquals("?", ((TextView) cell(7).findViewById(R.id.dayTv)).getText().toString());
		// The article section's title and its first three titles come from the same keeper answer
		// as the grid.
		assertEquals("管家推荐", ((TextView) keeper.findViewById(R.id.banner)).getText().toString());
		assertEquals(Arrays.asList("年检新规解读", "违章处理全流程", "车险到期怎么续最划算"),
				Screens.rows((AdapterView<?>) keeper.findViewById(R.id.evidence_listview), R.id.titleView));
		// Kept for the next visit.
		assertNotNull(FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(Constant.CARKEEPER_CACHE_PATH));
	}

	@Test
	public void gridCellsOpenTheirScreens() throws Exception {
		openTheKeeper();
		cell(0).findViewById(R.id.icon).performClick();
		Intent web = Screens.next();
		assertEquals(WebLink.class.getName(), web.getComponent().getClassName());
		assertEquals("违章查询", web.getStringExtra("title"));
		// Only the start of the link is fixed, since the city parameter follows it.
		assertTrue(web.getStringExtra("link"), web.getStringExtra("link").startsWith("http://h5.app.example/h5/violation?from=keeper&city="));

		cell(5).findViewById(R.id.icon).performClick();
		Intent accident = Screens.next();
		assertEquals(AccidentType.class.getName(), accident.getComponent().getClassName());
		// Position 5 is expected to carry "6" in the STATISTICS_ID extra.
		assertEquals("6", accident.getStringExtra(CarKeeperGridView.STATISTICS_ID));

		cell(7).findViewById(R.id.icon).performClick();
		assertEquals(YearCheckRemind.class.getName(), Screens.next().getComponent().getClassName());

		// 洗车 needs a signed-in person: the sign-in comes first, then the page, for that person.
		cell(3).findViewById(R.id.icon).performClick();
		// The wash cell starts sign-in for a result, so it is taken from the for-result queue, not
		// from Screens.next.
		ShadowActivity.IntentForResult signIn = shadowOf(keeper).getNextStartedActivityForResult();
		assertEquals(SignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
		// The user is signed in while the keeper waits, before the result comes back.
		User user = SignedIn.user("13800138043");
		// What the sign-in screen itself started is not what this test looks for.
		while (Screens.next() != null) {
		}
		// RESULT_OK returns to the keeper, which then opens the wash page that was asked for.
		shadowOf(keeper).receiveResult(signIn.intent, Activity.RESULT_OK, null);
		Intent wash = Screens.next();
		assertEquals(WebLink.class.getName(), wash.getComponent().getClassName());
		// The page's link holds the token of the user just signed in, then the city.
		assertTrue(wash.getStringExtra("link"),
				wash.getStringExtra("link").startsWith("http://h5.app.example/h5/carwash?from=keeper&token=" + user.getToken() + "&city="));
	}

	@Test
	public void moreOpensTheSectionPageByPage() throws Exception {
		openTheKeeper();
		// The section's more link opens the article list with an intent, which is then opened for
		// real.
		keeper.findViewById(R.id.more).performClick();
		Intent more = Screens.next();
		assertEquals(ArticleList.class.getName(), more.getComponent().getClassName());
		Activity list = StartApp.open(more);
		assertEquals("管家推荐", ((TextView) list.findViewById(R.id.title)).getText().toString());
		ListView rows = list.findViewById(R.id.listview);
		Steps.until("the section's first page", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("年检新规解读", "违章处理全流程", "车险到期怎么续最划算"), Screens.rows(rows, R.id.title));
		// The list's first request asks kind 3, page 1 and 10 rows per page.
		Map<String, String> asked = Backend.received("/carsteward/articlelist").get(0);
		assertEquals("3", asked.get("kind"));
		assertEquals("1", asked.get("page"));
		assertEquals("10", asked.get("pagesize"));

		// The list's header row is position 0.
		rows.performItemClick(null, 1, 1);
		// Position 1 is the first article row, and its intent carries id 523.
		Intent article = Screens.next();
		assertEquals(CarContentActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(523, article.getIntExtra(CarContentActivity.ID, 0));
	}

	@Test
	public void anArticleOpensInTheArticleTemplate() throws Exception {
		openTheKeeper();
		ListView articles = keeper.findViewById(R.id.evidence_listview);
		// Position 1 in the keeper's own list gives the article with id 522.
		articles.performItemClick(null, 1, 1);
		Intent open = Screens.next();
		assertEquals(522, open.getIntExtra(CarContentActivity.ID, 0));

		Activity article = StartApp.open(open);
		WebView web = article.findViewById(R.id.webView_Car_Content);
		ShadowWebView shadow = shadowOf(web);
		// The article page is put into the WebView with loadDataWithBaseURL once its detail
		// arrives; until then the last such call is null.
		Steps.until("the article", () -> shadow.getLastLoadDataWithBaseURL() != null);
		assertEquals("522", Backend.received("/carsteward/getarticledetail").get(0).get("id"));
		String page = shadow.getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("违章处理全流程"));
		assertTrue(page, page.contains("<p>登录交管平台即可在线处理违章。</p>"));
		// Neither placeholder is left in the page, so both title and content were filled in.
		assertTrue(page, !page.contains("{content}") && !page.contains("{title}"));
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void anArticlesOwnShareLinkShares() throws Exception {
		openTheKeeper();
		((ListView) keeper.findViewById(R.id.evidence_listview)).performItemClick(null, 1, 1);
		Activity article = StartApp.open(Screens.next());
		ShadowWebView web = shadowOf((WebView) article.findViewById(R.id.webView_Car_Content));
		Steps.until("the article", () -> web.getLastLoadDataWithBaseURL() != null);

		// The page's WeChat link, with the share window never opened; the share stand-in cancels.
		((CarContentActivity.JsObject) web.getJavascriptInterface("article")).shareArticle("Wechat", "http://radio-app.example/a/522");
		// The share answers later, so the test polls the latest toast until the cancelled text
		// shows.
		Steps.until("the share's answer", () -> "分享已取消".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void offlineAFirstVisitShowsTheFailurePageUntilARetry() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be put back for the retry.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// A null active network makes the screen see no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		keeper = StartApp.open(new Intent(RuntimeEnvironment.getApplication(), CarKeeper.class));
		assertEquals(View.VISIBLE, keeper.findViewById(R.id.failure).getVisibility());
		assertEquals(View.GONE, keeper.findViewById(R.id.pullScroll).getVisibility());

		// Put back before the retry click, or the retry would fail again.
		shadowOf(connectivity).setActiveNetworkInfo(online);
		keeper.findViewById(R.id.failure).performClick();
		grid = keeper.findViewById(R.id.mygrid);
		// Waits for exactly eight cells, so a part-filled grid does not pass.
		Steps.until("the keeper's grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
		assertEquals(View.VISIBLE, keeper.findViewById(R.id.pullScroll).getVisibility());
		assertEquals(View.GONE, keeper.findViewById(R.id.failure).getVisibility());
	}

	@Test
	public void anArticleTheServerCannotGiveShowsTheFailurePage() throws Exception {
		// Opened straight, with an id and a LAST_UPDATE extra, without going through the keeper.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CarContentActivity.class)
				.putExtra(CarContentActivity.ID, 522).putExtra(CarContentActivity.LAST_UPDATE, "2026-12-01");
		// The backend is stopped only inside try; finally starts it again so the rest of this test
		// and later tests have it.
		Backend.stop();
		try {
			Activity article = StartApp.open(open);
			Steps.until("the failure page", () -> article.findViewById(R.id.failure).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, article.findViewById(R.id.loading).getVisibility());
		} finally {
			Backend.start();
		}
		// An article the server no longer has.
		Activity gone = StartApp.open(new Intent(open).putExtra(CarContentActivity.ID, 99999));
		// A missing id on a running backend also ends on the failure page.
		Steps.until("the failure page", () -> gone.findViewById(R.id.failure).getVisibility() == View.VISIBLE);
	}

	/** The grid's cell at the position, as the grid shows it. */
	private View cell(int position) {
		// A null convertView makes the adapter build a fresh row for the position.
		return grid.getAdapter().getView(position, null, grid);
	}
}
