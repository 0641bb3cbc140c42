/*
 * Checks praising and collecting a track. A praise is sent to the backend first and kept in the
 * praise store only when the send works. A collect is kept on the device, then listed, opened and
 * removed through the Collection screen, or made from the player service's action. setUp restarts
 * and empties the backend log and goes to the home screen, without Steps.fresh, so stored files
 * are not wiped here.
 */
package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import fm.taolue.letu.Journey;
import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.dao.factory.CollectionDAOFactory;
import fm.taolue.letu.dao.factory.PraiseDAOFactory;
import fm.taolue.letu.service.PlayerService;
import fm.taolue.letu.widget.StatusButton;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Favourites of a track: the praise sent to the server (favorite/add) and the collection kept on
 * the device, listed, opened and removed in the collection screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
	/**
	 * The application context, which every DAO lookup below is given.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Backend.reset();
		Screens.home();
	}

	@Test
	public void praisingATrackTellsTheServerAndRemembersIt() throws Exception {
		Activity track = Screens.playTrack(Screens.album("新闻资讯", "早间新闻"), 0);
		StatusButton praise = track.findViewById(R.id.praiseBt);

		// The praise is sent in the background, so the test idles before reading the backend log.
		praise.performClick();
		Screens.idle(10);

		Map<String, String> sent = Backend.received("/favorite/add").get(0);
		assertEquals("1003", sent.get("id"));
		assertEquals("radio", sent.get("source"));
		// The praise store lists the same id 1003 that went to the server.
		assertEquals(Arrays.asList(1003), PraiseDAOFactory.getPraiseDAOInstance(context).list(101, 0));
	}

	@Test
	public void aPraiseTheServerCannotTakeIsNotKept() throws Exception {
		Activity track = Screens.playTrack(Screens.album("新闻资讯", "早间新闻"), 0);
		// With the backend stopped the praise cannot reach the server; finally starts it again for
		// later tests.
		Backend.stop();
		try {
			track.findViewById(R.id.praiseBt).performClick();
			Screens.idle(20);
		} finally {
			Backend.start();
		}
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		// Nothing is kept, since the server never took the praise.
		assertEquals(Collections.emptyList(), PraiseDAOFactory.getPraiseDAOInstance(context).list(101, 0));
	}

	@Test
	public void theCollectButtonLetGoOfFarAwayStaysAsItWas() throws Exception {
		Activity track = Screens.playTrack(Screens.album("音乐", "经典老歌"), 1);
		StatusButton collect = track.findViewById(R.id.collectBt);
		Rect onScreen = new Rect();
		collect.getGlobalVisibleRect(onScreen);
		// Pressed, then the finger slides far off the button, to where the button lies on the screen
		// counted from its own corner, and lets go there.
		float x = onScreen.left + 1, y = onScreen.top + 1;
		// The down is at (1,1) inside the button; move and up use the button's screen position,
		// e.g. left 40 and top 600 become (41,601) in the button's own coordinates, far past its
		// edge, so the lift is not a click.
		collect.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		collect.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, x, y, 0));
		collect.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		Screens.idle(2);
		assertFalse(CollectionDAOFactory.getCollectionDAOInstance(context).isCollected(201, 2002, 0));
		// The button still shows its unselected image.
		assertEquals(R.drawable.status_bt_unselected, shadowOf(collect.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aCollectedTrackIsListedOpensAndIsRemoved() throws Exception {
		Activity track = Screens.playTrack(Screens.album("音乐", "经典老歌"), 1);
		track.findViewById(R.id.collectBt).performClick();
		// The collect is kept at once, with no wait, so it does not go through the server.
		assertTrue(CollectionDAOFactory.getCollectionDAOInstance(context).isCollected(201, 2002, 0));

		Collection screen = (Collection) StartApp.open(new Intent(context, Collection.class));
		ListView list = screen.findViewById(R.id.listView);
		// The one collected track is the only row.
		assertEquals(Arrays.asList("甜蜜蜜"), Screens.rows(list, R.id.nameView));

		// Row 0 opens the track's detail screen, which names the collection as its category.
		list.performItemClick(null, 0, 0);
		Intent detail = Screens.next();
		assertEquals(NewCategoryDetail.class.getName(), detail.getComponent().getClassName());
		Activity fromCollection = StartApp.open(detail);
		assertEquals("我的收藏", ((TextView) fromCollection.findViewById(R.id.categoryView)).getText().toString());
		assertEquals("甜蜜蜜", ((TextView) fromCollection.findViewById(R.id.trackInfoName)).getText().toString());

		// The row's swipe menu has one item, delete.
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		// Idles so the removal reaches the store and the list.
		Screens.idle(12);
		assertFalse(CollectionDAOFactory.getCollectionDAOInstance(context).isCollected(201, 2002, 0));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aTrackIsCollectedFromTheNotificationWhileAStationIsOpen() throws Exception {
		Journey.streamsLastAnHour(null);
		RadioDetail station = Journey.openStation(Journey.chooseRegion(Journey.openRadio(Journey.openFm()), "北京"), "北京新闻广播");
		Screens.playTrack(Screens.album("音乐", "经典老歌"), 1);
		// Lets the player service run so it holds the track now playing.
		Journey.runService();

		// The collect action sent to the service collects the track it plays.
		context.startService(new Intent(context, PlayerService.class).setAction(PlayerService.ACTION_COLLECT));
		Journey.runService();

		assertTrue(CollectionDAOFactory.getCollectionDAOInstance(context).isCollected(201, 2002, 0));
		// The station screen opened before stays open.
		assertFalse(station.isFinishing());
	}
}
