/*
 * Pauses the background PlayerService when something is playing, and later resumes it only if this
 * object did the pausing. pauseBackgroundPlayer records that in a flag and resumeBackgroundPlayer
 * consumes it. Calls therefore pair up as pause then resume through the shared getInstance object.
 */
package fm.taolue.letu.util;

import android.content.Context;
import android.content.Intent;

import fm.taolue.letu.media.PlayerStatus;
import fm.taolue.letu.service.PlayerService;

public class PlayControlFixUtil {
    private static PlayControlFixUtil utils;
    private boolean resumeBackgroundPlayer;

    public static PlayControlFixUtil getInstance() {
        if (utils == null) {
            synchronized (PlayControlFixUtil.class) {
                if (utils == null) {
                    utils = new PlayControlFixUtil();
                }
            }
        }
        return utils;
    }

    public void pauseBackgroundPlayer(Context context) {
        if (MyRadioApplication.getInstance().isPlaying()) {
            PlayerStatus status = MyRadioApplication.getInstance().getPlayerStatus();
            // A player already in PAUSING is left alone and the flag stays unset, so the later
            // resume sends nothing.
            if (status != null && status != PlayerStatus.PAUSING) {
                resumeBackgroundPlayer = true;
                Intent i = new Intent(context, PlayerService.class);
                i.setAction("pause");
                context.startService(i);
            }
        }
    }

    public void resumeBackgroundPlayer(Context context) {
        if (resumeBackgroundPlayer) {
            // Cleared before sending, so a second resume call does nothing.
            resumeBackgroundPlayer = false;
            Intent i = new Intent(context, PlayerService.class);
            i.setAction("resume");
            context.startService(i);
        }
    }

}
