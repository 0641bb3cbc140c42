/*
 * Reads connectivity and GPS state from the system services; getNetStateString maps getNetState's
 * codes to "wifi", "mobile" or "none". A missing system service counts as no network or GPS off.
 */
package fm.taolue.letu.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络与定位状态
 */
public class NetUtils {
	public static final int NONE = -1;
	public static final int MOBILE = 0;
	public static final int WIFI = 1;

	/**
	 * The active network: -1 without one, 1 on wifi, 0 on any other.
	 */
	public static int getNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that is active but not yet connected counts the same as having none.
		if (info == null || !info.isConnected()) {
			return NONE;
		}
		// Any connected type other than wifi, such as ethernet, is reported as MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
	}

	public static String getNetStateString(Context context) {
		switch (getNetState(context)) {
		case WIFI:
			return "wifi";
		case MOBILE:
			return "mobile";
		default:
			return "none";
		}
	}

	public static boolean isGpsOpened(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
