/*
 * Delegates every version check to a VersionUtilsImpl it creates with the given Context.
 */
package fm.taolue.letu.version;

import android.content.Context;

public class VersionUtilsProxy implements VersionUtils {
	private VersionUtils versionUtils;
	
	public VersionUtilsProxy(Context context) {
		this.versionUtils = new VersionUtilsImpl(context);
	}
	
	@Override
	public void checkAppVersion(CheckVersionListener listener) {
		versionUtils.checkAppVersion(listener);
	}
}
