/*
 * Copies four fields of an AMap NaviInfo into a Serializable object, a snapshot that later changes
 * to the source do not affect. NaviBar and NaviBar1 read it to draw the next-turn bar.
 */
package fm.taolue.letu.drivingmode;

import com.amap.api.navi.model.NaviInfo;

import java.io.Serializable;

public class MyNaviInfo implements Serializable{
	private static final long serialVersionUID = -7243959088529967695L;
	private String currentRoadName;
	private int curStepRetainDistance;
	private String nextRoadName;
	private int iconType;
	
	/**
	 * naviInfo must not be null; the values are copied once, here.
	 */
	public MyNaviInfo(NaviInfo naviInfo) {
		super();
		this.currentRoadName = naviInfo.getCurrentRoadName();
		// NaviBar shows this value as the number of meters before the next road.
		this.curStepRetainDistance = naviInfo.getCurStepRetainDistance();
		this.nextRoadName = naviInfo.getNextRoadName();
		// NaviBar maps this value to a turn icon through its getIcon method.
		this.iconType = naviInfo.getIconType();
	}
	public String getCurrentRoadName() {
		return currentRoadName;
	}
	public void setCurrentRoadName(String currentRoadName) {
		this.currentRoadName = currentRoadName;
	}
	public int getCurStepRetainDistance() {
		return curStepRetainDistance;
	}
	public void setCurStepRetainDistance(int curStepRetainDistance) {
		this.curStepRetainDistance = curStepRetainDistance;
	}
	public String getNextRoadName() {
		return nextRoadName;
	}
	public void setNextRoadName(String nextRoadName) {
		this.nextRoadName = nextRoadName;
	}
	public int getIconType() {
		return iconType;
	}
	public void setIconType(int iconType) {
		this.iconType = iconType;
	}
	
	
}
