/*
 * Cacheable holder for the home poster ad list. Its cache path appends the hash code of a fixed
 * key to the shared cache directory.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.util.Constant;

import java.io.Serializable;
import java.util.List;

public class HomePosterData extends CacheData implements Serializable {
	public final static String HOME_POSTER_CACHE_PATH = Constant.DATA_CACHE_PATH + "homeposter".hashCode();

	private List<AdDomain> list;

	public List<AdDomain> getList() {
		return list;
	}

	public void setList(List<AdDomain> list) {
		this.list = list;
	}
}
