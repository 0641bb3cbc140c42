/*
 * Returns a new VersionUtilsProxy on every call; nothing is cached.
 */
package fm.taolue.letu.version;

import android.content.Context;

public class VersionUtilsFactory {
	public static VersionUtils getVersionUtilsInstance(Context context) {
		return new VersionUtilsProxy(context);
	}
}
