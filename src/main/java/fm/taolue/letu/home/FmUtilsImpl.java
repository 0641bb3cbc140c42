/*
 * Loads the radio page data with one GET request and caches it. getData checks connectivity; when
 * offline it reports failure then finish. Otherwise it calls onStart itself and hands the listener
 * to getFmData. getFmData builds the URL from the application's city and province and parses the
 * body through FmDataFactory. A non-null result is marked updated, reported as success and saved
 * to FmData.CACHE_PATH. The handler's onFinish ends every online request with listener.onFinish.
 */
package fm.taolue.letu.home;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.json.FmDataFactory;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;

import org.cylenor.sdk.network.WebUtil;

public class FmUtilsImpl implements FmHomeUtils{

    private Context context;
    /**
     * Overwritten by each response, with null when parsing fails.
     */
    private FmData homeData;

    public FmUtilsImpl(Context context) {
        this.context = context;
    }

    @Override
    public void getData(OnGetFmDataListener listener) {
        if(!WebUtil.isConnected(context)){
            listener.onFailure("没用可用的网络连接");
            listener.onFinish();
        }else {
            listener.onStart();
            getFmData(listener);
        }
    }

    private void getFmData(final OnGetFmDataListener listener) {
        // A null city or province becomes an empty query value, so the request still goes out,
        // e.g. "province=&city=".
        String city = "";
        String provice = "";

        if (MyRadioApplication.getInstance().getCity() != null) {
            city = MyRadioApplication.getInstance().getCity();
        }
        if (MyRadioApplication.getInstance().getProvince() != null) {
            provice = MyRadioApplication.getInstance().getProvince();
        }
        String url = "http://api.radioapp.example/fmindex/getList?"
                + "province=" + provice
                + "&city=" + city;
        Log.d("fm_url", url);
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String data = new String(responseBody);
                homeData = FmDataFactory.getData(data, context);
                // Only a non-null result is cached; a null parse becomes a failure and leaves the
                // earlier cache file in place.
                if (homeData != null) {
                    homeData.setDataUpdated();
                    listener.onSuccess(homeData);
                    FileUtilsFactory.getFileUtilsInstance().saveObject2File(homeData, FmData.CACHE_PATH);
                }else {
                    listener.onFailure("加载失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The listener gets one fixed message; the status code and error are not passed
                // on.
                listener.onFailure("加载失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                listener.onFinish();
            }
        });
    }
}
