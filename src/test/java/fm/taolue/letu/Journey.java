/*
 * Drives the app in Robolectric the way a person would, for the job tests. Each step taps a view
 * or an item, then polls StartApp.idle until the app starts an activity, which StartApp.open
 * builds and lets load. home() seeds the preferences Start reads so that it goes straight to home.
 * The player service gets its commands by hand: runService passes the queued service starts on to
 * one ServiceController kept in static fields, and streamsLastAnHour fakes what every media player
 * is given. texts and collect read back what a view shows, and the region and station pickers use
 * them to find the row to tap.
 */
package fm.taolue.letu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import fm.taolue.letu.activity.FmHome;
import fm.taolue.letu.activity.Home;
import fm.taolue.letu.activity.RadioDetail;
import fm.taolue.letu.activity.RadioHome;
import fm.taolue.letu.drivingmode.ModelEnum;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.service.PlayerService;
import fm.taolue.letu.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A person's way through the app in Robolectric, for the job tests: to home, tapping through to the
 * screen a tap opens, and what a screen shows. Also plays the host's part for the player service,
 * which Robolectric does not run by itself.
 */
public final class Journey {
	/**
	 * The Application the kept service was built for; each test brings a new Application, which is
	 * how runService tells that the kept service belongs to an earlier test.
	 */
	private static Application serviceApp;
	/**
	 * The one player service that gets the commands, shared by every call of runService until it
	 * stops itself or the Application changes.
	 */
	private static ServiceController<PlayerService> service;

	private Journey() {
	}

	/** Home as a later run opens it: the guide seen before and the normal mode chosen. */
	public static Home home() throws Exception {
		PreferenceUtils prefs = PreferenceUtilsFactory.getPreferenceUtilsInstance(RuntimeEnvironment.getApplication());
		// Marks the guide as seen and picks the normal mode, so Start opens home instead of the
		// guide and mode screens.
		prefs.saveStr("guide_activity", "false");
		prefs.saveInt("app_model", ModelEnum.NORMAL_MODEL.ordinal());
		return (Home) StartApp.open(StartApp.runStart());
	}

	/** Home, then its FM tab: the FM screen (轻松听). */
	public static FmHome openFm() throws Exception {
		return (FmHome) tap(home().findViewById(R.id.navigateBar).findViewById(R.id.fmLayout));
	}

	/** The FM screen's 电台: the radio screen. */
	public static RadioHome openRadio(FmHome fm) throws Exception {
		return (RadioHome) tap(fm.findViewById(R.id.radioLayout));
	}

	/** On the radio screen, taps the region in the region bar and gives the list of its page. */
	public static ListView chooseRegion(RadioHome radio, String region) throws Exception {
		GridView regions = radio.findViewById(R.id.radioRegionGrid);
		int position = texts(regions).indexOf(region);
		// Item clicks go by position, so the region's index among the shown texts is used as both
		// its position and its id.
		regions.performItemClick(regions.getChildAt(position), position, position);
		// The region's page is added and filled only after the looper runs, so about a second of
		// app time is given first.
		settle();
		for (Fragment page : radio.getSupportFragmentManager().getFragments()) {
			// More than one page can share the region, so only the one whose action asks for a
			// list is taken.
			if (region.equals(page.getArguments().getString("type")) && page.getArguments().getString("action").contains("getList")) {
				return page.getView().findViewById(R.id.radioListView);
			}
		}
		throw new AssertionError("no page for " + region);
	}

	/** Taps the station's row in a station list (the list has a header row first) and opens its screen. */
	public static RadioDetail openStation(ListView list, String station) throws Exception {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (texts(row).contains(station)) {
				// Child indexes count only the rows now laid out, so the adapter position adds the
				// first visible position; unscrolled, with the header at 0, the third child is
				// position 2.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return (RadioDetail) next();
			}
		}
		throw new AssertionError(station + " is not listed: " + texts(list));
	}

	/** Taps the view and opens the screen it starts, waiting for the replies it needs; null if none. */
	public static Activity tap(View view) throws Exception {
		view.performClick();
		return next();
	}

	/** Opens the screen the app starts next, waiting up to 3 s for it; null if it starts none. */
	public static Activity next() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// 60 rounds of 50 ms give the app about 3 s to start a screen.
		for (int i = 0; i < 60; i++) {
			StartApp.idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				// Only the first started screen is opened; any later ones stay queued for the next
				// call.
				return StartApp.open(intent);
			}
		}
		return null;
	}

	/** Lets the app run about a second of its time and the network its replies. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			StartApp.idle();
		}
	}

	/**
	 * Hands the commands the app sent to the player service on to it, as the system does: one service
	 * that lives until it stops itself.
	 */
	public static void runService() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// Drains the queue of service starts in order, so the service gets commands in the order
		// the app sent them.
		for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
			// Starts of other services, and intents with no component, are taken off the queue and
			// not run.
			if (intent.getComponent() == null || !PlayerService.class.getName().equals(intent.getComponent().getClassName())) {
				continue;
			}
			// A new service is built on the first command, after the Application changes, or once
			// the service has stopped itself, as the system would start it again.
			if (service == null || serviceApp != app || shadowOf(service.get()).isStoppedBySelf()) {
				// Only a service of this Application is destroyed; one from an earlier test is
				// just replaced.
				if (service != null && serviceApp == app) {
					service.destroy();
				}
				service = Robolectric.buildService(PlayerService.class, intent).create();
				serviceApp = app;
			}
			// Each command goes in with start id 1, then one idle round lets it run what it
			// posted.
			service.withIntent(intent).startCommand(0, 1);
			StartApp.idle();
		}
	}

	/**
	 * From now on every stream the players are given lasts an hour; the one named fails 100 ms in.
	 * Gives the list of what the app gave the players to play, in order, filled as it goes.
	 */
	public static List<DataSource> streamsLastAnHour(String failing) {
		List<DataSource> streams = new ArrayList<>();
		// The provider applies to every player and is called once per data source, so the returned
		// list grows as players are prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			streams.add(source);
			// 3_600_000 ms is one hour, with no preparation delay.
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3_600_000, 0);
			if (failing != null && source.equals(DataSource.toDataSource(failing))) {
				// Error what 1 and extra -1004 are MediaPlayer's MEDIA_ERROR_UNKNOWN and
				// MEDIA_ERROR_IO, raised 100 ms in; a null name leaves every stream playing.
				info.scheduleErrorAtOffset(100, 1, -1004);
			}
			return info;
		});
		return streams;
	}

	/** Every text shown under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> list = new ArrayList<>();
		collect(view, list);
		return list;
	}

	private static void collect(View view, List<String> list) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Each view is taken before its children, depth first, which gives layout order.
		if (view instanceof TextView) {
			list.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), list);
			}
		}
	}
}
