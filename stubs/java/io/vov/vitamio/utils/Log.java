// Stand-in for Vitamio's io.vov.vitamio.utils.Log: logging, forwarded to android.util.Log.
package io.vov.vitamio.utils;

public class Log {

    public static void d(String tag, Object msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
