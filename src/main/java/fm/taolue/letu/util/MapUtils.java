/*
 * Turns an AMap location result into multi-line Chinese text. Error code 0 lists longitude,
 * latitude, accuracy in metres, provider, province, city, address and fix time, and any other code
 * gives the code and its message instead.
 */
package fm.taolue.letu.util;

import com.amap.api.location.AMapLocation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 定位结果: a location fix as readable text for the log.
 */
public class MapUtils {

	/**
	 * The fix's place, coordinates and time, or its error code and message when it failed.
	 */
	public static String getLocationStr(AMapLocation location) {
		if (location == null) {
			return "定位失败，loc is null";
		}
		StringBuilder sb = new StringBuilder();
		if (location.getErrorCode() == 0) {
			sb.append("定位成功").append("\n");
			sb.append("经    度    : ").append(location.getLongitude()).append("\n");
			sb.append("纬    度    : ").append(location.getLatitude()).append("\n");
			sb.append("精    度    : ").append(location.getAccuracy()).append("米").append("\n");
			sb.append("提供者    : ").append(location.getProvider()).append("\n");
			sb.append("省            : ").append(location.getProvince()).append("\n");
			sb.append("市            : ").append(location.getCity()).append("\n");
			sb.append("地    址    : ").append(location.getAddress()).append("\n");
			// The fix time is in milliseconds since the epoch and is shown in the device's time
			// zone. A new formatter is built on each call because SimpleDateFormat is not
			// thread-safe.
			sb.append("定位时间: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
					.format(new Date(location.getTime())));
		} else {
			sb.append("定位失败").append("\n");
			sb.append("错误码:").append(location.getErrorCode()).append("\n");
			sb.append("错误信息:").append(location.getErrorInfo());
		}
		return sb.toString();
	}
}
