/*
 * Gathers device and app details once in the constructor, then in run sends them as query
 * parameters of one GET request to a fixed statistics URL. The constructor fills every field
 * through the setters, and two of them URL-encode their value (phone model and operator name). run
 * reads the fields directly and sends nothing unless both the IMEI and the app code are non-null.
 * Any lookup that fails leaves its field null, and that null is still put into the parameter map.
 */
package org.cylenor.sdk.stat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

public class StatThread extends Thread implements Runnable {

	/**
	 * Filled once by the constructor and read by run as request parameter values.
	 */
	private String display;
	private String operatorName;
	private String version;
	private String networkType;
	private String imei;
	private String appCode;
	private String marketName;
	/**
	 * Kept so run can pass it to the network call.
	 */
	private Context context;
	private String phoneModel;
	private String platForm;
	private String SDKVersion;

	public StatThread(Context context) {
		this.setContext(context);
		// If this comes back null, run skips the request entirely.
		this.setImei(Device.getIMEI(context));
		// get app version
		try {
			// versionName of the host package; if the lookup throws, version stays null and is
			// sent as null.
			String aversion = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			this.setVersion(aversion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// get app store information
		try {
			// Reads two meta-data keys from the app's manifest. If there is no meta-data, metaData
			// is null and the NullPointerException is swallowed. A missing key makes getString
			// return null. Either way appCode ends up null and run sends nothing.
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			this.setAppCode(bundle.getString("21sq_app_code"));
			this.setMarketName(bundle.getString("21sq_market"));
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NullPointerException e) {
		}
		this.setPhoneModel(Device.getMODEL());
		this.setPlatForm(Device.getPlatform());
		this.setSDKVersion(Device.getSDKVersion());
		this.setDisplay(Device.getDisplay(context));
		this.setOperatorName(Device.getOperatorName(context));
		// Wi-Fi takes precedence. Only when WebUtil reports no Wi-Fi is the type taken from
		// Device.
		if(WebUtil.isWifi(context)) {
			this.setNetworkType("WIFI");
		} else {
			this.setNetworkType(Device.getNetworkType(context));
		}
	}

	@Override
	public void run() {
		// Only these two are required. Every other value can be null when it goes into the map.
		if (imei != null && appCode != null) {
			String url = "http://stats.example/stat/saveAppBaseInfo";
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("n", this.imei);
			parameters.put("reader_type", this.appCode);
			parameters.put("company", this.marketName);
			parameters.put("version", this.version);
			parameters.put("phoneModel", this.phoneModel);
			parameters.put("platForm", this.platForm);
			parameters.put("SDKVersion", this.SDKVersion);
			parameters.put("display", this.display);
			parameters.put("operatorName", this.operatorName);
			parameters.put("networkType", this.networkType);
			// The return value is ignored, so the outcome of the request has no effect here.
			WebUtil.getContentFromUrl(context, url, parameters, "GET", null, 30000,30000);
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * @return the imei
	 */
	public String getImei() {
		return imei;
	}

	/**
	 * @param imei
	 *            the imei to set
	 */
	public void setImei(String imei) {
		this.imei = imei;
	}

	/**
	 * @return the appCode
	 */
	public String getAppCode() {
		return appCode;
	}

	/**
	 * @param appCode
	 *            the appCode to set
	 */
	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	/**
	 * @return the marketName
	 */
	public String getMarketName() {
		return marketName;
	}

	/**
	 * @param marketName
	 *            the marketName to set
	 */
	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * @return the phoneModel
	 */
	public String getPhoneModel() {
		return phoneModel;
	}

	/**
	 * @param phoneModel
	 *            the phoneModel to set
	 */
	public void setPhoneModel(String phoneModel) {
		if (phoneModel != null) {
			// A null argument leaves the field unchanged instead of clearing it. Otherwise the
			// value is URL-encoded before it is stored.
			this.phoneModel = URLEncoder.encode(phoneModel);
		}
	}

	/**
	 * @return the platForm
	 */
	public String getPlatForm() {
		return platForm;
	}

	/**
	 * @param platForm
	 *            the platForm to set
	 */
	public void setPlatForm(String platForm) {
		this.platForm = platForm;
	}

	/**
	 * @return the sDKVersion
	 */
	public String getSDKVersion() {
		return SDKVersion;
	}

	/**
	 * @param sDKVersion
	 *            the sDKVersion to set
	 */
	public void setSDKVersion(String sDKVersion) {
		SDKVersion = sDKVersion;
	}

	/**
	 * @return the display
	 */
	public String getDisplay() {
		return display;
	}

	/**
	 * @param display
	 *            the display to set
	 */
	public void setDisplay(String display) {
		this.display = display;
	}

	/**
	 * @return the operatorName
	 */
	public String getOperatorName() {
		return operatorName;
	}

	/**
	 * @param operatorName
	 *            the operatorName to set
	 */
	public void setOperatorName(String operatorName) {
		if (operatorName != null) {
			// Same rule as setPhoneModel: null is ignored, and any other value is stored
			// URL-encoded.
			this.operatorName = URLEncoder.encode(operatorName);
		}
	}

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}
}
