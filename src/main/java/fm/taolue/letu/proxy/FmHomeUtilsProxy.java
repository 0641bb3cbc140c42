/*
 * Forwards getData to an FmUtilsImpl built from the given Context; the result arrives through the
 * listener, not as a return value.
 */
package fm.taolue.letu.proxy;

import android.content.Context;

import fm.taolue.letu.home.FmHomeUtils;
import fm.taolue.letu.home.FmUtilsImpl;
import fm.taolue.letu.home.OnGetFmDataListener;

public class FmHomeUtilsProxy implements FmHomeUtils {
	private FmHomeUtils fmHomeUtils;

	public FmHomeUtilsProxy(Context ctx) {
		fmHomeUtils = new FmUtilsImpl(ctx);
	}

	@Override
	public void getData(OnGetFmDataListener listener) {
		fmHomeUtils.getData(listener);
	}

}
