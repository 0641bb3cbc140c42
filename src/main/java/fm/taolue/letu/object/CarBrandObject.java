/*
 * A plain brand record, listed inside CarBrandCatch, whose four fields are strings stored exactly
 * as given.
 */
package fm.taolue.letu.object;

import java.io.Serializable;

/**
 * 汽车品牌，随 CarBrandCatch 写入缓存，所以必须可序列化
 * 
 */
public class CarBrandObject implements Serializable {
	/**
	 * Changing this makes brand lists cached earlier unreadable.
	 */
	private static final long serialVersionUID = -3261486410946820743L;
	/** 品牌ID */
	private String id;
	/** 品牌名称 */
	private String name;
	/** 首字母 */
	private String firstletter;
	/** 品牌图标地址 */
	private String logo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstletter() {
		return firstletter;
	}

	/**
	 * This letter places the brand under one of CarBrandCatch's side-bar letters. No case or
	 * length check is made here, so "a" and "A" are kept as different values.
	 */
	public void setFirstletter(String firstletter) {
		this.firstletter = firstletter;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
