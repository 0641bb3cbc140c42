/*
 * Describes one mall product on the home page: text, a single thumbnail, a link, two flags and two
 * prices, all stored as given. Its serialVersionUID must stay fixed, because the product is
 * written inside NewHomeData.
 */
package fm.taolue.letu.object;

import java.io.Serializable;

/**
 * 首页商城商品，随 NewHomeData 写入缓存，所以必须可序列化
 * 
 */
public class HomeShoppingObject implements Serializable {
	/**
	 * Changing this makes home data cached earlier unreadable.
	 */
	private static final long serialVersionUID = 5823017469382140657L;
	/** 商品ID */
	private int id;
	/** 标题 */
	private String title;
	/** 副标题 */
	private String subtitle;
	/** 描述 */
	private String description;
	/** 缩略图地址，只有一张 */
	private String photoUrls;
	/** 商品链接 */
	private String url;
	/** 是否品质商品 */
	private boolean quality;
	/** 是否海外商品 */
	private boolean overseas;
	/** 原价 */
	private String oriprice;
	/** 现价 */
	private String nowprice;

	/**
	 * The id is an int, while url is what opens the product page.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhotoUrls() {
		return photoUrls;
	}

	public void setPhotoUrls(String photoUrls) {
		this.photoUrls = photoUrls;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The flags are read with getQuality and getOverseas, not isQuality or isOverseas. Both are
	 * false on a new object until they are set.
	 */
	public boolean getQuality() {
		return quality;
	}

	public void setQuality(boolean quality) {
		this.quality = quality;
	}

	public boolean getOverseas() {
		return overseas;
	}

	public void setOverseas(boolean overseas) {
		this.overseas = overseas;
	}

	/**
	 * Prices are kept as received strings, so they keep their formatting but must be parsed before
	 * any arithmetic. As text, "100.00" sorts before "99.00", because '1' is less than '9'.
	 */
	public String getOriprice() {
		return oriprice;
	}

	public void setOriprice(String oriprice) {
		this.oriprice = oriprice;
	}

	/**
	 * nowprice is not checked against oriprice; either may be null or equal to the other.
	 */
	public String getNowprice() {
		return nowprice;
	}

	public void setNowprice(String nowprice) {
		this.nowprice = nowprice;
	}
}
