/*
 * Sends each statistics report as an HTTP GET through MyRadioHttpClient, and every method returns
 * quietly when WebUtil reports no connection. The play, comment and ad-click reports build their
 * query string by hand and ignore the reply. That query holds the logged-in user's token (empty
 * when there is no user), an id, the Device.getIMEI value and, for some reports, the app version.
 * adStat alone reads the reply: it sends all locally stored ad display records in one request and
 * deletes them only after a successful StatResult. letuUpdate is gated by TimeHelper and records
 * its send time only on success.
 */
package fm.taolue.letu.stat;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.dao.factory.AdDAOFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.object.AdStatData;
import fm.taolue.letu.object.Result;
import fm.taolue.letu.user.User;
import fm.taolue.letu.util.MyRadioHttpClient;
import fm.taolue.letu.util.NetUtils;
import fm.taolue.letu.util.PublicFunction;
import fm.taolue.letu.util.TimeHelper;

import java.util.List;

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

/**
 * 统计的实现类
 *
 */
class StatUtilsImpl implements StatUtils {

    /**
     * Query value sent for Type.TRACK. playStat uses it as the default, so any type other than
     * RADIO is reported as this.
     */
    private static final String TRACK_TYPE = "radio";

    /**
     * Query value sent only for Type.RADIO.
     */
    private static final String RADIO_TYPE = "broadcast";

    /**
     * Used for the connection check, user lookup, device and version values and the ad DAO,
     * including inside callbacks that run after the method returns.
     */
    private Context context;

    public StatUtilsImpl(Context context) {
        this.context = context;
    }

    /**
     * how to use:
     * <p>
     * //track
     * <p>
     * StatUtils statUtils = StatUtilsFactory.getStatUtilsInstance(this);
     * <p>
     * statUtils.playStat(10001 , Type.TRACK);
     * <p>
     * //radio
     * <p>
     * statUtils.playStat(10001 , Type.RADIO);
     *
     * @param id
     */
    @Override
    public void playStat(int id, Type type) {
        // With no connection the play is dropped, not queued for later.
        if (WebUtil.isConnected(context)) {
            String typeStr = TRACK_TYPE;
            if (type == Type.RADIO) {
                typeStr = RADIO_TYPE;
            }
            // Without a logged-in user the token stays empty, and the query carries "token=" with
            // no value.
            String token = "";
            User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
            if (user != null) {
                token = user.getToken();
            }
            String idParam = "token=" + token + "&" + "radioid=" + id + "&" + "type=" + typeStr;
            // Example: id 10001 with Type.RADIO and no user gives a query starting
            // "token=&radioid=10001&type=broadcast", followed by mac, version and from=Android.
            String url = STAT_URL + "?" + idParam + "&" + "mac=" + Device.getIMEI(context) + "&" + "version=" + PublicFunction.getVersionName(context) + "&" + "from=" + "Android";
            // the full url carries the user token, so only the endpoint is logged
            Log.d("url", STAT_URL);
            // All four callbacks are empty, so a failed play report is neither retried nor
            // surfaced to the caller.
            MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        }
    }

