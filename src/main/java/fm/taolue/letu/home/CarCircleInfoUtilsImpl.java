/*
 * Fetches a city's club title and icon URLs over HTTP and hands them to a listener as a
 * CarCircleIconData. getData checks connectivity and a non-empty city first; if either check fails
 * it reports failure and finish at once. Otherwise it strips a trailing 市 from the city, keeps it
 * in mCity and sends a GET request. The response handler forwards start and finish to the listener
 * and parses the JSON body between them.
 */
package fm.taolue.letu.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.object.CarCircleIconData;
import fm.taolue.letu.util.MyRadioHttpClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.cylenor.sdk.network.WebUtil;

public class CarCircleInfoUtilsImpl implements CarCircleInfoUtils{

    /**
     * Used only for the connectivity check.
     */
    private Context context;
    /**
     * Kept in a field so the response handler can stamp it on the result; it holds the city from
     * the latest getData call.
     */
    private String mCity;

    public CarCircleInfoUtilsImpl(Context context) {
        this.context = context;
    }

    @Override
    public void getData(String city, final OnGetCarCircleInfoListener listener) {
        // Early exits call onFailure then onFinish without onStart, so a listener cannot rely on
        // onStart coming before onFinish.
        if(!WebUtil.isConnected(context)){
            listener.onFailure("没用可用的网络连接");
            listener.onFinish();
            return;
        }
        if (TextUtils.isEmpty(city)) {
            listener.onFailure("获取不到所在城市");
            listener.onFinish();
            return;
        }
        mCity = city;
        // Only one trailing character is removed, e.g. "上海市" becomes "上海".
        if (mCity.endsWith("市")) {
            mCity = mCity.substring(0, mCity.length() - 1);
        }

        String url = "http://api.radioapp.example/socialv2/getIcon?city=" + mCity;
        Log.d("url", url);
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                listener.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                listener.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String data = new String(responseBody);
                // An empty body is reported as success with a null result, so listeners must
                // accept null.
                if (TextUtils.isEmpty(data)) {
                    listener.onSuccess(null);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        CarCircleIconData carCircleIconData = new CarCircleIconData();
                        carCircleIconData.setCity(mCity);
                        // getString throws if title, icon or hovericon is missing, so all three
                        // keys are required; a missing key turns into a failure, and the handler's
                        // onFinish still follows.
                        carCircleIconData.setClubName(jsonObject.getString("title"));
                        carCircleIconData.setIconUrl(jsonObject.getString("icon"));
                        carCircleIconData.setIconHoverUrl(jsonObject.getString("hovericon"));
                        listener.onSuccess(carCircleIconData);
                    } catch (JSONException e) {
                        Log.d("error", e.toString());
                        listener.onFailure("获取数据失败");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The body can be null when no response arrived; it is only logged.
                if (responseBody != null) {
                    String data = new String(responseBody);
                    Log.d("error", data);
                }
                listener.onFailure("获取数据失败");
            }
        });
    }
}
