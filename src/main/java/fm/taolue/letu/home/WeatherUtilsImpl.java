/*
 * Requests the weather for a city over HTTP and reports through an OnGetWeatherListener. A missing
 * network or an empty city fails at once with onFailure and then onFinish. Otherwise start and
 * finish are forwarded from the HTTP handler, and the response's errcode decides whether a
 * WeatherObject is parsed or no data is reported.
 */
package fm.taolue.letu.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.json.WeatherFatory;
import fm.taolue.letu.object.WeatherObject;
import fm.taolue.letu.util.MyRadioHttpClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.cylenor.sdk.network.WebUtil;

/**
 * 加载天气数据
 */
public class WeatherUtilsImpl implements WeatherUtils {
    private Context context;

    public WeatherUtilsImpl(Context context) {
        this.context = context;
    }

    @Override
    public void getData(String city, final OnGetWeatherListener listener) {
        // 判断是否有可用的网络连接
        if (!WebUtil.isConnected(context)) {
            // onFinish is sent on each early exit as well, because callers such as the home loader
            // mark the weather step done only in onFinish.
            listener.onFailure("没用可用的网络连接");
            listener.onFinish();
        } else {
            if (TextUtils.isEmpty(city)) {
                listener.onFailure("获取不到所在城市");
                listener.onFinish();
            } else {
                String url = "http://api.radio-app.example/utilsapi/getweather?city=" + city;
                Log.d("url", url);
                MyRadioHttpClient.get(url, null,
                        new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                // The listener's onStart is sent only when a request is actually
                                // made, not on the early exits.
                                listener.onStart();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // The library calls onFinish after onSuccess or onFailure, so the
                                // listener receives its result before finish.
                                listener.onFinish();
                            }

                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers, byte[] responseBody) {
                                String response = new String(responseBody);
                                try {
                                    JSONObject jsonObjectRoot = new JSONObject(response);
                                    // errcode selects the outcome: 0 parses and delivers the
                                    // weather, 1 reports no data, and any other value sends
                                    // neither onSuccess nor onFailure, leaving only onFinish.
                                    int errCode = jsonObjectRoot.getInt("errcode");
                                    switch (errCode) {
                                        case 0:
                                            WeatherObject weatherObject = WeatherFatory.getWeatherObject(response);
                                            // The parsed object is passed on without a null check;
                                            // the home loader ignores a null one.
                                            listener.onSuccess(weatherObject);
                                            break;
                                        case 1:
                                            listener.onFailure("无数据");
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (JSONException e) {
                                    // A body that is not JSON or lacks errcode is only logged, so
                                    // the listener gets just onFinish.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  byte[] responseBody, Throwable error) {
                                // The error body can be null, so it is logged only when present.
                                if (responseBody != null) {
                                    String response = new String(responseBody);
                                    Log.d("error", response);
                                }
                                // Every HTTP failure maps to the same fixed message, whatever the
                                // status code.
                                listener.onFailure("天气数据读取失败");
                            }
                        });
            }
        }
    }
}
