// Stand-in for Getui's com.igexin.sdk.PushManager: the push service. Plain here: initialize does
// nothing and no message ever arrives.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }
}
