/*
 * Holds one page of Radio objects with its fetch time. The object does not know its own file, so
 * callers must use the same path for reading and writing.
 */
package fm.taolue.letu.object;

import java.util.List;

/**
 * Cache of the first page of a radio list. Callers choose the file: RADIO_CACHE_PATH plus the
 * hash code of the list's type.
 */
public class RadiosData extends CacheData {
	/**
	 * Changing this makes the cached radio lists unreadable.
	 */
	private static final long serialVersionUID = -7526636918272254669L;
	/**
	 * Each Radio is itself a CacheData and carries its own update time besides this list's.
	 */
	private List<Radio> list;

	public List<Radio> getList() {
		return list;
	}

	public void setList(List<Radio> list) {
		this.list = list;
	}
}
