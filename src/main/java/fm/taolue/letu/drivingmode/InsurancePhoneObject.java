/*
 * Holds one insurer's name, phone number and icon url, all kept as the strings received.
 */
package fm.taolue.letu.drivingmode;

import java.io.Serializable;

/**
 * 保险公司电话，随 InsurancePhoneCatch 写入缓存，所以必须可序列化
 * 
 */
public class InsurancePhoneObject implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 保险公司名称 */
	private String name;
	/** 电话号码 */
	private String mobile;
	/** 图标地址 */
	private String thumb;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Stored as a String, so leading zeros and symbols survive exactly as given.
	 */
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
