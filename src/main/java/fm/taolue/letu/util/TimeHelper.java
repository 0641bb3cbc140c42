/*
 * Static helpers that turn second counts, timestamps and date strings into short display text,
 * plus a 30-second throttle driven by the shared static updateTime. fromNow takes milliseconds,
 * while fromNowOrDate and timeStamp2Date take seconds as strings and append three zeros to reach
 * milliseconds.
 */
package fm.taolue.letu.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeHelper {

	static long updateTime;

	public static String secondsToString(int seconds) {
		// Minutes are never folded into hours: 125 gives "02:05", and 3725 gives "62:05".
		int minutes = seconds / 60;
		String time = "";
		if (minutes < 10) {
			time = "0" + minutes;
		} else {
			time = "" + minutes;
		}
		time += ":";
		int lastSeconds = seconds % 60;
		time += (lastSeconds < 10) ? ("0" + lastSeconds) : (lastSeconds);
		return time;
	}

	public static String getNowTimeString() {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
		String time = format.format(new Date());
		return time;
	}
	
	public static String fullDateToShortDate(String fullDate) {
		String shortDate = null;
		// Only a 10-character yyyy-MM-dd string qualifies; substring(5) keeps MM-dd and the dash
		// becomes a slash, giving MM/dd, while any other input returns null.
		if (!TextUtils.isEmpty(fullDate) && fullDate.length() == 10) {
			shortDate = fullDate.substring(5).replace("-", "/");
		}
		
		return shortDate;
	}

	public static String fromNow(long lastUpdateTime) {
		long nowTime = System.currentTimeMillis();
		long deltaTime = nowTime - lastUpdateTime;
		// Whole minutes, truncated; under a minute is bumped to 1, so 30 seconds reads as 1
		// minute. For 3000 minutes the later branches give 50 hours and then 2 days.
		deltaTime = deltaTime / 1000 / 60;
		// 一小时之内
		String updateTime;
		if (deltaTime < 60) {
			if (deltaTime == 0) {
				deltaTime = 1;
			}
			updateTime = deltaTime + "分钟前";
		} else {
			// 一天之内
			deltaTime = deltaTime / 60;
			if (deltaTime == 0) {
				deltaTime = 1;
			}
			if (deltaTime < 24) {
				updateTime = deltaTime + "小时前";
			} else {
				deltaTime = deltaTime / 24;
				if (deltaTime == 0) {
					deltaTime = 1;
				}
				updateTime = deltaTime + "日前";
			}
		}
		return updateTime;
	}

	public static String fromNowOrDate(String timeStamp) {
		long nowTime = System.currentTimeMillis();
		// Appending "000" to the seconds string multiplies it by 1000 as text; a non-numeric
		// string makes parseLong throw.
		long lastUpdateTime = Long.parseLong(timeStamp + "000");
		long deltaTime = nowTime - lastUpdateTime;
		deltaTime = deltaTime / 1000 / 60;
		// 一小时之内
		String updateTime;
		if (deltaTime < 60) {
			if (deltaTime == 0) {
				deltaTime = 1;
			}
			updateTime = deltaTime + "分钟前";
		} else {
			// 一天之内
			deltaTime = deltaTime / 60;
			if (deltaTime == 0) {
				deltaTime = 1;
			}
			if (deltaTime < 24) {
				updateTime = deltaTime + "小时前";
			} else {
				// Past 24 hours the relative text is replaced by the month and day of the
				// timestamp.
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
				updateTime = sdf.format(new Date(lastUpdateTime));
			}
		}

		return updateTime;
	}

	/*
	 * 将时间戳转为字符串
	 */
	public static String timeStamp2Date(String seconds, String format) {
		if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
			return "";
		}
		if (format == null || format.isEmpty()) {
			format = "yyyy-MM-dd";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String result = sdf.format(new Date(Long.valueOf(seconds + "000")));
		return result;
	}

	public static void setUpdateTime(long updateTime) {
		TimeHelper.updateTime = updateTime;
	}

	public static boolean Time2Update() {
		boolean isTime2Update = false;
		// 第一次更新
		if (updateTime == 0) {
			isTime2Update = true;
		} else {
			long now = System.currentTimeMillis();
			// 单位s,30s
			long deltaTime = (now - updateTime) / 1000;
			// 如果上次访问时间跟这次时间大于30s则更新
			if (deltaTime > 30) {
				isTime2Update = true;
			}
		}
		return isTime2Update;
	}
}
