/*
 * Passes getData straight to a HomeUtilsImpl created from the given Context; data reaches the
 * caller only through the OnGetDataListener callback.
 */
package fm.taolue.letu.proxy;

import android.content.Context;

import fm.taolue.letu.home.HomeUtils;
import fm.taolue.letu.home.HomeUtilsImpl;
import fm.taolue.letu.home.OnGetDataListener;

public class HomeUtilsProxy implements HomeUtils {
	private HomeUtils homeUtils;
	public HomeUtilsProxy(Context ctx){
		homeUtils = new HomeUtilsImpl(ctx);
	}
	@Override
	public void getData(OnGetDataListener onGetDataListener) {
		homeUtils.getData(onGetDataListener);
	}

}
