/*
 * Runs an app version check at most once per 72-hour window, measured from a check time stored in
 * preferences. When a newer version is reported, it shows a dialog whose download button opens the
 * link through ACTION_VIEW. Only onFoundNewVersion does anything; failures and no-update results
 * are silently ignored.
 */
package fm.taolue.letu.version;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import fm.taolue.letu.R;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.util.PublicFunction;

public class AppUpdateUtils {
	/**
	 * 72 hours in milliseconds, 259,200,000; the int product stays within int range before
	 * widening to long.
	 */
	public static final long APP_UPDATE_INTEVAL = 72*60*60*1000;
	
	public static void checkVersion(final Context context) {
		long lastCheckVersionTime = PreferenceUtilsFactory.getPreferenceUtilsInstance(context).getLong(context.getString(R.string.check_version_time));
		long nowTime = System.currentTimeMillis();
		
		/*如果间隔时间大于APP_UPDATE_INTEVAL,则更新*/
		if (nowTime - lastCheckVersionTime > APP_UPDATE_INTEVAL) {
			VersionUtils versionUtils = VersionUtilsFactory.getVersionUtilsInstance(context);
			versionUtils.checkAppVersion(new CheckVersionListener() {
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onFoundNewVersion(String versionDescription, String downloadUrl) {
					showNewVersionInfo(context, versionDescription, downloadUrl);
				}
				
				@Override
				public void onFinish() {
					
				}

				@Override
				public void onFailure(String message) {
					
				}

				@Override
				public void onNoNewVersion() {
					
				}
			});
		}
	}
	
	private static void showNewVersionInfo(final Context context, final String versionDescription, final String downloadUrl) {
		new AlertDialog.Builder(context)
			.setTitle("发现新版本")
			.setMessage(versionDescription)
			.setPositiveButton("下载", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloadAPK(context, downloadUrl);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
	}
	
	private static void downloadAPK(Context context, String url) {
		// Only http and https links are handed to ACTION_VIEW; anything else shows an address
		// error instead.
		if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		} else {
			PublicFunction.showMsg(context, "下载地址错误");
		}
	}
}
