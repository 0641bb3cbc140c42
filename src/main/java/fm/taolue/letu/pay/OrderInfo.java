/*
 * Wraps the reply of the order call: errcode and errmsg report the outcome and data holds the
 * order. Unlike the cached objects, it does not implement Serializable.
 */
package fm.taolue.letu.pay;

/**
 * 下单接口的返回结果: errcode 0 means success, and only then is data set.
 */
public class OrderInfo {
	/** 返回码, 0 表示成功 */
	private int errcode;
	/** 提示信息 */
	private String errmsg;
	/** 订单信息 */
	private OrderInfoData data;

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public OrderInfoData getData() {
		return data;
	}

	public void setData(OrderInfoData data) {
		this.data = data;
	}
}
