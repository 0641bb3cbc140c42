// Stand-in for the Yuntongxun SDK class ECHandlerHelper: runs work on a background thread (after a
// delay, in real time) or on the main looper.
package com.yuntongxun.ecsdk.platformtools;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ECHandlerHelper {

    private static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ECHandlerHelper");
        t.setDaemon(true);
        return t;
    });

    public void postDelayedRunnOnThead(Runnable runnable, long delayMillis) {
        WORKER.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static void postRunnOnUI(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
