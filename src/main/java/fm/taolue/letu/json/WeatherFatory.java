/*
 * Reads current weather from the "data" object of a response into a WeatherObject: humidity,
 * image, temperature, the description from "info", and the car wash tip from "xiche".
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.object.WeatherObject;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherFatory {

	public static WeatherObject getWeatherObject(String result) {
		WeatherObject forecast = null;
		// Empty input and any missing key both yield null, because the catch clears the object, so
		// callers never receive a half-filled one.
		if (TextUtils.isEmpty(result)) {
			forecast = null;
		} else {
			forecast = new WeatherObject();

			try {
				JSONObject jsonObject = new JSONObject(result);

				JSONObject resultObject = jsonObject.getJSONObject("data");

				forecast.setHumidity(resultObject.getString("humidity"));
				forecast.setImg(resultObject.getString("img"));
				forecast.setTemperature(resultObject.getString("temperature"));
				forecast.setWeather(resultObject.getString("info"));
				forecast.setCarWashTip(resultObject.getString("xiche"));
			} catch (JSONException e) {
				forecast = null;
			}
		}

		return forecast;
	}
}
