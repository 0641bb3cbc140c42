// Stand-in for Vitamio's io.vov.vitamio.Vitamio: loads Vitamio's native player libraries. Here the
// player hands on to android.media.MediaPlayer, so there is nothing to load and initialize succeeds.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean initialize(Context context, int rawLibsId) {
        // Both arguments are ignored here, while Vitamio unpacks its native libraries from that
        // raw resource and can return false when that fails.
        return true;
    }
}
