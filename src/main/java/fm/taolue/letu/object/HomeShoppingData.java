/*
 * Holds one home page mall column: titles in two languages, a link to the whole column, and its
 * product list. It is cached inside NewHomeData rather than on its own.
 */
package fm.taolue.letu.object;

import java.io.Serializable;
import java.util.List;

/**
 * 首页商城栏目，随 NewHomeData 写入缓存，所以必须可序列化
 * 
 */
public class HomeShoppingData implements Serializable {
	/**
	 * Changing this makes home data cached earlier unreadable.
	 */
	private static final long serialVersionUID = -6402958137720548316L;
	/** 栏目名称 */
	private String name;
	/** 栏目英文名称 */
	private String engname;
	/** 栏目链接 */
	private String url;
	/** 商品列表 */
	private List<HomeShoppingObject> homeShoppingObjects;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEngname() {
		return engname;
	}

	public void setEngname(String engname) {
		this.engname = engname;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * This url opens the whole mall column, while each HomeShoppingObject carries its own product
	 * link.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public List<HomeShoppingObject> getHomeShoppingObjects() {
		return homeShoppingObjects;
	}

	/**
	 * The list is stored by reference. Each HomeShoppingObject is Serializable, so the whole
	 * column is written with NewHomeData.
	 */
	public void setHomeShoppingObjects(List<HomeShoppingObject> homeShoppingObjects) {
		this.homeShoppingObjects = homeShoppingObjects;
	}
}
