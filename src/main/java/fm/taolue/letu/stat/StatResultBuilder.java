/*
 * Maps a JSON reply to a StatResult: "r" becomes the code and "msg" the message, and a missing or
 * mistyped field throws JSONException.
 */
package fm.taolue.letu.stat;

import fm.taolue.letu.json.ResultBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广播统计构造器
 *
 */
public class StatResultBuilder implements ResultBuilder {
    @Override
    public StatResult build(JSONObject jObject) throws JSONException {
        StatResult result = new StatResult();
        result.setCode(jObject.getInt("r"));
        result.setMsg(jObject.getString("msg"));
        return result;
    }
}
