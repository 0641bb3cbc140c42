/*
 * Builds a GoodsObject from one goods item, taking an integer id and four required strings, with
 * desc, photo and link stored as description, photo URLs and URL; any missing key throws
 * JSONException.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.GoodsObject;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsBuilder implements JSONBuilder<GoodsObject> {

	@Override
	public GoodsObject build(JSONObject jsonObject) throws JSONException {
		GoodsObject goodsObject = new GoodsObject();
		goodsObject.setId(jsonObject.getInt("id"));
		goodsObject.setTitle(jsonObject.getString("title"));
		goodsObject.setDescription(jsonObject.getString("desc"));
		goodsObject.setPhotoUrls(jsonObject.getString("photo"));
		goodsObject.setUrl(jsonObject.getString("link"));
		return goodsObject;
	}

}
