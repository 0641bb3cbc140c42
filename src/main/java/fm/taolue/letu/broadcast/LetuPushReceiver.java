/*
 * Turns a Getui broadcast into a system notification. The extras are first checked for the
 * message-data command, then the payload bytes are parsed into a LetuPushObject. That object
 * travels as an extra of the Home intent that the notification fires when tapped.
 */
package fm.taolue.letu.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.igexin.sdk.PushConsts;

import fm.taolue.letu.R;
import fm.taolue.letu.activity.Home;
import fm.taolue.letu.json.LetuPushFactory;
import fm.taolue.letu.object.LetuPushObject;

/**
 * 个推消息: Getui hands each message's payload to this receiver. A push that LetuPushFactory reads
 * is shown as a notification whose tap opens Home with it; any other payload shows nothing.
 */
public class LetuPushReceiver extends BroadcastReceiver {
	/**
	 * Serves as both the PendingIntent request code and the notification id. Each new push
	 * therefore replaces the previous notification, and with FLAG_UPDATE_CURRENT it also replaces
	 * that intent's extras, so only the latest push stays reachable.
	 */
	private static final int LETU_PUSH = 2;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Other Getui commands arrive on the same broadcast and are ignored here.
		if (null == bundle || bundle.getInt(PushConsts.CMD_ACTION) != PushConsts.GET_MSG_DATA) {
			return;
		}
		byte[] payload = bundle.getByteArray("payload");
		// Decodes the bytes with the platform default charset. A null payload, or a null result
		// from the factory, ends the method with no notification.
		LetuPushObject pushObject = null == payload ? null : LetuPushFactory.getLetuPushObject(new String(payload));
		if (null == pushObject) {
			return;
		}
		// Home reads these in onCreate and onNewIntent, and opens the pushed content on resume.
		Intent homeIntent = new Intent(context, Home.class);
		// NEW_TASK lets the activity start from a non-activity context. SINGLE_TOP reuses a Home
		// already on top instead of stacking another one.
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		homeIntent.putExtra("isPushNotification", true);
		homeIntent.putExtra("data", pushObject);
		Notification notification = new NotificationCompat.Builder(context)
				.setContentTitle(pushObject.getTitle())
				.setContentText(pushObject.getDescription())
				.setTicker(pushObject.getTitle())
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, LETU_PUSH, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(LETU_PUSH, notification);
	}
}
