/*
 * Returns a new PreferenceUtilsProxy, typed as PreferenceUtils, for the given context on each call
 * without caching.
 */
package fm.taolue.letu.factory;

import android.content.Context;

import fm.taolue.letu.proxy.PreferenceUtilsProxy;
import fm.taolue.letu.util.PreferenceUtils;

public class PreferenceUtilsFactory {

	public static PreferenceUtils getPreferenceUtilsInstance(Context context) {
		return new PreferenceUtilsProxy(context);
	}

}
