/*
 * Maps an order response object to an OrderInfo, always reading errcode and errmsg and filling
 * OrderInfoData only on success.
 */
package fm.taolue.letu.json;

import fm.taolue.letu.pay.OrderInfo;
import fm.taolue.letu.pay.OrderInfoData;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoBuilder implements JSONBuilder<OrderInfo> {

	@Override
	public OrderInfo build(JSONObject jsonObject) throws JSONException {
		OrderInfo object = new OrderInfo();
		object.setErrcode(jsonObject.getInt("errcode"));
		object.setErrmsg(jsonObject.getString("errmsg"));
		// Only errcode 0 reads data, so error responses may omit it. On 0, data and all six of its
		// fields are required, and a missing one throws JSONException.
		if (object.getErrcode() == 0){
			OrderInfoData data = new OrderInfoData();
			JSONObject jsonData = jsonObject.getJSONObject("data");
			data.setId(jsonData.getString("id"));
			data.setFdOrderNum(jsonData.getString("fdOrderNum"));
			// The subtotal is kept as the string getString returns, with no numeric parsing.
			data.setFdSubtotal(jsonData.getString("fdSubtotal"));
			data.setFdOrderTitle(jsonData.getString("fdOrderTitle"));
			data.setFdOrderRemark(jsonData.getString("fdOrderRemark"));
			data.setFdPayMod(jsonData.getString("fdPayMod"));
			object.setData(data);
		}
		return object;
	}

}
