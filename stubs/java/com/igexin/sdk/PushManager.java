// Stand-in for Getui's com.igexin.sdk.PushManager: the push service. No push server is reached
// here: initialize only keeps the app, and deliver plays the push server's part, for a test to
// call. After initialize, deliver hands a payload to the app as Getui's service does: a broadcast
// to this app with the action "com.igexin.sdk.action." + the manifest's meta-data PUSH_APPID,
// PushConsts.CMD_ACTION = PushConsts.GET_MSG_DATA and the bytes under "payload".
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Context context;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The push server's part: hands the payload to the app; false, and nothing sent, before initialize. */
    public boolean deliver(byte[] payload) {
        if (context == null) {
            return false;
        }
        String appId;
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appId = app.metaData == null ? null : app.metaData.getString("PUSH_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Intent message = new Intent("com.igexin.sdk.action." + appId);
        message.setPackage(context.getPackageName());
        message.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA);
        message.putExtra("payload", payload);
        context.sendBroadcast(message);
        return true;
    }
}
