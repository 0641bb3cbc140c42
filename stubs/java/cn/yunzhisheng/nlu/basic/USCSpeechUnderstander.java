// Stand-in for Unisound's cn.yunzhisheng.nlu.basic.USCSpeechUnderstander: speech recognition and
// understanding. There is no speech engine here: start() reports onEnd with a USCError on the main
// looper and no result; cancel() drops that report.
package cn.yunzhisheng.nlu.basic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.yunzhisheng.common.USCError;
import cn.yunzhisheng.understander.USCSpeechUnderstanderListener;

public class USCSpeechUnderstander {

    private static final int NO_ENGINE = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private USCSpeechUnderstanderListener listener;

    public USCSpeechUnderstander(Context context, String appKey, String secret) {
    }

    public void setVADTimeout(int frontTimeout, int backTimeout) {
    }

    public void setListener(USCSpeechUnderstanderListener listener) {
        this.listener = listener;
    }

    public void start() {
        final USCSpeechUnderstanderListener l = listener;
        if (l == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onEnd(new USCError(NO_ENGINE, "no speech engine here"));
            }
        });
    }

    /**
     * Unisound's stop ends recording and lets recognition finish, but here it does nothing, so the
     * onEnd already posted by start still arrives (only cancel drops it).
     */
    public void stop() {
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