    @Override
    public void adStat() {
        if (WebUtil.isConnected(context)) {
            // Records come from the local ad DAO; a null or empty list sends nothing and makes no
            // request.
            List<AdStatData> list = AdDAOFactory.getAdDAOInstance(context).getList();
            if (list != null && list.size() > 0) {

                StringBuilder adId = new StringBuilder();
                StringBuilder number = new StringBuilder();
                StringBuilder inputtime = new StringBuilder();

                final int size = list.size();

                // join the values of all records with commas
                for (int i = 0; i < size; i++) {
                    // The last record gets no trailing comma. Example: ad ids 5 and 7 with counts
                    // 3 and 1 give adid "5,7" and number "3,1". All three strings keep the list
                    // order, so the nth value in each belongs to the same record.
                    if (i < size - 1) {
                        adId.append(list.get(i).getAdId() + ",");
                        number.append(list.get(i).getDisplayCount() + ",");
                        inputtime.append(list.get(i).getDisplayDate() + ",");
                    } else {
                        adId.append(list.get(i).getAdId());
                        number.append(list.get(i).getDisplayCount());
                        inputtime.append(list.get(i).getDisplayDate());
                    }
                }

                // Unlike the other reports, these values go through RequestParams, which the loopj
                // client appends to the GET URL as an encoded query.
                RequestParams params = new RequestParams();
                params.put("source", "Android");
                params.put("user", Device.getIMEI(context));
                params.put("adid", adId.toString());
                params.put("inputtime", inputtime.toString());
                params.put("number", number.toString());
                // The callback captures the same list object and later passes it to doDelete, so
                // only the records that were sent are deleted.
                MyRadioHttpClient.get(AD_STAT_URL, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Any status other than 200, or a missing body, leaves the stored records
                        // untouched.
                        if (statusCode == 200 && responseBody != null) {
                            String entity = new String(responseBody);
                            if (entity != null) {
                                // Null here means the reply text was empty or unparsable, and the
                                // records are kept in that case too.
                                Result result = StatResultFactory.createResult(entity);
                                if (result != null) {

                                    // Success means the reply's "r" field was 1, as StatResult
                                    // defines it.
                                    if (result.isSuccess()) {
                                        // reported records are removed locally
                                        AdDAOFactory.getAdDAOInstance(context).doDelete(list);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 上报客户端设备与版本信息
     */
    @Override
    public void letuUpdate() {
        if (WebUtil.isConnected(context)) {
            // The whole report is skipped unless TimeHelper.Time2Update() returns true.
            if (TimeHelper.Time2Update()) {
                RequestParams params = new RequestParams();
                params.put("from", "Android");
                params.put("deviceid", Device.getIMEI(context));
                params.put("manu", Build.MANUFACTURER);
                params.put("osversion", Device.getPlatform());
                params.put("devicemodel", Device.getMODEL());
                // Screen size is sent as width x height, for example 1080x1920.
                params.put("display", Device.getDisplayWidth(context) + "x" + Device.getDisplayHeight(context));
                params.put("opname", Device.getOperatorName(context));
                params.put("network", NetUtils.getNetStateString(context));
                params.put("clientversion", PublicFunction.getVersionName(context));
                Log.d("params", params.toString());
                MyRadioHttpClient.get(LETU_CLIENT_UPDATE, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Only a successful reply records the send time; a failure leaves the
                        // stored time unchanged.
                        TimeHelper.setUpdateTime(System.currentTimeMillis());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }
                });
            }
        }
    }

    @Override
    public void commentTextStat(int id) {
        if (WebUtil.isConnected(context)) {
            String token = "";
            User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
            if (user != null) {
                token = user.getToken();
            }
            // Unlike playStat, no type parameter is sent; only the endpoint marks this as a text
            // comment.
            String idParam = "token=" + token + "&" + "radioid=" + id;
            String url = COMMENT_TEXT + "?" + idParam + "&" + "mac=" + Device.getIMEI(context) + "&" + "version=" + PublicFunction.getVersionName(context) + "&" + "from=" + "Android";
            Log.d("url", COMMENT_TEXT);
            // The reply is ignored, so a failed comment report is not retried.
            MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        }
    }

    /**
     * Builds exactly the same query as commentTextStat and differs only in sending it to
     * COMMENT_VOICE; the reply is ignored.
     */
    @Override
    public void commentVoiceStat(int id) {
        if (WebUtil.isConnected(context)) {
            String token = "";
            User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
            if (user != null) {
                token = user.getToken();
            }
            String idParam = "token=" + token + "&" + "radioid=" + id;
            String url = COMMENT_VOICE + "?" + idParam + "&" + "mac=" + Device.getIMEI(context) + "&" + "version=" + PublicFunction.getVersionName(context) + "&" + "from=" + "Android";
            Log.d("url", COMMENT_VOICE);
            MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        }
    }

    /**
     * Reports one ad click at once, unlike the batched displays in adStat. The id goes out as
     * "adid" and the device value as "user" rather than "mac", with source=Android and no version.
     */
    @Override
    public void voiceClickState(String avdid) {
        if (WebUtil.isConnected(context)) {
            String token = "";
            User user = UserUtilsFactory.getUserUtilsInstance(context).getUser();
            if (user != null) {
                token = user.getToken();
            }
            String idParam = "token=" + token + "&" + "adid=" + avdid;
            String url = AD_STATISTICS_URL + "?" + idParam + "&" + "user=" + Device.getIMEI(context) + "&" + "source=" + "Android";
            Log.d("url", AD_STATISTICS_URL);
            // Callbacks are empty, so a click report that fails is lost.
            MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        }
    }
}
