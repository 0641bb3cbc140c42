/*
 * Builds a new StatUtilsProxy over StatUtilsImpl on every call.
 */
package fm.taolue.letu.stat;

import android.content.Context;

public class StatUtilsFactory {
    public static StatUtils getStatUtilsInstance(Context context) {
        StatUtils instance = new StatUtilsProxy(context);
        return instance;
    }
}
