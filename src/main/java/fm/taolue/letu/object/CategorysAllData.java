/*
 * Cacheable, serializable wrapper for a map from string keys to lists of Category objects.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.util.Constant;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 分类列表数据包装类
 * 
 */
public class CategorysAllData extends CacheData implements Serializable {
	/**
	 * The path is the data cache directory plus the hash code of "categorysAll", which is stable
	 * across runs.
	 */
	public static final String CACHE_PATH = Constant.DATA_CACHE_PATH
			+ "categorysAll".hashCode();
	private static final long serialVersionUID = 6313238317957322054L;
	private Map<String, List<Category>> list;

	/**
	 * Only this constructor exists, so every instance starts with the map it is given.
	 */
	public CategorysAllData(Map<String, List<Category>> list) {
		super();
		this.list = list;
	}

	public Map<String, List<Category>> getList() {
		return list;
	}

	public void setList(Map<String, List<Category>> list) {
		this.list = list;
	}
}
