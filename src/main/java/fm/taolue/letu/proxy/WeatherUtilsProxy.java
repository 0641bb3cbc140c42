/*
 * Forwards weather requests for a city to a WeatherUtilsImpl built from the given Context; the
 * city and listener pass through unchanged, and results arrive only via the listener.
 */
package fm.taolue.letu.proxy;

import android.content.Context;

import fm.taolue.letu.home.OnGetWeatherListener;
import fm.taolue.letu.home.WeatherUtils;
import fm.taolue.letu.home.WeatherUtilsImpl;

public class WeatherUtilsProxy implements WeatherUtils {
  private WeatherUtils mWeatherUtils;

  public WeatherUtilsProxy(Context mContext) {
    mWeatherUtils = new WeatherUtilsImpl(mContext);
  }

  @Override
  public void getData(String mCity, OnGetWeatherListener mOnGetWeatherListener) {
    mWeatherUtils.getData(mCity, mOnGetWeatherListener);

  }

}
