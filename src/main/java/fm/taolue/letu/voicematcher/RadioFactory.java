/*
 * Builds the RecognizeRadio for a matched station from its activity-list response, parsing each
 * entry with RadioActivityBuilder and stamping every activity with the station's top-level
 * radioname and logo.
 */
package fm.taolue.letu.voicematcher;

import android.text.TextUtils;

import fm.taolue.letu.json.JSONBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类获取电台的名称、台标和直播活动列表
 */
public class RadioFactory {
    /**
     * 把JSON字符串解析成RecognizeRadio对象
     */
    public static RecognizeRadio getRadio(String json) {
        RecognizeRadio recognizeRadio = null;
        // Null or empty input yields null, while a response whose errcode is not 0 yields a
        // RecognizeRadio with no name, logo or activities; VoiceMatchUtilsImpl reports any
        // non-null result as a match.
        if (!TextUtils.isEmpty(json)) {
            List<RadioActivity> activityList = new ArrayList<RadioActivity>();
            recognizeRadio = new RecognizeRadio();
            JSONBuilder<RadioActivity> builder = new RadioActivityBuilder();
            try {
                JSONObject object = new JSONObject(json);
                int errcode = object.getInt("errcode");
                if (errcode == 0) {
                    // Unlike in RadioActivityBuilder, radioname and logo are required here, so if
                    // either is missing the exception makes the whole result null.
                    String name = object.getString("radioname");
                    String logo = object.getString("logo");
                    JSONArray jsonarray = object.getJSONArray("data");
                    for (int i = 0, len = (jsonarray.length()); i < len; i++) {
                        RadioActivity activity = builder.build(jsonarray.getJSONObject(i));
                        if (activity != null) {
                            // Top-level values overwrite whatever the element carried; for
                            // example, two data entries give two activities with the same
                            // radioname and logo.
                            activity.setRadioName(name);
                            activity.setLogo(logo);
                            activityList.add(activity);
                            recognizeRadio.getActivities().add(activity);
                        }
                    }
                    // Name and logo are set only after every entry has parsed, because an
                    // exception mid-loop discards the whole object in the catch below.
                    recognizeRadio.setName(name);
                    recognizeRadio.setLogo(logo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                recognizeRadio = null;
            }

        }
        return recognizeRadio;
    }

}
