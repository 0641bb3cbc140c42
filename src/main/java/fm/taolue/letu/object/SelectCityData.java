/*
 * Caches the province-to-city lists at one fixed path, with a fetch time from CacheData.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.util.Constant;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 城市列表缓存，省份对应其城市列表，没有下级城市的直辖市对应 null
 * 
 */
public class SelectCityData extends CacheData implements Serializable {
	/**
	 * The file name comes from the hash of "select_city"; changing the literal moves the cache path.
	 */
	public static final String CACHE_PATH = Constant.DATA_CACHE_PATH
			+ "select_city".hashCode();
	/**
	 * Changing this makes the cached city list unreadable.
	 */
	private static final long serialVersionUID = 6081942735560248193L;
	/** 省份到城市列表的映射，按插入顺序 */
	private Map<String, List<String>> cityMap;

	public Map<String, List<String>> getCityMap() {
		return cityMap;
	}

	/**
	 * The map is stored by reference and, with its lists, must be Serializable for the cache write
	 * to succeed. Passing an ordered map such as LinkedHashMap keeps the provinces in insertion
	 * order.
	 */
	public void setCityMap(Map<String, List<String>> cityMap) {
		this.cityMap = cityMap;
	}
}
