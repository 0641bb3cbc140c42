/*
 * Checks the server for a newer app version with an asynchronous HTTP GET and reports the result
 * through a CheckVersionListener; every call is guarded, so a null listener is allowed. The
 * response JSON is parsed by AppVersionFactory and the check time is saved in preferences. The
 * server's version code is then compared with the installed one.
 */
package fm.taolue.letu.version;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.R;
import fm.taolue.letu.factory.PreferenceUtilsFactory;
import fm.taolue.letu.json.AppVersionFactory;
import fm.taolue.letu.object.AppVersion;
import fm.taolue.letu.util.MyRadioHttpClient;

import org.cylenor.sdk.network.WebUtil;

public class VersionUtilsImpl implements VersionUtils {
	private static final String FAILURE_MSG = "检查失败，请稍后重试";
	private Context context;
	
	public VersionUtilsImpl(Context context) {
		this.context = context;
	}
	
	@Override
	public void checkAppVersion(final CheckVersionListener listener) {
		// Offline, onFailure and onFinish are called straight away and onStart never is.
		if (!WebUtil.isConnected(this.context)) {
			if (listener != null) {
				listener.onFailure("没有可用的网络连接");
				listener.onFinish();
			}
		} else {
			MyRadioHttpClient.get("http://api.radio.example/appversion/getAndroid", null, new AsyncHttpResponseHandler() {
				
				@Override
				public void onStart() {
					if (listener != null) {
						listener.onStart();
					}
				}
				
				@Override
				public void onFinish() {
					if (listener != null) {
						listener.onFinish();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					if (listener != null) {
						listener.onFailure(FAILURE_MSG);
					}
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// The body is decoded with the platform default charset.
					String response = new String(responseBody);
					// An empty body is treated as no new version rather than a failure.
					if (!TextUtils.isEmpty(response)) {
						buildAppVersion(response, listener);
					} else {
						if (listener != null) {
							listener.onNoNewVersion();
						}
					}
				}
			});
		}
	}
	
	/**
	 * 将json转换为AppVersion并做相应处理
	 * @param versionJson
	 * @param listener
	 */
	private void buildAppVersion(String versionJson, CheckVersionListener listener) {
		AppVersion appVersion = AppVersionFactory.getAppVersion(versionJson);
		long nowTime = System.currentTimeMillis();
		// Saved before the parse result is checked, so even an unparsable reply postpones
		// AppUpdateUtils' next check by its full interval.
		PreferenceUtilsFactory.getPreferenceUtilsInstance(context).saveLong(context.getString(R.string.check_version_time), nowTime);
		if(appVersion != null) {
			try {
				int oldVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				
				int newVersionCode = appVersion.getVersionCode();
				// Strictly greater: an equal server code means no update.
				if (newVersionCode > oldVersionCode) {
					//有新版本
					String description = appVersion.getDescription();
					// Each | in the description becomes a line break.
					description = description.replace("|", "\n");
					String downloadUrl = appVersion.getDownloadUrl();
					if (listener != null) {
						listener.onFoundNewVersion(description, downloadUrl);
					}
				} else {
					//没新版本
					if (listener != null) {
						listener.onNoNewVersion();
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				// If the app's own package info cannot be read, the check ends as no new version
				// rather than a failure.
				e.printStackTrace();
				if (listener != null) {
					listener.onNoNewVersion();
				}
			}
		} else {
			if (listener != null) {
				listener.onFailure(FAILURE_MSG);
			}
		}
	}
}
