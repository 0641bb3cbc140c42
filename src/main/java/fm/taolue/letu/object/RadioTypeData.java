/*
 * Caches the list of radio types with a fetch time from CacheData at one fixed path, so every
 * caller reads and writes the same file.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.util.Constant;

import java.util.List;

/**
 * Cache of the radio types.
 */
public class RadioTypeData extends CacheData {
	/**
	 * The path is the cache directory plus the hash code of "radioType".
	 */
	public final static String CACHE_PATH = Constant.DATA_CACHE_PATH + "radioType".hashCode();
	/**
	 * Changing this makes the cached types unreadable.
	 */
	private static final long serialVersionUID = 1066002180961547706L;
	/**
	 * RadioType is Serializable, so this list is written together with the object.
	 */
	private List<RadioType> list;

	public List<RadioType> getList() {
		return list;
	}

	public void setList(List<RadioType> list) {
		this.list = list;
	}
}
