/*
 * Serializable, cacheable wrapper for one article section: its type name, a "more" link and the
 * list of ArticialObject entries.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.util.Constant;

import java.io.Serializable;
import java.util.List;

/**
 * 文章数据包装类
 * 
 */
public class ArticalData extends CacheData implements Serializable {
	/**
	 * Fixed so that cached instances still deserialize after compatible changes to the class.
	 */
	private static final long serialVersionUID = -6988881842696299135L;
	/**
	 * 文章列表缓存路径
	 */
	public static final String RECOMMEND_CACHE_PATH = Constant.DATA_CACHE_PATH
			+ "artical".hashCode();
	private String articalTypeName;
	private String moreUrl;
	private List<ArticialObject> list;

	public ArticalData() {
		super();
	}

	/**
	 * Sets only the list; the type name and more URL stay null until their setters are called.
	 */
	public ArticalData(List<ArticialObject> list) {
		super();
		this.list = list;
	}

	public String getArticalTypeName() {
		return articalTypeName;
	}

	public void setArticalTypeName(String typeName) {
		this.articalTypeName = typeName;
	}

	public String getMoreUrl() {
		return moreUrl;
	}

	public void setMoreUrl(String moreUrl) {
		this.moreUrl = moreUrl;
	}

	public List<ArticialObject> getList() {
		return list;
	}

	public void setList(List<ArticialObject> list) {
		this.list = list;
	}

}
