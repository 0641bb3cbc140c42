/*
 * Creates a new CarCircleInfoUtilsProxy for the given context on each call, returning the proxy
 * type itself.
 */
package fm.taolue.letu.factory;

import android.content.Context;

import fm.taolue.letu.proxy.CarCircleInfoUtilsProxy;

public class CarCircleInfoUtilsFactory {
	
	public static CarCircleInfoUtilsProxy getCarCircleInfoUtilsInstance(Context context) {
		return new CarCircleInfoUtilsProxy(context);
	}
}
