/*
 * Creates a new WeatherUtilsProxy for the given context per call, exposing the proxy type.
 */
package fm.taolue.letu.factory;

import android.content.Context;

import fm.taolue.letu.proxy.WeatherUtilsProxy;

public class WeatherUtilsFactory {
	
	public static WeatherUtilsProxy getWeatherUtilsInstance(Context context) {
		return new WeatherUtilsProxy(context);
	}
}
