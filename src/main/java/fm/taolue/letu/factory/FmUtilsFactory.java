/*
 * Returns a new FmHomeUtilsProxy, typed as FmHomeUtils, for the given context per call.
 */
package fm.taolue.letu.factory;

import android.content.Context;

import fm.taolue.letu.home.FmHomeUtils;
import fm.taolue.letu.proxy.FmHomeUtilsProxy;

public class FmUtilsFactory {

	public static FmHomeUtils getFmUtilsInstance(Context context) {
		return new FmHomeUtilsProxy(context);
	}
}
