/*
 * Serializable, cacheable holder for three ad lists: the index, sidebar and opening ads.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.util.Constant;

import java.io.Serializable;
import java.util.List;

public class AdData extends CacheData implements Serializable {
	/**
	 * The path is the data cache directory followed by the hash code of "ads"; String.hashCode is
	 * fixed by the Java specification, so the path is the same on every run.
	 */
	public static final String CACHE_PATH = Constant.DATA_CACHE_PATH
			+ "ads".hashCode();
	/**
	 * Changing this value makes objects serialized with the old value unreadable.
	 */
	private static final long serialVersionUID = -2946794838710406096L;
	private List<AdDomain> indexList;

	public List<AdDomain> getIndexList() {
		return indexList;
	}

	public void setIndexList(List<AdDomain> indexList) {
		this.indexList = indexList;
	}

	private List<AdDomain> sidebarList;

	public List<AdDomain> getSidebarList() {
		return sidebarList;
	}

	public void setSidebarList(List<AdDomain> sidebarList) {
		this.sidebarList = sidebarList;
	}

	private List<AdDomain> openingList;

	public List<AdDomain> getOpeningList() {
		return openingList;
	}

	public void setOpeningList(List<AdDomain> openingList) {
		this.openingList = openingList;
	}
}
