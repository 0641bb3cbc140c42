/*
 * Cacheable wrapper for one goods section: a type name, a "more" link and a list of GoodsObject.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.util.Constant;

import java.io.Serializable;
import java.util.List;

/**
 * With no explicit serialVersionUID, Java derives one from the class structure, so changing the
 * fields changes the id that serialized copies are checked against.
 */
public class GoodsData extends CacheData implements Serializable {
	public static final String RECOMMEND_CACHE_PATH = Constant.DATA_CACHE_PATH
			+ "goods".hashCode();
	private String typeName;
	private String moreUrl;
	private List<GoodsObject> list;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getMoreUrl() {
		return moreUrl;
	}

	public void setMoreUrl(String moreUrl) {
		this.moreUrl = moreUrl;
	}

	public List<GoodsObject> getList() {
		return list;
	}

	public void setList(List<GoodsObject> list) {
		this.list = list;
	}
}
