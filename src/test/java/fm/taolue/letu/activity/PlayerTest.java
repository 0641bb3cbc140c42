/*
 * Tests playback from the screens a person uses. Journey helpers walk from FM home to radio, a
 * region and a station, or to an album. Each tap is followed by running the player service and
 * letting the looper settle. The tests then check three things: the PlayerStatus kept on
 * MyRadioApplication, the drawable id on the play controls, and the list of data sources returned
 * by Journey.streamsLastAnHour. The request log is reset before each test, so counts such as one
 * radiostat/add belong to that test alone.
 */
package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import fm.taolue.letu.Journey;
import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.media.PlayerStatus;
import fm.taolue.letu.object.Category;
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

/** Playing a station or a track: PlayerService and the player engine, and the play bar that follows them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * The station's live address. The first test expects it to be the only source played. The
	 * failing test passes it to streamsLastAnHour and then expects IDLE.
	 */
	private static final String LIVE_5 = "http://static.radio.example/live/5.m3u8";

	@Before
	public void forgetWhatTheAppSent() {
		Backend.reset();
	}

	/**
	 * Clicks, runs the service so the intent the click sent is handled, then settles so the views
	 * show the new status; the checks after each tap depend on all three steps.
	 */
	private static void tap(Activity screen, int id) throws InterruptedException {
		screen.findViewById(id).performClick();
		Journey.runService();
		Journey.settle();
	}

	/**
	 * Reads the resource id the ImageView's drawable was created from, so icons can be compared
	 * with R.drawable constants.
	 */
	private static int icon(Activity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static PlayerStatus status() {
		return MyRadioApplication.getInstance().getPlayerStatus();
	}

	@Test
	public void playingAStationStreamsItsLiveAddressAndATapPausesIt() throws Exception {
		RadioHome radio = Journey.openRadio(Journey.openFm());
		List<DataSource> streams = Journey.streamsLastAnHour(null);
		RadioDetail detail = Journey.openStation(Journey.chooseRegion(radio, "北京"), "北京新闻广播");

		tap(detail, R.id.playControlBtn);
		// Exactly one source, the live address, shows that one tap started one stream.
		assertEquals(Arrays.asList(DataSource.toDataSource(LIVE_5)), streams);
		assertEquals(PlayerStatus.PLAYING, status());
		assertEquals(R.drawable.button_pause1, icon(detail, R.id.playControlBtn));

		// A second tap on the same control moves PLAYING to PAUSING and turns the icon back to
		// play.
		tap(detail, R.id.playControlBtn);
		assertEquals(PlayerStatus.PAUSING, status());
		assertEquals(R.drawable.button_play1, icon(detail, R.id.playControlBtn));
	}

	@Test
	public void aStationWhoseStreamFailsStopsAndShowsPlayAgain() throws Exception {
		RadioHome radio = Journey.openRadio(Journey.openFm());
		Journey.streamsLastAnHour(LIVE_5);
		RadioDetail detail = Journey.openStation(Journey.chooseRegion(radio, "北京"), "北京新闻广播");

		tap(detail, R.id.playControlBtn);
		// The failed stream leaves the player IDLE rather than PAUSING, and the button offers play
		// again.
		assertEquals(PlayerStatus.IDLE, status());
		assertEquals(R.drawable.button_play1, icon(detail, R.id.playControlBtn));
	}

	@Test
	public void aCarAudioTileOnHomeOpensItsAlbumAndPlaysTheTrack() throws Exception {
		Home home = Journey.home();
		List<DataSource> streams = Journey.streamsLastAnHour(null);
		GridView tiles = home.findViewById(R.id.recommendGridview);
		// The fourth tile of the recommend grid, at child index 3, is the car-audio track that the
		// rest of the test opens.
		assertTrue(Journey.texts(tiles.getChildAt(3)).contains("新闻丨早间新闻 6月3日"));

		Activity album = Journey.tap(tiles.getChildAt(3).findViewById(R.id.coverView));
		assertTrue(album instanceof NewCategoryDetail);
		assertEquals("早间新闻", ((Category) album.getIntent().getSerializableExtra("category")).getName());
		// The album screen starts playback only after the service runs and the looper settles;
		// without these calls the streams list stays empty.
		Journey.runService();
		Journey.settle();

		assertEquals(Arrays.asList(DataSource.toDataSource("http://static.radio.example/audio/1001.mp3")), streams);
		assertEquals(PlayerStatus.PLAYING, status());
		List<Map<String, String>> counted = Backend.received("/radiostat/add");
		// One count is sent per play, and its radioid 1001 matches the track behind 1001.mp3.
		assertEquals(1, counted.size());
		assertEquals("1001", counted.get(0).get("radioid"));
	}

	@Test
	public void thePlaybarShowsTheStationOnAirAndItsButtonPausesAndResumes() throws Exception {
		FmHome fm = Journey.openFm();
		RadioHome radio = Journey.openRadio(fm);
		Journey.streamsLastAnHour(null);
		RadioDetail detail = Journey.openStation(Journey.chooseRegion(radio, "北京"), "北京新闻广播");
		tap(detail, R.id.playControlBtn);

		// Opening radio a second time shows the play bar for the station started on the detail
		// screen.
		RadioHome again = Journey.openRadio(fm);
		View bar = again.findViewById(R.id.playBar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		List<String> shown = Journey.texts(bar);
		assertTrue(shown.toString(), shown.contains("北京新闻广播") && shown.contains(" 直播中 "));
		assertEquals(R.drawable.playbar_pause_bt_selector, icon(again, R.id.playbarPlay));

		tap(again, R.id.playbarPlay);
		assertEquals(PlayerStatus.PAUSING, status());
		assertEquals(R.drawable.playbar_bt_selector, icon(again, R.id.playbarPlay));
		// While paused, the radioLive label is hidden.
		assertEquals(View.GONE, again.findViewById(R.id.radioLive).getVisibility());

		tap(again, R.id.playbarPlay);
		assertEquals(PlayerStatus.PLAYING, status());
		assertEquals(R.drawable.playbar_pause_bt_selector, icon(again, R.id.playbarPlay));
	}

	@Test
	public void aTrackPickedFromThePlaybarListPlays() throws Exception {
		FmHome fm = Journey.openFm();
		List<DataSource> streams = Journey.streamsLastAnHour(null);
		Screens.playTrack(Screens.album("新闻资讯", "早间新闻"), 0);
		Journey.runService();
		Journey.settle();

		RadioHome radio = Journey.openRadio(fm);
		Activity list = Journey.tap(radio.findViewById(R.id.playbarList));
		// The list's header row is position 0: position 2 is the second track.
		((ListView) list.findViewById(R.id.listView)).performItemClick(null, 2, 2);
		// The picked row's result is handed to the radio screen as an activity result; the play
		// starts only once radio receives it.
		shadowOf(radio).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), null);
		Journey.runService();
		Journey.settle();

		// Only the last source is checked, because the first track already streamed earlier in the
		// test.
		assertEquals(DataSource.toDataSource("http://static.radio.example/audio/1002.mp3"), streams.get(streams.size() - 1));
		// Position 2 minus the header row is index 1, the second track, id 1002.
		assertEquals(1002, MyRadioApplication.getInstance().getPlayingTrackId());
	}

	@Test
	public void tappingThePlayingNotificationOpensTheAlbum() throws Exception {
		Screens.home();
		Journey.streamsLastAnHour(null);
		Screens.playTrack(Screens.album("汽车生活", "汽车评测"), 0);
		Journey.runService();
		Journey.settle();

		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's content intent is read back from its PendingIntent and started as the
		// system would; it lands on Main first, and Journey.next gives the album screen Main
		// starts.
		Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertTrue(StartApp.open(tap) instanceof Main);
		Activity album = Journey.next();
		assertTrue(album instanceof NewCategoryDetail);
		assertEquals("汽车评测", ((Category) album.getIntent().getSerializableExtra("category")).getName());
	}
}
