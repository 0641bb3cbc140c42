package fm.taolue.letu.drivingmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Base64;
import android.view.View;

import fm.taolue.letu.R;
import fm.taolue.letu.Screens;
import fm.taolue.letu.StartApp;
import fm.taolue.letu.Steps;
import fm.taolue.letu.activity.ShakeResultActivity;
import fm.taolue.letu.voicematcher.RecognizeRadio;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import backend.Backend;

/**
 * Shake to recognise the station heard: the car's microphone gets a station's sound (or silence),
 * the phone is shaken, and the app records, asks the matcher and shows what it heard.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyShakeTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private ShadowSensorManager sensors;
	private Sensor accelerometer;

	@Before
	public void setUp() {
		Steps.fresh();
		// The disc turns without end while the app listens: its frames come as the clock moves
		// rather than moving the clock on.
		ShadowChoreographer.setPaused(true);
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
	}

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void aStationHeardIsShown() throws Exception {
		// 中国之声 (station 1) on the radio: each 64 ms, one tone per band at the bins of its signature.
		final byte[] signature = Base64.decode(Backend.stationSignature(1), Base64.DEFAULT);
		Intent shown = shakeWhileHearing(new ShadowAudioRecord.AudioRecordSource() {
			private long sample;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
				for (int i = 0; i < size; i++, sample++) {
					int frame = (int) (sample / 512 % (signature.length / 4));
					double value = 0;
					for (int band = 0; band < 4; band++) {
						value += 6000 * Math.sin(2 * Math.PI * (signature[frame * 4 + band] & 0xff) * sample / 512);
					}
					data[offset + i] = (short) value;
				}
				return paced(size);
			}
		});
		assertEquals(ShakeResultActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals("中国之声", ((RecognizeRadio) shown.getSerializableExtra("radio")).getName());
		// The recording ends by itself once it holds the longest pattern asked for (15 s).
		for (Thread recording : Thread.getAllStackTraces().keySet()) {
			if ("VoiceRecognizer".equals(recording.getName())) {
				recording.join(15000);
				assertFalse("the microphone is still on", recording.isAlive());
			}
		}
	}

	@Test
	public void silenceIsNotRecognisedAfterTheRetries() throws Exception {
		Intent shown = shakeWhileHearing(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
				Arrays.fill(data, offset, offset + size, (short) 0);
				return paced(size);
			}
		});
		assertEquals(ShakeHistoryActivity.class.getName(), shown.getComponent().getClassName());
		// The first try at 6 s, then again every 3 s, and a last one once 15 s have passed.
		assertTrue(Backend.received("/letu/matcher").size() > 2);
	}

	@Test
	public void theDiscStopsTurningWhenTheScreenComesBack() throws Exception {
		ActivityController<EasyShakeActivity> screen = Robolectric.buildActivity(EasyShakeActivity.class).setup();
		Steps.until("the shake is on", () -> !sensors.getListeners().isEmpty());
		Steps.shake(sensors, accelerometer);
		Screens.idle(15);
		screen.pause().resume();
		View disc = screen.get().findViewById(R.id.backround);
		float shown = disc.getRotation();
		Screens.idle(10);
		assertEquals(shown, disc.getRotation(), 0f);
	}

	/** The samples come as fast as the microphone gives them: 8000 a second. */
	private static int paced(int size) {
		try {
			Thread.sleep(size / 8);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return size;
	}

	/** Opens the shake screen, shakes the phone and returns the screen the app opens with its answer. */
	private Intent shakeWhileHearing(ShadowAudioRecord.AudioRecordSource sound) throws Exception {
		ShadowAudioRecord.setSource(sound);
		EasyShakeActivity shake = Robolectric.buildActivity(EasyShakeActivity.class).setup().get();
		Steps.until("the shake is on", () -> !sensors.getListeners().isEmpty());
		Steps.shake(sensors, accelerometer);
		for (int i = 0; i < 1500; i++) {
			StartApp.idle();
			Intent next = shadowOf(shake).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		throw new AssertionError("the shake gave no answer");
	}
}
