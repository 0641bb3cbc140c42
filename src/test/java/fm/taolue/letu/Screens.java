/*
 * Shared starting points for the podcast, collection and comment tests, built on Journey and
 * StartApp. home() wipes the app's storage folder, runs Journey.home, then drains the activities
 * and services home started by itself, so that later checks of next() see only what the test
 * causes. album reads the catalogue that home cached to a file, and playTrack opens that album's
 * page and follows the tap to the track's page.
 */
package fm.taolue.letu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import fm.taolue.letu.activity.CategoryMain;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.CategorysAllData;
import fm.taolue.letu.util.Constant;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Helpers the podcast, collection and comment tests share: home with nothing pending, an album, a track's page, rows. */
public final class Screens {

	private Screens() {
	}

	/**
	 * Starts the app as a returning user in the normal mode and opens home, which caches the
	 * catalogue and makes the "my FM" list, as a person's earlier runs would have. The app's folder
	 * on the external storage (Constant.ROOT_PATH, fixed when the class first loads, so shared by
	 * every test of the run) is emptied first, so no album page cached by another test is shown.
	 */
	public static Activity home() throws Exception {
		// Runs before Journey.home, so home builds its caches from the backend and not from files
		// another test left.
		FileUtilsFactory.getFileUtilsInstance().deleteFiles(Constant.ROOT_PATH);
		Activity home = Journey.home();
		// What home started on its own is not what a test looks for.
		while (next() != null) {
		}
		// Clearing the queued service starts keeps them out of a later Journey.runService.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		return home;
	}

	/** An album of the cached catalogue, by type and name. */
	public static Category album(String type, String name) {
		CategorysAllData all = (CategorysAllData) FileUtilsFactory.getFileUtilsInstance()
				.readObjectFromFile(CategorysAllData.CACHE_PATH);
		for (Category c : all.getList().get(type)) {
			if (c.getName().equals(name)) {
				return c;
			}
		}
		throw new AssertionError("no album " + name);
	}

	/** Opens the album's page, taps its track at index (0 the newest) and opens the track's page it starts. */
	public static Activity playTrack(Category album, int index) throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CategoryMain.class);
		open.putExtra("category", album);
		// Opening the album with its category extra skips home's navigation.
		Activity albumScreen = StartApp.open(open);
		// The list's header row is position 0.
		((ListView) albumScreen.findViewById(R.id.listView)).performItemClick(null, index + 1, index + 1);
		// StartApp.open gives the started track page about a second to load.
		return StartApp.open(next());
	}

	/** The text of the view textId in each row the list's adapter makes, as a person reads them. */
	public static List<String> rows(AdapterView<?> list, int textId) {
		Adapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build every row anew, so rows scrolled out of
			// view are read as well.
			View row = adapter.getView(i, null, list);
			TextView text = row.findViewById(textId);
			// Rows without the textId view add nothing, so the result can be shorter than the
			// adapter's count.
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}


	/** The next screen the app started, or null. */
	public static Intent next() {
		// Takes the intent off the queue, so a second call gives the screen started after it.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Lets the app run n rounds of StartApp.idle(). */
	public static void idle(int n) throws InterruptedException {
		// Each round is 50 ms of looper time after a 20 ms sleep, so n = 20 is about a second of
		// app time.
		for (int i = 0; i < n; i++) {
			StartApp.idle();
		}
	}
}
