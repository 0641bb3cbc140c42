/*
 * Feeds accelerometer readings into the shake radio screen and checks what follows a shake: no
 * recording once the screen is left, and a still disc once the shake view comes back. setUp pauses
 * the Choreographer so the disc's frames advance only as the tests idle. It waits until the screen
 * has a sensor listener, because a shake sent before then reaches nobody.
 */
package fm.taolue.letu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.Steps;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Shake radio: a shake records what the radio plays, while the screen is on show. */
@RunWith(RobolectricTestRunner.class)
public class ShakeRadioTest {
	private ShadowSensorManager sensors;
	private Sensor accelerometer;
	private ShakeRadioActivity screen;

	@Before
	public void setUp() throws Exception {
		Steps.fresh();
		// The disc's frames come as the clock moves.
		ShadowChoreographer.setPaused(true);
		Context app = RuntimeEnvironment.getApplication();
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		screen = Robolectric.buildActivity(ShakeRadioActivity.class).setup().get();
		// Listeners are registered after setup, so readings sent earlier would be lost.
		Steps.until("the shake is on", () -> !sensors.getListeners().isEmpty());
	}

	@After
	public void tearDown() {
		// The audio source is cleared so the next test does not inherit it.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void aShakeLeftWithinTheSecondRecordsNothing() throws Exception {
		final AtomicBoolean heard = new AtomicBoolean();
		// Any read from the microphone sets heard.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
				heard.set(true);
				return size;
			}
		});
		Steps.shake(sensors, accelerometer);
		// Leaving for live right after the shake, before the second is over.
		screen.findViewById(R.id.shakeLiveBtn).performClick();
		Screens.idle(40);
		assertFalse("the microphone was opened", heard.get());
	}

	@Test
	public void theDiscStopsTurningWhenTheShakeScreenComesBack() throws Exception {
		Steps.shake(sensors, accelerometer);
		Screens.idle(15);
		screen.findViewById(R.id.shakeLiveBtn).performClick();
		screen.findViewById(R.id.shakeRadioBtn).performClick();
		Screens.idle(2);
		View disc = screen.findViewById(R.id.backround);
		// The rotation is read after the shake view is back, then again after ten more idles; a
		// delta of 0 demands it be unchanged.
		float shown = disc.getRotation();
		Screens.idle(10);
		assertEquals(shown, disc.getRotation(), 0f);
	}
}
