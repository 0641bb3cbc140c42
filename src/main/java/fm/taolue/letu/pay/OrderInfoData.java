/*
 * Holds one merchant order's fields as plain strings (id, order number, title, total amount,
 * payment method and remark), with a getter and setter for each and no checks on any value; being
 * Serializable, an instance can be written out and read back whole.
 */
package fm.taolue.letu.pay;

import java.io.Serializable;

public class OrderInfoData implements Serializable {

  /**
   * A fixed serial version keeps stored or sent copies readable while the field set stays
   * compatible.
   */
  private static final long serialVersionUID = -2370739461314354122L;

  private String id;// 商家订单id

  private String fdOrderNum;// 商家订单号

  private String fdOrderTitle;// 订单名

  /**
   * The total is kept as text, so callers must parse it before any arithmetic; nothing here checks
   * its format.
   */
  private String fdSubtotal;// 订单总金额

  private String fdPayMod;// 支付方式

  private String fdOrderRemark;// 订单备注

  public String getFdPayMod() {
    return fdPayMod;
  }

  public void setFdPayMod(String fdPayMod) {
    this.fdPayMod = fdPayMod;
  }

  public String getFdSubtotal() {
    return fdSubtotal;
  }

  public void setFdSubtotal(String fdSubtotal) {
    this.fdSubtotal = fdSubtotal;
  }

  public String getFdOrderRemark() {
    return fdOrderRemark;
  }

  public void setFdOrderRemark(String fdOrderRemark) {
    this.fdOrderRemark = fdOrderRemark;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getFdOrderNum() {
    return fdOrderNum;
  }

  public void setFdOrderNum(String fdOrderNum) {
    this.fdOrderNum = fdOrderNum;
  }

  public String getFdOrderTitle() {
    return fdOrderTitle;
  }

  public void setFdOrderTitle(String fdOrderTitle) {
    this.fdOrderTitle = fdOrderTitle;
  }
}
