// Stand-in for the AMap SDK class: the navigation view's callbacks. The stand-in AMapNaviView
// calls onNaviViewLoaded after onCreate; the others need a user's touch and are never called.
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviSetting();

    void onNaviCancel();

    boolean onNaviBackClick();

    void onNaviMapMode(int mode);

    void onNaviTurnClick();

    void onNextRoadClick();

    void onScanViewButtonClick();

    void onLockMap(boolean isLock);

    void onNaviViewLoaded();
}
