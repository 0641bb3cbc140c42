/*
 * Loads the home screen data through a chain of asynchronous HTTP requests and reports one
 * combined result. getData checks connectivity, then requests the home list for the stored
 * province and city. Only if that response parses to a non-null NewHomeData does it request
 * weather for the city, which is merged into the same object. Done and success flags, shared by
 * the callbacks, let getDataFinish wait until both the home and weather steps have ended. It then
 * caches the data and calls onSuccess, or calls onFailure if nothing loaded, followed by onFinish.
 * getHomeAudioChange is a separate single request for one page of audio items.
 */
package fm.taolue.letu.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.factory.CarCircleInfoUtilsFactory;
import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.WeatherUtilsFactory;
import fm.taolue.letu.json.NewHomeDataFactory;
import fm.taolue.letu.json.Track2CategoryFactory;
import fm.taolue.letu.object.CarCircleIconData;
import fm.taolue.letu.object.HomeAudioObject;
import fm.taolue.letu.object.WeatherObject;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.cylenor.sdk.network.WebUtil;

/**
 * 加载首页数据
 */
public class NewHomeUtilsImpl implements NewHomeUtils {
    /**
     * Set only in the home request's onFinish; together with loadWeatherDataDone it decides when
     * getDataFinish reports.
     */
    private boolean loadHomeDataDone;//加载标识
    private boolean loadHomeDataSuccess;//加载结果
    /**
     * Also set when no weather request will run (an empty city, or failed home data), so that
     * getDataFinish is not left waiting.
     */
    private boolean loadWeatherDataDone;//加载标识
    private boolean loadWeatherDataSuccess;//加载结果
    /**
     * Set when the car-circle step ends, but getDataFinish does not wait on it; only its success
     * flag affects the result.
     */
    private boolean loadCarCircleInfoDone;//车友圈数据加载标识
    private boolean loadCarCircleInfoSuccess;
    private Context context;
    /**
     * Assigned from the home response parser, or created empty by the weather or car-circle
     * callbacks if it is still null; this is the object that is cached and passed to onSuccess.
     */
    private NewHomeData homeData;//首页数据
    private WeatherObject weatherObject;//天气数据
    private CarCircleIconData carCircleIconData;//车友圈数据

    public NewHomeUtilsImpl(Context context) {
        this.context = context;
    }

    /**
     * 获取首页各项数据
     *
     * @param listener 监听者
     */
    @Override
    public void getData(final OnGetNewHomeDataListener listener) {
        // 判断是否有可用的网络连接
        if (!WebUtil.isConnected(context)) {
            // With no network only onFailure and onFinish are sent, so a listener can receive
            // onFinish without a prior onStart.
            listener.onFailure("没用可用的网络连接");
            listener.onFinish();
        } else {
            // onStart precedes any request; the matching onFinish comes later from getDataFinish,
            // once both the home and weather steps are done.
            listener.onStart();
            // 先加载首页数据, 成功后再加载天气数据
            getHomeData(listener);
        }
    }

