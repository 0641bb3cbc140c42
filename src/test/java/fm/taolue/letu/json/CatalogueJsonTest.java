/*
 * Feeds hand-written JSON to the track, category and region factories and checks how fields are
 * mapped. It also checks the rule that any empty, malformed or incomplete input returns null
 * rather than a partial list. TRACK is one complete track record reused to build the lists.
 */
package fm.taolue.letu.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.RadioRegion;
import fm.taolue.letu.object.Track;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON rules the catalogue rests on: a list from good input, null on empty or broken input. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJsonTest {
	/**
	 * Every value is a string, numbers included; the factories turn them into numbers.
	 */
	private static final String TRACK = "{\"id\":\"11\",\"title\":\"Morning\",\"audio\":\"http://api.radio.example/a/11.mp3\","
			+ "\"thumb\":\"t.jpg\",\"description\":\"d\",\"sum\":\"4\",\"issuedate\":\"2016-04-22\",\"playtime\":\"93.6\","
			+ "\"proid\":\"3\",\"proname\":\"Drive time\",\"hoster\":\"Li\",\"url\":\"http://m.radio.example/t/11\"}";

	@Test
	public void tracks() {
		List<Track> list = TrackFactory.getTrackList("{\"list\":[" + TRACK + "]}");
		assertEquals(1, list.size());
		Track t = list.get(0);
		assertEquals(11, t.getId());
		assertEquals("Morning", t.getName());
		// A playtime of "93.6" gives a duration of 93: the fraction is dropped.
		assertEquals(93, t.getDuration());
		// proid gives the category id and sum the praise count.
		assertEquals(3, t.getCategoryId());
		assertEquals(4, t.getPraiseCount());

		assertTrue(TrackFactory.getTrackList("{\"list\":[]}").isEmpty());
		assertNull(TrackFactory.getTrackList(""));
		// One incomplete record makes the whole result null, not a list of the good ones.
		assertNull(TrackFactory.getTrackList("{\"list\":[" + TRACK + ",{\"id\":\"12\"}]}"));
		assertNull(TrackFactory.getTrackList("not json"));
	}

	@Test
	public void categoriesByType() {
		String cat = "{\"api\":\"http://api.radio.example/x\",\"thumb\":\"t\",\"description\":\"d\",\"id\":\"3\",\"preadd\":\"1\",";
		// The first entry has only a title, Jazz; the second has both a name and a title, and the
		// name wins.
		Map<String, List<Category>> map = CategoryFactory.getCategoryList("{\"list\":[{\"name\":\"Music\",\"programa\":["
				+ cat + "\"title\":\"Jazz\",\"radiosum\":12}," + cat + "\"name\":\"Rock\",\"title\":\"ignored\"}]}]}");
		List<Category> music = map.get("Music");
		assertEquals(2, music.size());
		assertEquals("Jazz", music.get(0).getName());
		assertEquals(12, music.get(0).getTrackNum());
		// A preadd of "1" marks the category as preset.
		assertTrue(music.get(0).isPreset());
		assertEquals("Rock", music.get(1).getName());

		assertNull(CategoryFactory.getCategoryList(null));
		// A type with no programa list makes the whole result null.
		assertNull(CategoryFactory.getCategoryList("{\"list\":[{\"name\":\"Music\"}]}"));
	}

	@Test
	public void regions() {
		List<RadioRegion> list = RadioRegionFactory.getRegionList("{\"regionlist\":[{\"name\":\"Beijing\"},{\"name\":\"Shanghai\"}]}");
		assertEquals(2, list.size());
		assertEquals("Shanghai", list.get(1).getName());
		// A region without a name makes the whole list null.
		assertNull(RadioRegionFactory.getRegionList("{\"regionlist\":[{\"id\":1}]}"));
		assertNull(RadioRegionFactory.getRegionList(""));
	}
}
