/*
 * Supplies the presenter's data: preLoadSpecialData fetches the special shake activity for the
 * user's city, parses it with ShakeSpecialFactory and hands it to the callback. The latest parsed
 * result is kept in specialShakeData. The callback receives the parsed object on success and null
 * on failure, so the caller hears back either way.
 */
package fm.taolue.letu.voicematcher;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fm.taolue.letu.json.ShakeSpecialFactory;
import fm.taolue.letu.object.ShakeLiveObject;
import fm.taolue.letu.util.MyRadioApplication;
import fm.taolue.letu.util.MyRadioHttpClient;

public class VoiceMatcherModel implements IModel {
    private ShakeLiveObject specialShakeData;
    private Context context;
    public VoiceMatcherModel(Context con) {
        context = con;
    }


    @Override
    public void getLiveData() {

    }

    @Override
    public void preLoadSpecialData(final ISpecialDataCallback callback) {
        final MyRadioApplication application = MyRadioApplication.getInstance();
        // A null city falls back to an empty string, so the query never carries the text null.
        String city = "";
        if (application.getCity() != null) {
            city = application.getCity();
        }
        String action = "http://api.radio.example//lotteryactive/special?teststatus=0&city=" + city;
        MyRadioHttpClient.get(action, null, new AsyncHttpResponseHandler() {
            @Override
            public void onStart()
            {
                super.onStart();
            }

            @Override
            public void onSuccess(int arg0, Header[] headers, byte[] arg2)
            {
                String result = new String(arg2);
                // The result is cached on the model before the callback runs.
                specialShakeData = ShakeSpecialFactory.getShakeLiveObject(result);
                callback.onSpecialDataResult(specialShakeData);
            }

            @Override
            public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable error)
            {
                // A failed request yields null, the same value the presenter passes to the view
                // when offline.
                callback.onSpecialDataResult(null);
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
            }
        });

    }
}
