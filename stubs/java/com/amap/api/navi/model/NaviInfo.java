// Stand-in for the AMap SDK class: a guidance update (current road, next road, metres to the next
// step, turn icon type). The stand-in engine reports one when guidance starts.
package com.amap.api.navi.model;

public class NaviInfo {
    private final String currentRoadName;
    private final String nextRoadName;
    private final int curStepRetainDistance;
    private final int iconType;

    public NaviInfo(String currentRoadName, String nextRoadName, int curStepRetainDistance, int iconType) {
        this.currentRoadName = currentRoadName;
        this.nextRoadName = nextRoadName;
        this.curStepRetainDistance = curStepRetainDistance;
        this.iconType = iconType;
    }

    public String getCurrentRoadName() {
        return currentRoadName;
    }

    public String getNextRoadName() {
        return nextRoadName;
    }

    public int getCurStepRetainDistance() {
        return curStepRetainDistance;
    }

    public int getIconType() {
        return iconType;
    }
}
