/*
 * Implements NewHomeUtils by forwarding both calls to one NewHomeUtilsImpl made from the given
 * Context: getData, and getHomeAudioChange with its page number unchanged. Neither returns a
 * value; results come back through the listeners.
 */
package fm.taolue.letu.proxy;

import android.content.Context;

import fm.taolue.letu.home.NewHomeUtils;
import fm.taolue.letu.home.NewHomeUtilsImpl;
import fm.taolue.letu.home.OnGetAudioChangeListener;
import fm.taolue.letu.home.OnGetNewHomeDataListener;

public class NewHomeUtilsProxy implements NewHomeUtils {
	private NewHomeUtils homeUtils;

	public NewHomeUtilsProxy(Context ctx) {
		homeUtils = new NewHomeUtilsImpl(ctx);
	}

	@Override
	public void getData(OnGetNewHomeDataListener onGetDataListener) {
		homeUtils.getData(onGetDataListener);
	}

	@Override
	public void getHomeAudioChange(int page, OnGetAudioChangeListener listener) {
		homeUtils.getHomeAudioChange(page, listener);
	}

}
