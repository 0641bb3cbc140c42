/*
 * Network helpers that check connectivity through ConnectivityManager, fetch a text body through
 * HttpRequestUtil (GET or POST, HTTP or HTTPS), and open raw streams or decode bitmaps from a URL.
 * Each fetcher first calls isConnected and returns null when there is no network, a null or
 * malformed URL, a non-200 status or any exception. Callers must therefore treat null as failure.
 */
package org.cylenor.sdk.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.cylenor.sdk.io.IOUtil;

/**
 * Suppresses the lint warning for toLowerCase called without a Locale in the request-type checks.
 */
@SuppressLint("DefaultLocale") 
public class WebUtil {
	
	/**
	 * @param context
	 * @param url 请求url
	 * @param abParameterMap 参数
	 * @param RequestType 请求类型
	 * @param propertyMap 请求头
	 * @param connectTimeout 连接超时
	 * @param readTimeout 读取超时
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String getContentFromUrl(Context context,String url , Map<String,String> abParameterMap, String RequestType,Map<String,String> propertyMap,int connectTimeout,int readTimeout) {
		String content = null;
		InputStream in = null;
		if(!isConnected(context)){
			return content;
		}
		try {
			HttpRequestUtil.setConnectTimeout(connectTimeout);
			HttpRequestUtil.setReadTimeout(readTimeout);
			HttpURLConnection conn = null;
			if (url != null) {
				// A null type defaults to GET, and matching ignores case. Any other value, such as
				// "PUT", also falls through to GET.
				RequestType = RequestType == null ? "get": RequestType;
				boolean isHttps = false;
				// Only an exact lowercase "https" prefix selects the HTTPS senders; other URLs use
				// the plain ones.
				if (url.startsWith("https")) {
					isHttps = true;
				}
				if ("get".equals(RequestType.toLowerCase())) {
					if (isHttps) {
						conn = (HttpURLConnection) HttpRequestUtil.sendHttpsGetRequest(url, abParameterMap, propertyMap);
					} else {
						conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, abParameterMap, propertyMap);
					}
				} else if ("post".equals(RequestType.toLowerCase())) {
					if (isHttps) {
						conn = (HttpURLConnection) HttpRequestUtil.sendHttpsPostRequest(url, abParameterMap, propertyMap);
					} else {
						conn = (HttpURLConnection) HttpRequestUtil.sendPostRequest(url, abParameterMap, propertyMap);
					}
				} else {
					if (isHttps) {
						conn = (HttpURLConnection) HttpRequestUtil.sendHttpsGetRequest(url, abParameterMap, propertyMap);
					} else {
						conn = (HttpURLConnection) HttpRequestUtil.sendGetRequest(url, abParameterMap, propertyMap);
					}
				}
				if (conn != null) {
					int responseCode = conn.getResponseCode();
					// Only status 200 reads the body. Codes such as 204 or 301 leave content null.
					if (responseCode == 200) {
						in = conn.getInputStream();
						content = IOUtil.readInputStream2String(in);
					}
				}
			}

		} catch (Exception e) {
			// Any exception is printed and swallowed, and the method returns null.
			System.out.println(e.toString());
		}
		return content;
	}

	/**
	 * 根据URL得到图片位图
	 * @param imageUrl 图片URL地址
	 * @return Bitmap 图片位图
	 */
	public static Bitmap getImageBitmapFromUrl(Context context,String imageUrl){
		Bitmap bitMap = null;
		InputStream in = getInputStreamFromUrl(context,imageUrl);
		if(in != null) {
			// decodeStream returns null for data it cannot decode. The stream is closed here after
			// decoding.
			bitMap = BitmapFactory.decodeStream(in);
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				
			}
		}
		return bitMap;
	}
	
	
	/**
	 * 根据URL得到输入流
	 * @param link 图片URL地址
	 * @return InputStream 输入流
	 */
	public static InputStream getInputStreamFromUrl(Context context,String link){
		InputStream is=null;
		if(!isConnected(context)){
			return is;
		}
		URL url=null;
		// Malformed URLs and open errors are swallowed and give null. The caller owns and must
		// close the returned stream.
		try {
			url = new URL(link);
		} catch (MalformedURLException e) {
		}
		if (url != null) {
			try {
				is=url.openStream();
			} catch (IOException e) {
			}
		}
		
		return is;
	}

	/**
	 * 网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isConnected(Context context){
		ConnectivityManager cm;  
		// A null context counts as not connected.
		if(context != null){
			cm = (ConnectivityManager) context  
		            .getSystemService(Context.CONNECTIVITY_SERVICE);  
		    NetworkInfo ni = cm.getActiveNetworkInfo();
			 if (ni!=null && ni.isConnected()){  
		            return true;  
			 }
		 }
		 return false;
	}
	
	/**
	 * WIFI/3G网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isWifiEnabled(Context context){
		ConnectivityManager cm;
		TelephonyManager mTelephonyManager;
		if(context != null){
			cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// Returns true when the active network is connected. Failing that, it also returns
			// true when telephony reports UMTS, so the result is not specific to Wi-Fi. A null
			// context gives false.
			if (ni!=null && ni.getState() == NetworkInfo.State.CONNECTED){
				return true;
			} else if (mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_UMTS){
				return true;
			}
		}
		return false;
	}

	public static boolean isWifi(Context context) {
		boolean ret = false;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkINfo = cm.getActiveNetworkInfo();
			// Checks only that the active network is Wi-Fi, not that it is connected.
			if (networkINfo != null
					&& networkINfo.getType() == ConnectivityManager.TYPE_WIFI) {
				ret = true;
			}
		}
		return ret;
	}
}
