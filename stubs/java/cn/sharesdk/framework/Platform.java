// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: no platform is authorised here. isValid()
// is false, an empty PlatformDb is kept, and showUser (sign-in) reports onError on the main looper.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Platform {

    /** Action code the callers read for a user-info (sign-in) request. */
    private static final int ACTION_USER_INFO = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(Context context, String name) {
        this.name = name;
    }

    public boolean isValid() {
        return false;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * ShareSDK uses this flag to turn sign-in through the platform's own app off (true) or on; the
     * stub ignores it.
     */
    public void SSOSetting(boolean disableSSO) {
    }

    public void showUser(String account) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onError(Platform.this, ACTION_USER_INFO,
                        new IllegalStateException(name + " is not authorised here"));
            }
        });
    }
}
