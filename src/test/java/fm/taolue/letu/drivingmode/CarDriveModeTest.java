/*
 * Exercises the driving mode's home screen and its music screen. The tile test taps each tile in
 * turn and reads the started intent through opened. The music tests tap a playlist card, or play
 * an album from elsewhere, then run the player service with Journey.runService and wait for the
 * screen to show the playing track. A clipboard test checks that a group code copied before the
 * screen opens makes it ask the server for that group. endNavigation closes the navigation helper
 * after every test.
 */
package fm.taolue.letu.drivingmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import fm.taolue.letu.Journey;
import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.Steps;
import fm.taolue.letu.activity.AccidentRemoval;
import fm.taolue.letu.activity.Home;
import fm.taolue.letu.activity.SocialMap;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.my.SignInActivity;
import fm.taolue.letu.media.PlayerStatus;
import fm.taolue.letu.object.PlayObject;
import fm.taolue.letu.service.PlayerService;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.PublicFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The driving mode: its tiles, and the music it plays on the road. */
@RunWith(RobolectricTestRunner.class)
public class CarDriveModeTest {
	/**
	 * The Robolectric application, used as the context for intents, preferences and the clipboard.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Steps.fresh();
	}

	@After
	public void endNavigation() {
		// Runs after every test, so whatever NaviUtil.getInstance() holds is closed before the
		// next test.
		NaviUtil.getInstance().onDestory();
	}

	@Test
	public void tilesOpenTheDrivingScreens() throws Exception {
		Activity mode = StartApp.open(new Intent(app, CarDriveMode.class));
		// The next start opens the driving mode again.
		assertEquals(ModelEnum.CAR_DRIVE_MODEL.ordinal(), PreferenceUtilsFactory.getPreferenceUtilsInstance(app).getInt("app_model"));

		assertEquals(NaviHistory.class.getName(), opened(mode, R.id.naviLayout));
		assertEquals(DrivingMusic.class.getName(), opened(mode, R.id.musicLayout));
		assertEquals(AccidentRemoval.class.getName(), opened(mode, R.id.accidentLayout));
		assertEquals(SocialMap.class.getName(), opened(mode, R.id.arroundLayout));
		assertEquals(EasyShakeActivity.class.getName(), opened(mode, R.id.shakeLayout));
		// Group talk needs a signed-in person.
		assertEquals(SignInActivity.class.getName(), opened(mode, R.id.talkLayout));

		// Switching to the normal mode starts Home and finishes this screen, which the next line
		// checks.
		assertEquals(Home.class.getName(), opened(mode, R.id.normalModelBt));
		assertTrue(mode.isFinishing());
	}

	@Test
	public void aPlaylistCardPlaysItsTracks() throws Exception {
		Activity music = StartApp.open(new Intent(app, DrivingMusic.class));
		TextView first = music.findViewById(R.id.curRecomName);
		// The card names are empty until the playlists load, so a non-empty first card is the
		// signal to go on.
		Steps.until("the playlists", () -> first.getText().length() > 0);
		assertEquals(Arrays.asList("提神醒脑", "经典怀旧", "流行热歌", "深夜陪伴", "路上听车"), Arrays.asList(text(music, R.id.curRecomName),
				text(music, R.id.routineName1), text(music, R.id.routineName2), text(music, R.id.routineName3), text(music, R.id.routineName4)));
		// The first card is the current recommendation, labelled with its time slot, and the four
		// routine cards follow it.
		assertEquals("早高峰", text(music, R.id.curRecomTime));

		music.findViewById(R.id.routineLayout1).performClick();
		assertTrue(music.findViewById(R.id.routineLayout1).isSelected());
		Steps.until("the playlist's tracks", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		// The first routine card asks for the audio list with id 2.
		assertEquals("2", Backend.received("/radio/getAudioList").get(0).get("id"));
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
		// The tracks are handed to PlayerService with the play action. The assertions check which
		// tracks are in the playlist, not their order.
		assertEquals("play", play.getAction());
		List<String> tracks = new ArrayList<>();
		for (PlayObject track : MyRadioApplication.getInstance().getPlayList()) {
			tracks.add(track.getPlayObjectName());
		}
		assertEquals(3, tracks.size());
		assertTrue(tracks.toString(), tracks.containsAll(Arrays.asList("月亮代表我的心", "甜蜜蜜", "童年")));

		// The player plays the first track and the screen shows it.
		Journey.streamsLastAnHour(null);
		Journey.runService();
		Steps.until("the track playing", () -> text(music, R.id.trackInfoName).equals(tracks.get(0)));
		assertEquals(PlayerStatus.PLAYING, MyRadioApplication.getInstance().getPlayerStatus());
		assertTrue(MyRadioApplication.getInstance().isDrivingPlaying());
	}

	@Test
	public void aGroupCodeCopiedWithoutItsHintAsksForTheGroup() throws Exception {
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard text is the hint prefix followed by the encoded form of 42-.
		clipboard.setPrimaryClip(ClipData.newPlainText("", "#乐途会群口令#" + PublicFunction.encodeGroupCode("42-")));

		StartApp.open(new Intent(app, CarDriveMode.class));

		Steps.until("the group asked for", () -> !Backend.received("/groupChatv2/getGroupOne").isEmpty());
		// The group is asked for with id 42, without the trailing dash of the value that was
		// encoded.
		assertEquals("42", Backend.received("/groupChatv2/getGroupOne").get(0).get("id"));
	}

	@Test
	public void theMusicScreenShowsTheNextTrackOfAnAlbumPlayedElsewhere() throws Exception {
		Journey.streamsLastAnHour(null);
		Screens.home();
		Screens.playTrack(Screens.album("音乐", "经典老歌"), 0);
		Journey.runService();
		Activity music = StartApp.open(new Intent(app, DrivingMusic.class));
		Steps.until("the playlists", () -> text(music, R.id.curRecomName).length() > 0);
		// The track id before skipping, used to prove that ACTION_NEXT moved on to another track.
		int first = MyRadioApplication.getInstance().getPlayingTrackId();

		// The action is sent straight to the service rather than through the music screen, so the
		// screen must pick up the change on its own.
		app.startService(new Intent(app, PlayerService.class).setAction(PlayerService.ACTION_NEXT));
		Journey.runService();
		Journey.settle();

		PlayObject playing = MyRadioApplication.getInstance().getPlayingTrack();
		assertTrue(playing.getId() != first);
		// The screen's track name follows the new track.
		assertEquals(playing.getPlayObjectName(), text(music, R.id.trackInfoName));
	}

	/** Taps the tile and says which screen it opened. */
	private static String opened(Activity mode, int tile) {
		mode.findViewById(tile).performClick();
		Intent next = Screens.next();
		// Fails here, rather than on a null component, if the tap started nothing.
		assertNotNull(next);
		return next.getComponent().getClassName();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
