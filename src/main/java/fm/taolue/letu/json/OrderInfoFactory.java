/*
 * Parses a JSON string into an OrderInfo through OrderInfoBuilder.
 */
package fm.taolue.letu.json;

import android.text.TextUtils;

import fm.taolue.letu.pay.OrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoFactory {
	public static OrderInfo getOrderInfo(String json){
		if (TextUtils.isEmpty(json)){
			return null;
		}
		// A JSONException returns this blank OrderInfo rather than null; only empty input yields
		// null.
		OrderInfo object = new  OrderInfo();
		try {
			JSONObject jsonObject = new JSONObject(json);
			OrderInfoBuilder builder = new OrderInfoBuilder();
			object = builder.build(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
