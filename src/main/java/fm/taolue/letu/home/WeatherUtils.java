/*
 * Contract for loading weather by city name, with results delivered to a listener.
 */
package fm.taolue.letu.home;

/**
 * 加载天气数据
 *
 */
public interface WeatherUtils {
	void getData(String city, OnGetWeatherListener listener);
}
