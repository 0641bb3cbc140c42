/*
 * Holds one navigation destination, with its coordinates as doubles and a flag for whether it is
 * saved.
 */
package fm.taolue.letu.drivingmode;

import java.io.Serializable;

/**
 * 一条导航历史：目的地名称和坐标，以及是否收藏。随 NaviHistoryCatch 写入缓存，所以必须可序列化
 * 
 */
public class NaviHistoryObject implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 目的地名称 */
	private String name;
	private double latitude;
	private double longitude;
	/** 是否已收藏 */
	private boolean collect;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Both coordinates default to 0.0, so an entry whose coordinates were never set points at 0,0.
	 */
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Starts false; an entry counts as saved only after setCollect(true).
	 */
	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}
}
