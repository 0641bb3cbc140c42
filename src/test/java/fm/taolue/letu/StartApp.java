package fm.taolue.letu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import fm.taolue.letu.activity.GuideActivity;
import fm.taolue.letu.activity.ModelSelect;
import fm.taolue.letu.activity.Start;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;

/**
 * The app's start, in Robolectric: opens the launcher screen as a person would, with the backend
 * stand-in up, lets it load its data and go on to the screen it opens, says which screen is up and
 * saves a picture of it as target/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity screen = open(runStart());
		// A first run shows the guide, then asks for the mode: a person goes through both to home.
		screen = through(screen, GuideActivity.class, R.id.enterBt);
		screen = through(screen, ModelSelect.class, R.id.normalModel);
		// Home shows its one-time tips over the page until they are dismissed.
		View tips = screen.findViewById(R.id.guideBt);
		if (tips != null && tips.isShown()) {
			tips.performClick();
			idle();
		}
		System.out.println("Screen up: " + screen.getClass().getName());
		save(screen, "target/start.png");
	}

	/**
	 * On a screen of the given type, taps the view and opens the screen it starts.
	 */
	private static Activity through(Activity screen, Class<?> type, int viewId) throws Exception {
		// A screen of another type passes through unchanged, so a run that skips the guide or the
		// mode choice still reaches home.
		if (!type.isInstance(screen)) {
			return screen;
		}
		System.out.println("Screen up: " + screen.getClass().getName());
		screen.findViewById(viewId).performClick();
		idle();
		// The tap must have started an activity; its intent is built into the next screen.
		return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Opens Start and runs it until it starts the next screen; returns that screen's intent.
	 */
	public static Intent runStart() throws InterruptedException {
		Backend.start();
		// The host plays the opening video: one second long, ready at once.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		// The host's display creates the video's surface.
		SurfaceView surface = start.findViewById(R.id.surfaceView);
		// Robolectric creates no real surface, so the holder's callbacks are called by hand; if
		// the surface is hidden, Start gets no surface at all.
		if (surface.getVisibility() == View.VISIBLE) {
			for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(surface.getHolder());
			}
		}
		Application app = RuntimeEnvironment.getApplication();
		// 300 rounds of 50 ms give Start about 15 s of app time to launch its next screen.
		for (int i = 0; i < 300; i++) {
			idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
		}
		throw new IllegalStateException("Start opened no screen; finishing: " + start.isFinishing());
	}

	/**
	 * Opens the screen the intent names and lets it load.
	 */
	public static Activity open(Intent intent) throws Exception {
		// The intent must name a component whose class loads and is an Activity.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and becoming visible; then 20
		// rounds, about 1 s, let it load.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		for (int i = 0; i < 20; i++) {
			idle();
		}
		return activity;
	}

	/**
	 * Lets the main looper run 50 ms of the app's time and the network its replies.
	 */
	public static void idle() throws InterruptedException {
		// The real sleep gives network threads time to answer before the looper runs 50 ms of
		// posted work, which handles their replies.
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static void save(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = 720, height = 1280;
		// Measures the whole window at exactly 720 × 1280, so the picture always has that size.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target folder must already exist, or opening the file throws; the quality of 100
		// means nothing for lossless PNG.
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + path);
	}
}
