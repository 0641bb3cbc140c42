/*
 * Serializable cache record for the feed, holding the posts, the top ad list and a needForceUpdate
 * flag, stored under CAR_CIRCLE_CACHE_PATH.
 */
package fm.taolue.letu.carcircle;

import fm.taolue.letu.object.AdDomain;
import fm.taolue.letu.object.CacheData;
import fm.taolue.letu.util.Constant;

import java.io.Serializable;
import java.util.List;

public class CarCircleData extends CacheData implements Serializable {

	/**
	 * Changing this value makes cached instances written earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 6425263375487488295L;
	/**
	 * Appends the hash code of "car_circle" to the cache directory; String.hashCode is fixed by
	 * Java, so the path is the same on every run.
	 */
	public final static String CAR_CIRCLE_CACHE_PATH = Constant.DATA_CACHE_PATH + "car_circle".hashCode();

	private List<AdDomain> topList;
	private List<PostObject> list;
	// 本地缓存需要重写
	private boolean needForceUpdate;

	public CarCircleData() {
		super();	
	}

	public CarCircleData(List<PostObject> list) {
		super();
		this.list = list;
	}

	public List<AdDomain> getTopList() {
		return topList;
	}

	public void setTopList(List<AdDomain> topList) {
		this.topList = topList;
	}

	public List<PostObject> getList() {
		return list;
	}

	public void setList(List<PostObject> list) {
		this.list = list;
	}

	public boolean isNeedForceUpdate() {
		return needForceUpdate;
	}

	public void setNeedForceUpdate(boolean needForceUpdate) {
		this.needForceUpdate = needForceUpdate;
	}
}
