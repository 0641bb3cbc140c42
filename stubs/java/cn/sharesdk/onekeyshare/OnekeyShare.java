// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare: the share dialog. Sharing is not
// rebuilt: show() reports onCancel to the callback, on the main looper, and shares nothing.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    /** Action code reported with a share (the callers do not read it). */
    private static final int ACTION_SHARE = 0;

    private String platform;
    private PlatformActionListener callback;

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * The text, title, image, music, URL and silent setters drop their values here, while
     * ShareSDK's OnekeyShare sends them as the shared content.
     */
    public void setText(String text) {
    }

    public void setTitle(String title) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setImagePath(String imagePath) {
    }

    public void setMusicUrl(String musicUrl) {
    }

    public void setUrl(String url) {
    }

    public void setSilent(boolean silent) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        final PlatformActionListener l = callback;
        if (l == null) {
            return;
        }
        final Platform p = ShareSDK.getPlatform(context, platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onCancel(p, ACTION_SHARE);
            }
        });
    }
}
