/*
 * Fills a HomePosterObject from one poster item: seven string fields copied as they are and two
 * time fields parsed from strings and scaled.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.HomePosterObject;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePosterBuilder implements JSONBuilder<HomePosterObject> {

    @Override
    public HomePosterObject build(JSONObject jsonObject) throws JSONException {
        HomePosterObject poster = new HomePosterObject();
        poster.setId(jsonObject.getString("id"));
        poster.setTitle(jsonObject.getString("title"));
        poster.setAdThumb(jsonObject.getString("thumb"));
        poster.setType(jsonObject.getString("type"));
        poster.setUrl(jsonObject.getString("url"));
        poster.setRadioId(jsonObject.getString("radioid"));
        poster.setProId(jsonObject.getString("proid"));
        poster.setDescription(jsonObject.getString("description"));
        // Times arrive as numeric strings and are multiplied by 1000, so "1500" becomes 1500000; a
        // non-numeric string throws NumberFormatException, which is not a JSONException.
        long startTime = Long.parseLong(jsonObject.getString("starttime")) * 1000;
        long endTime = Long.parseLong(jsonObject.getString("endtime")) * 1000;
        poster.setStartTime(startTime);
        poster.setEndTime(endTime);
        return poster;
    }

}
