/*
 * A plain id and name pair for one car model, with no checks on either value.
 */
package fm.taolue.letu.object;

/**
 * 汽车型号
 * 
 */
public class CarModelObject {
	/** 型号ID */
	private String id;
	/** 型号名称 */
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
