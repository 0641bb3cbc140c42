/*
 * Callbacks for one weather request: start, the parsed WeatherObject, an error message, and
 * finish.
 */
package fm.taolue.letu.home;

import fm.taolue.letu.object.WeatherObject;

public interface OnGetWeatherListener {
    void onStart();

    void onSuccess(WeatherObject object);

    void onFailure(String error);

    void onFinish();
}
