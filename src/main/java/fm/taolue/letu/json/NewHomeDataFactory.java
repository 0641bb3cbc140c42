/*
 * Assembles a NewHomeData from one JSON response by handing each section to its own factory or
 * builder. The ad and shortcut factories get the raw string, the Device.getIMEI value and the
 * current user's token. The other sections get values parsed here. The keys audio, newCar, carCare
 * and goods are required, while banner is optional. A JSONException in any of these steps discards
 * the partly filled object, and the method returns null.
 */
package fm.taolue.letu.json;

import android.content.Context;
import android.text.TextUtils;

import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.home.NewHomeData;
import fm.taolue.letu.object.AdData;
import fm.taolue.letu.object.AdDomain;
import fm.taolue.letu.object.HomeAudioData;
import fm.taolue.letu.object.HomeAudioDataFactory;
import fm.taolue.letu.object.HomeNewCarData;
import fm.taolue.letu.object.HomeNewCarFactory;
import fm.taolue.letu.object.HomeShoppingData;
import fm.taolue.letu.object.HomeShoppingFactory;
import fm.taolue.letu.object.HomeShortcutData;
import fm.taolue.letu.object.HomeShortcutFactory;
import fm.taolue.letu.user.User;

import org.json.JSONException;
import org.json.JSONObject;
import org.cylenor.sdk.device.Device;

public class NewHomeDataFactory {
	/**
	 * Returns null for null or empty input without touching the context. Otherwise the device
	 * value and the user are read before parsing, so both are fetched even when the JSON then
	 * fails.
	 */
	public static NewHomeData getData(String json,Context context){
		NewHomeData homeData = null;
		if (TextUtils.isEmpty(json)){
			return null;
		}else {
			homeData = new NewHomeData();
			String macString = Device.getIMEI(context);
			User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
			// Stays an empty string when getUser returns null, so the factories below never
			// receive a missing token from this branch.
			String token = "";
			if (user != null) {
				token = user.getToken();
			}
			try {
				JSONObject jsonObject = new JSONObject(json);
				AdData adData = AdNewFactory.getAdData(json, macString, token);
				// A null ad result leaves the ad field unset rather than writing null into it.
				if (adData != null) {
					homeData.setAdData(adData);
				}
				HomeShortcutData homeShortcutData = HomeShortcutFactory.getHomeShort(json, macString, token);
				homeData.setHomeShortcutData(homeShortcutData);
				// The audio section is passed on as a raw string, while newCar and carCare are
				// parsed as objects. A missing key throws, and the method returns null.
				HomeAudioData homeAudioData = HomeAudioDataFactory.getHomeAudioData(jsonObject.getString("audio"));
				homeData.setHomeAudioData(homeAudioData);
				HomeNewCarData homeNewCarData = HomeNewCarFactory.getHomeNewCarData(jsonObject.getJSONObject("newCar"));
				homeData.setHomeNewCarData(homeNewCarData);
				//用车广告
				HomeNewCarData homeCarCareData = HomeNewCarFactory.getHomeNewCarData(jsonObject.getJSONObject("carCare"));
				homeData.setHomeCarCareData(homeCarCareData);

				// Only the first banner entry is built. An absent or empty array leaves the banner
				// unset.
				if(jsonObject.has("banner") &&jsonObject.getJSONArray("banner")!=null&&jsonObject.getJSONArray("banner").length()>0) {
					//任意门广告
					AdBuilder adBuilder = new AdBuilder();
					AdDomain banner = adBuilder.build(jsonObject.getJSONArray("banner").getJSONObject(0));
					homeData.setBanner(banner);
				}

				HomeShoppingData homeShoppingData = HomeShoppingFactory.getHomeShoppingData(jsonObject.getJSONObject("goods"));
				homeData.setHomeShoppingData(homeShoppingData);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}

		}
		return homeData;
	}
}
