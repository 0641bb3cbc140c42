/*
 * Holds the car circle name and its normal and selected icon addresses for one city, cached under
 * the fixed CACHE_PATH with a fetch time from CacheData. Because the city is stored with the
 * icons, a reader can compare it with the current city before reusing what was cached.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.util.Constant;

import java.io.Serializable;

/**
 * 当前城市的车友圈名称和图标，单独缓存，也随 NewHomeData 缓存
 * 
 */
public class CarCircleIconData extends CacheData implements Serializable {
	/**
	 * The file name comes from the hash of "car_circle_icon"; changing the literal moves the cache
	 * path.
	 */
	public static final String CACHE_PATH = Constant.DATA_CACHE_PATH
			+ "car_circle_icon".hashCode();
	/**
	 * Changing this makes the cached car circle icon unreadable.
	 */
	private static final long serialVersionUID = -4471058263390127581L;
	/** 所在城市 */
	private String city;
	/** 车友圈名称 */
	private String clubName;
	/** 图标地址 */
	private String iconUrl;
	/** 选中状态图标地址 */
	private String iconHoverUrl;

	public String getCity() {
		return city;
	}

	/**
	 * The city is stored as given. Comparing it with another city is left to the caller, so
	 * differences in spelling or case make two values differ.
	 */
	public void setCity(String city) {
		this.city = city;
	}

	public String getClubName() {
		return clubName;
	}

	public void setClubName(String clubName) {
		this.clubName = clubName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * Neither icon address is checked; null is stored and returned as is.
	 */
	public String getIconHoverUrl() {
		return iconHoverUrl;
	}

	public void setIconHoverUrl(String iconHoverUrl) {
		this.iconHoverUrl = iconHoverUrl;
	}
}
