// Stand-in for Unisound's cn.yunzhisheng.tts.online.basic.OnlineTTS: online text-to-speech. There is
// no speech engine here: play(text) reports onPlayBegin then onPlayEnd on the main looper, without
// sound; stop() drops prompts not yet reported.
package cn.yunzhisheng.tts.online.basic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OnlineTTS {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TTSPlayerListener listener;

    public OnlineTTS(Context context, String appKey) {
    }

    public void setTTSListener(TTSPlayerListener listener) {
        this.listener = listener;
    }

    public void play(String text) {
        final TTSPlayerListener l = listener;
        if (l == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Unisound's player also reports onBuffer while it fetches audio, but this stub
                // never calls onBuffer or onEnd.
                l.onPlayBegin();
                l.onPlayEnd();
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
