/*
 * Returns a new HomeUtilsProxy, typed as HomeUtils, bound to the given context per call.
 */
package fm.taolue.letu.factory;

import android.content.Context;

import fm.taolue.letu.home.HomeUtils;
import fm.taolue.letu.proxy.HomeUtilsProxy;

public class HomeUtilsFactory {

	public static HomeUtils getHomeUtilsInstance(Context context) {
		return new HomeUtilsProxy(context);
	}
}
