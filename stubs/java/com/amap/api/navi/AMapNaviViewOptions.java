// Stand-in for the AMap SDK class: display options of an AMapNaviView, kept only.
package com.amap.api.navi;

public class AMapNaviViewOptions {
    private boolean settingMenuEnabled;
    private boolean laneInfoShow = true;
    private boolean layoutVisible = true;
    private boolean trafficBarEnabled = true;

    public void setSettingMenuEnabled(boolean enabled) {
        settingMenuEnabled = enabled;
    }

    public void setLaneInfoShow(boolean show) {
        laneInfoShow = show;
    }

    public void setLayoutVisible(boolean visible) {
        layoutVisible = visible;
    }

    public void setTrafficBarEnabled(boolean enabled) {
        trafficBarEnabled = enabled;
    }
}
