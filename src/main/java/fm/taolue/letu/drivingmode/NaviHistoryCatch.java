/*
 * Holds the navigation history list for saving to file, newest first, with each location listed
 * once.
 */
package fm.taolue.letu.drivingmode;

import fm.taolue.letu.object.CacheData;

import java.util.ArrayList;
import java.util.List;

public class NaviHistoryCatch extends CacheData {
	private List<NaviHistoryObject> naviHistoryObjects;

	public List<NaviHistoryObject> getNaviHistoryObjects() {
		return naviHistoryObjects;
	}

	public void setNaviHistoryObjects(List<NaviHistoryObject> naviHistoryObjects) {
		this.naviHistoryObjects = naviHistoryObjects;
	}
	
	/**
	 * 添加或更新
	 * @param naviHistoryObject
	 */
	public void addItem(NaviHistoryObject naviHistoryObject){
		if(naviHistoryObjects == null){
			naviHistoryObjects = new ArrayList<NaviHistoryObject>();
		}
		
		if(naviHistoryObjects.size() > 0){
			// Walks from the end so a removal does not shift entries still to be checked, and
			// drops every entry with exactly equal latitude and longitude.
			for(int i=naviHistoryObjects.size()-1; i>-1; i--){
				NaviHistoryObject tmpObject = naviHistoryObjects.get(i);
				if(tmpObject.getLatitude() == naviHistoryObject.getLatitude()
						&& tmpObject.getLongitude() == naviHistoryObject.getLongitude()){
					naviHistoryObjects.remove(i);
				}
			}
		}
		
		// A list of 11 is cut to 10 before the insert, so a list built only here stops growing at
		// 11.
		if(naviHistoryObjects.size() > 10){
			naviHistoryObjects.remove(naviHistoryObjects.size()-1);
		}
		
		naviHistoryObjects.add(0, naviHistoryObject);
	}
}
