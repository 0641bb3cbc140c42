/*
 * A type name used to group radios, Serializable so it can be cached in RadioTypeData; the name is
 * stored as given.
 */
package fm.taolue.letu.object;

import java.io.Serializable;

/**
 * 电台类型: a kind radios are listed by, cached in RadioTypeData.
 */
public class RadioType implements Serializable {
	private static final long serialVersionUID = 1122835586730944714L;
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
