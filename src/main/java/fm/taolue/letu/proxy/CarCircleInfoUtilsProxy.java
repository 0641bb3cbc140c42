/*
 * Forwards car-circle info requests to a CarCircleInfoUtilsImpl built from the given Context, so
 * callers depend only on the interface; getData passes the city and listener through unchanged.
 */
package fm.taolue.letu.proxy;

import android.content.Context;

import fm.taolue.letu.home.CarCircleInfoUtils;
import fm.taolue.letu.home.CarCircleInfoUtilsImpl;
import fm.taolue.letu.home.OnGetCarCircleInfoListener;

public class CarCircleInfoUtilsProxy implements CarCircleInfoUtils {
	private CarCircleInfoUtils carCircleInfoUtils;

	public CarCircleInfoUtilsProxy(Context ctx) {
		carCircleInfoUtils = new CarCircleInfoUtilsImpl(ctx);
	}

	@Override
	public void getData(String city, OnGetCarCircleInfoListener listener) {
		carCircleInfoUtils.getData(city, listener);

	}

}
