/*
 * Tests the podcast screens. Each activity is opened through StartApp.open with the intent its
 * caller builds. Rows are read with Screens.rows, and Screens.next shows which activity a click
 * would start. setUp starts the backend, clears its request log and opens home, so every test
 * begins on home with no recorded requests. Play state is shared between screens through the
 * MyRadioApplication singleton: the play list, the view list, the view position and the playing
 * track id. The play-list tests read that state after a pick.
 */
package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import fm.taolue.letu.Journey;
import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.media.PlayerStatus;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.PlayObject;
import fm.taolue.letu.util.Constant;
import fm.taolue.letu.util.MyRadioApplication;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;

/**
 * Podcasts: the categories by type, an album's tracks, a track's detail page playing it, and the
 * play list of tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastTest {

	@Before
	public void setUp() throws Exception {
		// The backend is started before it is reset; then home is opened, so requests made while
		// home opens stay in the log.
		Backend.start();
		Backend.reset();
		Screens.home();
	}

	/** The page the pager shows: the fragment made visible to the person. */
	private static Fragment shownPage(FragmentActivity screen) {
		// Returns the first fragment whose user-visible hint is set, which the pager sets on the
		// page it shows. If none is found it fails with an AssertionError at once, rather than
		// failing later on a null.
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (f.getUserVisibleHint()) {
				return f;
			}
		}
		throw new AssertionError("no page shown");
	}

	@Test
	public void typesListTheirAlbumsAndAnAlbumOpens() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ClassifiedCategorys.class);
		open.putExtra(ClassifiedCategorys.SELECTED_TYPE, "音乐");
		ClassifiedCategorys screen = (ClassifiedCategorys) StartApp.open(open);

		List<String> tabs = Screens.rows((GridView) screen.findViewById(R.id.typeGrid), R.id.radio_type);
		// Exactly four type tabs, checked with containsAll, so their order is not fixed.
		assertEquals(4, tabs.size());
		assertTrue(tabs.containsAll(Arrays.asList("新闻资讯", "音乐", "脱口秀", "汽车生活")));

		ListView albums = shownPage(screen).getView().findViewById(R.id.listView);
		assertEquals(Arrays.asList("经典老歌", "流行音乐榜"), Screens.rows(albums, R.id.nameView));

		// This list has no header offset: position 1 is its second album, 流行音乐榜.
		albums.performItemClick(null, 1, 1);
		Intent next = Screens.next();
		assertEquals(CategoryMain.class.getName(), next.getComponent().getClassName());
		assertEquals("流行音乐榜", ((Category) next.getSerializableExtra("category")).getName());
	}

	@Test
	public void addingAnAlbumPutsItInMyFm() throws Exception {
		Categorys screen = (Categorys) StartApp.open(new Intent(RuntimeEnvironment.getApplication(), Categorys.class));
		ListView albums = shownPage(screen).getView().findViewById(R.id.listView);
		List<String> before = Screens.rows(albums, R.id.nameView);
		String added = before.get(0);

		// The add button is clicked on a fresh view from the adapter for position 0, the first
		// album recorded in before.
		albums.getAdapter().getView(0, null, albums).findViewById(R.id.addBt).performClick();
		// Idles so the save and the list update finish before the list is read again.
		Screens.idle(12);

		assertFalse(Screens.rows(albums, R.id.nameView).contains(added));
		assertEquals(before.size() - 1, albums.getAdapter().getCount());
		boolean saved = false;
		// The My FM cache file is read as a list of CacheData. saved is ORed over the entries, so
		// any Category with the added name makes it true.
		for (CacheData d : (List<CacheData>) FileUtilsFactory.getFileUtilsInstance().readObjectFromFile(Constant.MYFM_CACHE_PATH)) {
			saved |= d instanceof Category && added.equals(d.getName());
		}
		assertTrue(saved);
	}

	@Test
	public void anAlbumShowsItsTracksAndATrackPlays() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CategoryMain.class);
		open.putExtra("category", Screens.album("新闻资讯", "早间新闻"));
		CategoryMain screen = (CategoryMain) StartApp.open(open);

		assertEquals("早间新闻", ((TextView) screen.findViewById(R.id.categoryName)).getText().toString());
		assertEquals("共3个节目", ((TextView) screen.findViewById(R.id.totalView)).getText().toString());
		ListView tracks = screen.findViewById(R.id.listView);
		List<String> names = Screens.rows(tracks, R.id.nameView);
		assertEquals(3, names.size());
		assertEquals("早间新闻 6月5日", names.get(0));
		// The first getList request asks for the album's id, 101, and page 1.
		Map<String, String> asked = Backend.received("/radio/getList").get(0);
		assertEquals("101", asked.get("id"));
		assertEquals("1", asked.get("page"));
		// A page shorter than 20 is the last: the list's foot offers no "load more".
		ViewGroup foot = (ViewGroup) tracks.getAdapter().getView(tracks.getAdapter().getCount() - 1, null, tracks);
		// The adapter's last item is the list's foot. Its first child is hidden because three
		// tracks make a page shorter than 20.
		assertEquals(View.GONE, foot.getChildAt(0).getVisibility());

		// The oldest track (the header row is position 0).
		tracks.performItemClick(null, 3, 3);
		Intent detail = Screens.next();
		assertEquals(NewCategoryDetail.class.getName(), detail.getComponent().getClassName());

		// Opening the detail page starts the service with the action play, and it fills the shared
		// play list from the album.
		Activity playing = StartApp.open(detail);
		assertEquals("早间新闻 6月3日", ((TextView) playing.findViewById(R.id.trackInfoName)).getText().toString());
		// Its latest comment shows under the cover.
		assertEquals("路况播报很有用", ((TextView) playing.findViewById(R.id.commentContentView)).getText().toString());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(service);
		assertEquals("play", service.getAction());
		List<PlayObject> playList = MyRadioApplication.getInstance().getPlayList();
		// The play list keeps the album's three tracks in the order they are listed.
		assertEquals(names, Arrays.asList(playList.get(0).getPlayObjectName(), playList.get(1).getPlayObjectName(),
				playList.get(2).getPlayObjectName()));
		// Position 3 minus the header row gives view position 2, the oldest track.
		assertEquals(2, MyRadioApplication.getInstance().getViewPosition());
	}

	@Test
	public void thePlayListShowsTheTracksAndPicksOne() throws Exception {
		Screens.playTrack(Screens.album("音乐", "经典老歌"), 0);

		// The playbar's list opens the play list with the category being played.
		Intent list = new Intent(RuntimeEnvironment.getApplication(), TrackList.class);
		// The category being played is the first entry of the app's play list, cast to Category as
		// the play bar would pass it.
		list.putExtra("category", (Category) MyRadioApplication.getInstance().getMyPlayList().get(0));
		TrackList screen = (TrackList) StartApp.open(list);
		ListView tracks = screen.findViewById(R.id.listView);
		List<String> names = Screens.rows(tracks, R.id.nameView);
		assertEquals(3, names.size());

		// Position 3, below the header, is index 2. The pick finishes the screen with
		// REFRESH_TRACK_LIST and sets view position 2.
		tracks.performItemClick(null, 3, 3);
		assertTrue(screen.isFinishing());
		assertEquals(TrackList.REFRESH_TRACK_LIST, shadowOf(screen).getResultCode());
		assertEquals(2, MyRadioApplication.getInstance().getViewPosition());
		assertEquals(names.get(2), MyRadioApplication.getInstance().getViewList().get(2).getPlayObjectName());
	}

	@Test
	public void pickingThePlayingTrackFromItsPageListKeepsItPlaying() throws Exception {
		List<DataSource> streams = Journey.streamsLastAnHour(null);
		Activity page = Screens.playTrack(Screens.album("脱口秀", "情感夜话"), 0);
		Journey.runService();
		Journey.settle();
		// One stream after the first play is the baseline for the check after the pick.
		assertEquals(1, streams.size());

		Activity list = Journey.tap(page.findViewById(R.id.listBt));
		assertTrue(list instanceof CategoryMain);
		// 说不出口的话, the newest, under the header row.
		((ListView) list.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		// The list's result is handed back to the track page, which is what acts on the pick.
		shadowOf(page).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), null);
		Journey.runService();
		Journey.settle();

		// Still one stream: picking the track already playing does not start it again, and it
		// stays PLAYING as track 3004.
		assertEquals(1, streams.size());
		assertEquals(PlayerStatus.PLAYING, MyRadioApplication.getInstance().getPlayerStatus());
		assertEquals(3004, MyRadioApplication.getInstance().getPlayingTrackId());
	}

	@Test
	public void pickingThePlayingTrackAfterPausingAndPlayingItKeepsItPlaying() throws Exception {
		Journey.streamsLastAnHour(null);
		Activity page = Screens.playTrack(Screens.album("脱口秀", "情感夜话"), 0);
		Journey.runService();
		Journey.settle();
		// Pauses, then plays, checking the status after each tap, so the pick below follows a full
		// pause and resume.
		for (PlayerStatus status : new PlayerStatus[] { PlayerStatus.PAUSING, PlayerStatus.PLAYING }) {
			page.findViewById(R.id.playControlBtn).performClick();
			Journey.runService();
			Journey.settle();
			assertEquals(status, MyRadioApplication.getInstance().getPlayerStatus());
		}

		Activity list = Journey.tap(page.findViewById(R.id.listBt));
		((ListView) list.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		shadowOf(page).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), null);
		Journey.runService();
		Journey.settle();

		assertEquals(PlayerStatus.PLAYING, MyRadioApplication.getInstance().getPlayerStatus());
	}
}
