/*
 * Creates a new SocialPostUtilsProxy for the given context on every call and keeps no shared
 * instance.
 */
package fm.taolue.letu.social;

import android.content.Context;

public class SocialPostUtilsFactory {

	public static SocialPostUtilsProxy getSocialPostUtilsInstance(Context context) {
		SocialPostUtilsProxy proxy = new SocialPostUtilsProxy(context);
		return proxy;
	}
}
