/*
 * Writes tracks to the local collection through the DAO factory and reads them back per user and
 * per category, then deletes one. A second test checks that an old version 1 database is upgraded
 * when the ad DAO first opens it. Both tests use the Robolectric application as context, so the
 * database lives under that context's database path.
 */
package fm.taolue.letu.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import fm.taolue.letu.dao.factory.AdDAOFactory;
import fm.taolue.letu.dao.factory.CollectionDAOFactory;
import fm.taolue.letu.object.Track;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local collection of tracks, kept in the app's database through DBHelper. */
@RunWith(RobolectricTestRunner.class)
public class CollectionDAOTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Fills every field, with urls derived from the id, so a track read back can be checked field
	 * by field. For example, id 11 gives an audio url ending in /a/11.mp3.
	 */
	private static Track track(int id, int categoryId, String name) {
		Track t = new Track();
		t.setId(id);
		t.setCategoryId(categoryId);
		t.setCategoryName("Drive time");
		t.setName(name);
		t.setAudioUrl("http://api.radio.example/a/" + id + ".mp3");
		t.setCoverUrl("http://api.radio.example/c/" + id + ".jpg");
		t.setShowTime("2016-04-22");
		t.setDuration(93);
		t.setSiteUrl("http://m.radio.example/t/" + id);
		return t;
	}

	@Test
	public void addListFindDelete() {
		CollectionDAOFactory.getCollectionDAOInstance(context).add(track(11, 3, "Rock 'n' roll"), 7);
		// Adding the same track for the same user twice keeps one row, so user 7 ends up with two
		// tracks, not three.
		CollectionDAOFactory.getCollectionDAOInstance(context).add(track(11, 3, "Rock 'n' roll"), 7);
		CollectionDAOFactory.getCollectionDAOInstance(context).add(track(12, 4, "News"), 7);
		CollectionDAOFactory.getCollectionDAOInstance(context).add(track(13, 3, "Other user's"), 8);

		List<Track> list = CollectionDAOFactory.getCollectionDAOInstance(context).list(7);
		assertEquals(2, list.size());
		// The list is newest first: track 12 was added last for user 7, so it comes before track
		// 11.
		Track latest = list.get(0);
		assertEquals(12, latest.getId());
		Track first = list.get(1);
		assertEquals("Rock 'n' roll", first.getName());
		assertEquals(3, first.getCategoryId());
		assertEquals("http://api.radio.example/a/11.mp3", first.getAudioUrl());
		assertEquals(93, first.getDuration());

		// list(category, user) returns track ids. Track 13 is also in category 3 but belongs to
		// user 8, so only 11 is returned, while category -1 matches all of user 7's tracks.
		assertEquals(Arrays.asList(11), CollectionDAOFactory.getCollectionDAOInstance(context).list(3, 7));
		assertEquals(2, CollectionDAOFactory.getCollectionDAOInstance(context).list(-1, 7).size());
		assertTrue(CollectionDAOFactory.getCollectionDAOInstance(context).isCollected(3, 11, 7));
		assertFalse(CollectionDAOFactory.getCollectionDAOInstance(context).isCollected(3, 13, 7));

		CollectionDAOFactory.getCollectionDAOInstance(context).delete(3, 11, 7);
		assertFalse(CollectionDAOFactory.getCollectionDAOInstance(context).isCollected(3, 11, 7));
		assertEquals(1, CollectionDAOFactory.getCollectionDAOInstance(context).list(7).size());
		// Deleting for user 7 leaves user 8's track in place.
		assertEquals(1, CollectionDAOFactory.getCollectionDAOInstance(context).list(8).size());
	}

	@Test
	public void upgradeFromFirstVersionAddsTheAdTable() {
		// The directory must exist before openOrCreateDatabase can create the file in it.
		context.getDatabasePath("taolue.db").getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("taolue.db"), null);
		old.execSQL("create table collection(_id INTEGER PRIMARY KEY AUTOINCREMENT, trackID INTEGER)");
		// A version 1 database holding only a collection table is the starting point for the
		// upgrade.
		old.setVersion(1);
		old.close();

		AdDAOFactory.getAdDAOInstance(context).saveDisplayCount(5, "2016-04-22");
		AdDAOFactory.getAdDAOInstance(context).saveDisplayCount(5, "2016-04-22");
		// Saving a display count twice for the same id and date adds up to 2, which relies on the
		// ad table that the upgrade created.
		assertEquals(2, AdDAOFactory.getAdDAOInstance(context).getList().get(0).getDisplayCount());
	}
}
