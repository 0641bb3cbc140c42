package fm.taolue.letu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;

import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.util.Constant;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensorManager;

import backend.Backend;

/** Shared steps of the job tests. */
public final class Steps {

	private Steps() {
	}

	/**
	 * A first visit: the backend stand-in up with nothing sent to it yet, and none of the files the app
	 * keeps on the storage card (caches, history, photos), which outlive a test in the same run.
	 */
	public static void fresh() {
		Backend.start();
		Backend.reset();
		FileUtilsFactory.getFileUtilsInstance().deleteFiles(Constant.ROOT_PATH);
	}

	/** Lets the app run (StartApp.idle) until the condition holds, for up to about 6 s; fails if it never does. */
	public static void until(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 120; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			StartApp.idle();
		}
		throw new AssertionError("never came: " + what);
	}

	/**
	 * The device's position fix, as Android's location service holds it (GPS on), which the AMap
	 * location stand-in reports.
	 */
	public static void carAt(double latitude, double longitude) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** The phone lies still, then is jerked sideways. */
	public static void shake(ShadowSensorManager sensors, Sensor accelerometer) throws InterruptedException {
		for (float x : new float[] {0, 0, 60}) {
			Thread.sleep(150);
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] {x, 0, 9.8f}).setTimestamp(System.nanoTime()).build());
		}
	}

	/** What another person's app, or an earlier visit, sends: a form posted to the backend stand-in; gives the reply. */
	public static String post(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		String answer = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		conn.disconnect();
		return answer;
	}
}
