/*
 * A region name used to group radios, Serializable so it can be cached in RadioRegionData; the
 * name is stored as given.
 */
package fm.taolue.letu.object;

import java.io.Serializable;

/**
 * 电台地区: a region radios are listed by, cached in RadioRegionData.
 */
public class RadioRegion implements Serializable {
	private static final long serialVersionUID = 669286471009171728L;
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