    /**
     * 获取天气数据
     *
     * @param listener 监听器
     */
    private void getWeatherData(final OnGetNewHomeDataListener listener) {
        // Called only from the home request's onSuccess, which runs before that request's
        // onFinish.
        String city = MyRadioApplication.getInstance().getCity();
        // With no city the weather step ends at once, and getDataFinish does nothing yet because
        // loadHomeDataDone is set only afterwards in the home onFinish, which then completes the
        // load.
        if (TextUtils.isEmpty(city)) {
            loadWeatherDataDone = true;
            getDataFinish(listener);
        } else {
            WeatherUtils weather = WeatherUtilsFactory
                    .getWeatherUtilsInstance(context);
            weather.getData(city, new OnGetWeatherListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(WeatherObject object) {
                    // A null result leaves loadWeatherDataSuccess false, and the home data is
                    // still reported if it loaded.
                    if (object != null) {
                        // 设置数据
                        weatherObject = object;
                        // The weather data is attached to the same object that getDataFinish
                        // caches and returns.
                        if (homeData == null) {
                            homeData = new NewHomeData();
                        }
                        homeData.setWeatherData(weatherObject);
                        loadWeatherDataSuccess = true;
                    }
                }

                @Override
                public void onFailure(String error) {

                }

                @Override
                public void onFinish() {
                    // Weather completion, whether it succeeded or not, is signalled only here; if
                    // the home onFinish already ran, this call is the one that reports the result.
                    loadWeatherDataDone = true;
                    getDataFinish(listener);
                }
            });
        }
    }

    /**
     * 加载车友圈数据
     *
     * @param listener 监听器
     */
    private void getCarCircleInfo(final OnGetNewHomeDataListener listener) {
        // Follows the weather step's pattern: an empty city marks the step done at once without
        // making a request.
        String city = MyRadioApplication.getInstance().getCity();
        if (TextUtils.isEmpty(city)) {
            loadCarCircleInfoDone = true;
            getDataFinish(listener);
        } else {
            CarCircleInfoUtilsFactory.getCarCircleInfoUtilsInstance(context)
                    .getData(city, new OnGetCarCircleInfoListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(CarCircleIconData data) {
                    if (data != null) {
                        carCircleIconData = data;
                        // The car-circle data is marked updated and written to its own cache path
                        // before it is attached to homeData.
                        carCircleIconData.setDataUpdated();
                        // Save Data
                        FileUtilsFactory.getFileUtilsInstance().saveObject2File(carCircleIconData,
                                CarCircleIconData.CACHE_PATH);
                        if (homeData == null) {
                            homeData = new NewHomeData();
                        }
                        homeData.setCarCircleIconData(carCircleIconData);
                        loadCarCircleInfoSuccess = true;
                    }
                }

                @Override
                public void onFailure(String error) {

                }

                @Override
                public void onFinish() {
                    loadCarCircleInfoDone = true;
                    getDataFinish(listener);
                }
            });
        }
    }

    /**
     * 获取首页数据
     *
     * @param listener 监听器
     */
    private void getHomeData(final OnGetNewHomeDataListener listener) {
        // Missing values become empty strings, because concatenating a null would put the text
        // "null" into the query.
        String city = "";
        String province = "";
        if (MyRadioApplication.getInstance().getCity() != null) {
            city = MyRadioApplication.getInstance().getCity();
        }
        if (MyRadioApplication.getInstance().getProvince() != null) {
            province = MyRadioApplication.getInstance().getProvince();
        }
        String url = "http://api.radio-app.example/index/getListv2?province=" + province + "&city=" + city;
        Log.d("home_url", url);
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String response = new String(responseBody);
                // homeData is replaced by the parse result, which may be null; only a non-null
                // result counts as success and starts the weather request.
                homeData = NewHomeDataFactory.getData(response, context);
                if (homeData != null) {
                    loadHomeDataSuccess = true;
                    homeData.setDataUpdated();
                    // 首页数据加载成功后请求天气数据
                    getWeatherData(listener);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The library runs onFinish after onSuccess or onFailure, so loadHomeDataSuccess
                // is final by this point.
                loadHomeDataDone = true;
                // 首页数据失败时不会再请求天气数据
                if (!loadHomeDataSuccess) {
                    // When the home data failed, no weather request was started, so the weather
                    // step is marked done here; without this, getDataFinish would never report.
                    loadWeatherDataDone = true;
                }
                // If the weather request is still running, this call does nothing, and the weather
                // onFinish completes the load instead.
                getDataFinish(listener);
            }
        });
    }

    /**
     * 获取数据是否完成
     *
     * @param listener 监听者
     */
    private void getDataFinish(final OnGetNewHomeDataListener listener) {
        // Called at the end of every step, but it acts only once both the home and weather steps
        // are done.
        if (loadWeatherDataDone && loadHomeDataDone) {
            // Failure is reported only when no step succeeded; for example, home data loaded with
            // weather failed still reports success with the home data.
            if (!loadWeatherDataSuccess && !loadHomeDataSuccess && !loadCarCircleInfoSuccess) {
                listener.onFailure("加载失败");
            } else {
                // Set data updated to true
                homeData.setDataUpdated();

                // Save data
                FileUtilsFactory.getFileUtilsInstance().saveObject2File(homeData,
                        NewHomeData.CACHE_PATH);
                listener.onSuccess(homeData);
            }
            // onFinish follows either outcome.
            listener.onFinish();
        }
    }

    /**
     * Fetches one page of audio items in a single request, independent of the home load flags.
     */
    @Override
    public void getHomeAudioChange(final int page, final OnGetAudioChangeListener listener) {
        // 判断是否有可用的网络连接
        if (!WebUtil.isConnected(context)) {
            // The listener may be null, and every callback in this method is guarded.
            if (listener != null) {
                listener.onFailure("没用可用的网络连接");
                listener.onFinish();
            }
        } else {
            String url = "http://api.radio-app.example/radio/getCarfmRadio?page=" + page;
            MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String response = new String(responseBody);
                        JSONObject jsonObject = new JSONObject(response);
                        // The page number from the response, not the requested one, is passed to
                        // onSuccess together with the list parsed from the same body.
                        int carAudioPage = jsonObject.getInt("page");
                        List<HomeAudioObject> track2Categorys = Track2CategoryFactory.getHomeAudioList(response);
                        if (listener != null) {
                            listener.onSuccess(carAudioPage, track2Categorys);
                        }
                    } catch (JSONException e) {
                        // A body without valid JSON or without an integer page field ends here,
                        // with no listener callback.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        }
    }
}
