/*
 * Cacheable, serializable wrapper for a list of Category objects that can be stored under either
 * of two cache paths.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.util.Constant;

import java.io.Serializable;
import java.util.List;

/**
 * 分类列表数据包装类
 * 
 */
public class CategorysData extends CacheData implements Serializable {
	public static final String CACHE_PATH = Constant.DATA_CACHE_PATH
			+ "categorys".hashCode();
	/**
	 * A second path lets another list of the same type be cached without overwriting the one at
	 * CACHE_PATH.
	 */
	public static final String RECOMMEND_CACHE_PATH = Constant.DATA_CACHE_PATH
			+ "recommend".hashCode();
	private static final long serialVersionUID = -6827149601542480952L;
	private List<Category> list;

	public CategorysData(List<Category> list) {
		super();
		this.list = list;
	}

	public CategorysData() {
		super();
	}

	public List<Category> getList() {
		return list;
	}

	public void setList(List<Category> list) {
		this.list = list;
	}
}
