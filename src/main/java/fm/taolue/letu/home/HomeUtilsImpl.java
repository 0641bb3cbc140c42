/*
 * Loads the home page from three independent GET requests (start ad, hot recommendation list and
 * smart radio tracks) and merges the ones that succeed into one HomeData. Each success handler
 * caches its own piece and sets a success flag. Each onFinish sets its done flag and calls
 * getDataFinish, which acts only once all three are done. It then reports success if at least one
 * piece loaded, or failure otherwise, and finally finish. The flags and homeData are never reset,
 * so state from an earlier call carries over into a later call on the same instance.
 */
package fm.taolue.letu.home;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.factory.FileUtilsFactory;
import fm.taolue.letu.factory.UserUtilsFactory;
import fm.taolue.letu.json.AdFactory;
import fm.taolue.letu.json.RecomendCategoryFactory;
import fm.taolue.letu.json.TrackFactory;
import fm.taolue.letu.object.AdData;
import fm.taolue.letu.object.Category;
import fm.taolue.letu.object.CategorysData;
import fm.taolue.letu.object.Track;
import fm.taolue.letu.util.MyRadioHttpClient;

import java.util.List;

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

public class HomeUtilsImpl implements HomeUtils{

    private Context context;
    private HomeData homeData;

    /**
     * Set in each handler's onFinish whether the request succeeded or failed; getDataFinish waits
     * for all three.
     */
    private boolean loadAdDataDone;
    private boolean loadRecommendDataDone;
    private boolean loadSmartCategoryDone;

    /**
     * Set only when a response parsed into usable data; any one being true makes the whole load a
     * success.
     */
    private boolean loadAdDataSuccess;
    private boolean loadRecommendDataSuccess;
    private boolean loadSmartCategorySuccess;

    /**
     * Last parsed pieces, each also copied into homeData and cached under its own path.
     */
    private AdData adData;
    private CategorysData recommendData;
    private Category smartCategory;

    public HomeUtilsImpl(Context context) {
        this.context = context;
    }

    @Override
    public void getData(OnGetDataListener onGetDataListener) {
        if(!WebUtil.isConnected(context)){
            onGetDataListener.onFailure("没用可用的网络连接");
            onGetDataListener.onFinish();
        }else {
            onGetDataListener.onStart();
            // The three requests are started back to back without waiting, so their handlers can
            // finish in any order; the done flags, rather than call order, decide when to report.
            getAdData(onGetDataListener);
            getRecommendData(onGetDataListener);
            getSmartCategorysList(onGetDataListener);
        }
    }

    /**
     * 获得启动广告数据
     */
    private void getAdData(final OnGetDataListener onGetDataListener) {
        String url = "http://api.radioapp.example/advertise/getStart";

        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String data = new String(responseBody);
                // Stays null for a logged-out user; AdFactory receives it together with the device
                // IMEI.
                String fmToken = null;
                if (UserUtilsFactory.getUserUtilsInstance(context).isLogin()) {
                    fmToken = UserUtilsFactory.getUserUtilsInstance(context).getUser().getToken();
                }
                adData = AdFactory.getAdData(data, Device.getIMEI(context), fmToken);
                if (adData != null) {
                    // Whichever handler succeeds first creates homeData, and the others reuse it.
                    if (homeData == null) {
                        homeData = new HomeData();
                    }
                    homeData.setAdData(adData);
                    loadAdDataSuccess = true;
                    adData.setDataUpdated();
                    FileUtilsFactory.getFileUtilsInstance().saveObject2File(adData, AdData.CACHE_PATH);
                }
            }

            // A failure leaves the success flag false; onFinish still marks the request done.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadAdDataDone = true;
                getDataFinish(onGetDataListener);
            }
        });
    }

    /**
     * 获得推荐列表
     */
    private void getRecommendData(final OnGetDataListener onGetDataListener) {
        String url = "http://api.radioapp.example/programa/hotList";
        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String data = new String(responseBody);
                List<Category> list = RecomendCategoryFactory.getCategoryList(data);
                // A null or empty list counts as a failed load, and nothing is cached.
                if (list != null && list.size() > 0) {
                    loadRecommendDataSuccess = true;
                    recommendData = new CategorysData(list);
                    recommendData.setDataUpdated();
                    FileUtilsFactory.getFileUtilsInstance().saveObject2File(recommendData, CategorysData.RECOMMEND_CACHE_PATH);
                    if (homeData == null) {
                        homeData = new HomeData();
                    }
                    homeData.setRecommendData(recommendData);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadRecommendDataDone = true;
                getDataFinish(onGetDataListener);
            }
        });
    }

    /**
     * 获得智能电台节目列表
     */
    private void getSmartCategorysList(final OnGetDataListener onGetDataListener) {
        String url = "http://api.radioapp.example/radio/getSmart";

        MyRadioHttpClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String data = new String(responseBody);
                List<Track> list = TrackFactory.getTrackList(data);
                if (list != null && list.size() > 0) {
                    loadSmartCategorySuccess = true;
                    smartCategory = new Category();
                    // Fixed name; the cache file path comes from the category itself through
                    // getCachePath.
                    smartCategory.setName("smart");
                    smartCategory.setTrackList(list);
                    smartCategory.setDataUpdated();
                    FileUtilsFactory.getFileUtilsInstance().saveObject2File(smartCategory, smartCategory.getCachePath());
                    if (homeData == null) {
                        homeData = new HomeData();
                    }
                    homeData.setSmartCategory(smartCategory);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadSmartCategoryDone = true;
                getDataFinish(onGetDataListener);
            }
        });
    }

    private void getDataFinish(OnGetDataListener onGetDataListener) {
        // Each of the three onFinish handlers calls this, so only the last one to finish gets past
        // this check. For example, with ad and recommend done and smart still pending, nothing
        // happens until smart finishes.
        if (loadAdDataDone && loadRecommendDataDone && loadSmartCategoryDone) {
            if (loadAdDataSuccess || loadRecommendDataSuccess || loadSmartCategorySuccess) {
                // homeData is non-null here, because each success flag is set in the same block
                // that creates or reuses homeData.
                homeData.setDataUpdated();
                FileUtilsFactory.getFileUtilsInstance().saveObject2File(homeData, HomeData.CACHE_PATH);
                onGetDataListener.onSuccess(homeData);
            } else {
                onGetDataListener.onFailure("加载失败");
            }
            // Called after either onSuccess or onFailure, so the listener always gets a final
            // finish.
            onGetDataListener.onFinish();
        }
    }
}
