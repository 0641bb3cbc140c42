/*
 * Maps one shop item to a HomeShoppingObject, turning two string flags into booleans and keeping
 * both prices as the strings received. Each key is required; one missing throws JSONException.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.object.HomeShoppingObject;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeShoppingBuilder implements JSONBuilder<HomeShoppingObject> {
    @Override
    public HomeShoppingObject build(JSONObject jsonObject) throws JSONException {

        HomeShoppingObject goodsObject = new HomeShoppingObject();
        goodsObject.setId(jsonObject.getInt("id"));
        goodsObject.setTitle(jsonObject.getString("title"));
        goodsObject.setSubtitle(jsonObject.getString("subtitle"));
        goodsObject.setDescription(jsonObject.getString("desc"));
        goodsObject.setPhotoUrls(jsonObject.getString("thumb"));
        goodsObject.setUrl(jsonObject.getString("link"));
        String quality_str = jsonObject.getString("quality");
        // Only the exact string "0" clears the flag; "1", "2" or an empty string all set it, and
        // the overseas flag below follows the same rule.
        goodsObject.setQuality(!quality_str.equals("0"));
        String overseas_str = jsonObject.getString("overseas");
        goodsObject.setOverseas(!overseas_str.equals("0"));
        goodsObject.setOriprice(jsonObject.getString("oriprice"));
        goodsObject.setNowprice(jsonObject.getString("nowprice"));
        return goodsObject;
    }

}
