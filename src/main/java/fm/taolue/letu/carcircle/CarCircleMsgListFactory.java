/*
 * Turns a notification response into MsgObjects. It returns null for empty input; otherwise it
 * undoes Java escapes in the body, parses it, and passes each element of the "list" array through
 * CarCircleMsgBuilder.
 */
package fm.taolue.letu.carcircle;

import android.text.TextUtils;

import fm.taolue.letu.json.JSONBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarCircleMsgListFactory {
    public static List<MsgObject> getMsgList(String content) {
        List<MsgObject> msgObjects = null;
        if (TextUtils.isEmpty(content))
            return msgObjects;
        else
            msgObjects = new ArrayList<MsgObject>();
        try {
            content = StringEscapeUtils.unescapeJava(content);
            JSONObject jsonObject = new JSONObject(content);
            JSONArray list = jsonObject.getJSONArray("list");
            JSONBuilder<MsgObject> builder = new CarCircleMsgBuilder();
            for (int i = 0; i < list.length(); i++) {
                msgObjects.add(builder.build(list.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // Any JSONException, including a missing key in a single element, discards the whole
            // list and returns null.
            e.printStackTrace();
            msgObjects = null;
        }
        return msgObjects;
    }
}
