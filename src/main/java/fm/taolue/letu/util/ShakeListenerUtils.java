/*
 * Detects a shake by comparing sensor samples taken at least 100 ms apart. The first reading above
 * the threshold calls ShakeListener.onShook once and latches shaken. No further calls happen until
 * setShakeStatus(false) resets the latch.
 */
package fm.taolue.letu.util;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeListenerUtils implements SensorEventListener{
	private static final int UPDATE_INTERVAL = 100;
	private static final int SHAKE_THRESHOLD = 1700;

	private Activity context;
	private boolean shaken = false;
	private long lastUpdateTime;
	private float mLastX;
	private float mLastY;
	private float mLastZ;

	private ShakeListener shakeListener;

	public interface ShakeListener{
		void onShook();
	}

	public ShakeListenerUtils(Activity context, ShakeListener shakeListener) {
		this.context = context;
		this.shakeListener = shakeListener;
	}

	public void setShakeStatus(boolean shaken) {
		this.shaken = shaken;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentTime = System.currentTimeMillis();
		long diffTime = (currentTime - lastUpdateTime);
		if (diffTime > UPDATE_INTERVAL) {
			// While lastUpdateTime is still 0, the event only records the time and no speed is
			// computed.
			if (lastUpdateTime != 0) {
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				// Speed is the distance between samples per millisecond, scaled by 10000. For
				// example, a change of 20 over 110 ms gives 20 / 110 * 10000 ≈ 1818, which is
				// above 1700.
				float speed = (float) (Math.sqrt((x - mLastX) * (x - mLastX) + (y - mLastY) * (y - mLastY)
						+ (z - mLastZ) * (z - mLastZ)) / diffTime * 10000);
				if (speed > SHAKE_THRESHOLD) {
					if (!shaken) {
						shaken = true;
						if (shakeListener != null)
							shakeListener.onShook();
					}
				}
				mLastX = x;
				mLastY = y;
				mLastZ = z;
			}
			lastUpdateTime = currentTime;
		}
	}


}
