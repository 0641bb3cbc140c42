/*
 * Builds status-bar notifications with an opaque green blinking light, the caller's ticker, title,
 * text and tap intent, and default flags that muting cuts down to vibration only. One overload
 * takes a ready large icon and small icon; the other always uses the launcher icon and fetches the
 * large icon from a URL.
 */
package fm.taolue.letu.im.common.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.taolue.letu.R;
import fm.taolue.letu.util.MyRadioApplication;

public class NotificationUtil {
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static Notification buildNotification(Context context, int smallIconId, int defaults, boolean mute, String ticker, String title, String context1,
												 Bitmap largeIcon, PendingIntent contentIntent) {
		Notification.Builder builder = new Notification.Builder(context);
		// Opaque green light, on for 300 ms and off for 1000 ms per blink.
		builder.setLights(0xFF00FF00, 300, 1000);
		builder.setSmallIcon(smallIconId).setTicker(ticker).setContentTitle(title).setContentText(context1).setContentIntent(contentIntent);
		
		int nDefaults = defaults;
		if (mute) {
			// Muting keeps only the vibrate bit of the caller's defaults: DEFAULT_ALL (-1) &
			// DEFAULT_VIBRATE (2) gives 2, so sound and default lights are dropped; if the
			// defaults lacked vibrate the result is 0.
			nDefaults &= Notification.DEFAULT_VIBRATE;
		}
		
		builder.setDefaults(nDefaults);
		// A null large icon is skipped, so the notification is built without one.
		if ((null != largeIcon)) {
			builder.setLargeIcon(largeIcon);
		}
		
		return builder.getNotification();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static Notification buildNotification(Context context, String imgUrl, int defaults, boolean mute, String ticker, String title, String context1,
			PendingIntent contentIntent) {
		Notification.Builder builder = new Notification.Builder(context);
		builder.setLights(0xFF00FF00, 300, 1000);
		builder.setSmallIcon(R.drawable.ic_launcher).setTicker(ticker).setContentTitle(title).setContentText(context1).setContentIntent(contentIntent);
		
		int nDefaults = defaults;
		if (mute) {
			nDefaults &= Notification.DEFAULT_VIBRATE;
		}
		
		builder.setDefaults(nDefaults);
		
		// Loads the image synchronously, so the calling thread waits for the download and decode
		// before the notification is built.
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imgUrl, MyRadioApplication.getInstance().getDisplayImageOptions2());
		builder.setLargeIcon(bitmap);
		
		return builder.getNotification();
	}

}
