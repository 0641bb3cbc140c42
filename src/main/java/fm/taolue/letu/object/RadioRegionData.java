/*
 * Cacheable holder for the list of radio regions, saved under a key made from the hash code of a
 * fixed string.
 */
package fm.taolue.letu.object;

import fm.taolue.letu.util.Constant;

import java.util.List;

public class RadioRegionData extends CacheData {
	private static final long serialVersionUID = 7692858807440595919L;
	
	private List<RadioRegion> list;
	public final static String CACHE_PATH = Constant.DATA_CACHE_PATH + "radioRegion".hashCode();

	public List<RadioRegion> getList() {
		return list;
	}

	public void setList(List<RadioRegion> list) {
		this.list = list;
	}

}
