/*
 * Cacheable holder for the list of notice ads, stored under its own key in the shared cache
 * directory.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.util.Constant;

import java.io.Serializable;
import java.util.List;

public class NoticeData extends CacheData implements Serializable {
	private static final long serialVersionUID = 7479283238176838649L;
	
	public final static String NOTICE_CACHE_PATH = Constant.DATA_CACHE_PATH + "notice".hashCode();

	private List<AdDomain> list;

	/**
	 * Keeps the caller's list reference as it is; the no-argument constructor leaves the list null
	 * until setList is called.
	 */
	public NoticeData(List<AdDomain> list) {
		super();
		this.list = list;
	}

	public NoticeData() {
		super();
	}

	public List<AdDomain> getList() {
		return list;
	}

	public void setList(List<AdDomain> list) {
		this.list = list;
	}
}
