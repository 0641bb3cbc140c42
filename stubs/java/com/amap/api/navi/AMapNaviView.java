// Stand-in for the AMap SDK class: the navigation view. Nothing is drawn; it is a plain
// FrameLayout holding a MapView, whose AMap getMap() returns. It keeps the options, lock tilt,
// traffic-line and overview state the code sets, and reports onNaviViewLoaded (on the main looper)
// after onCreate.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

public class AMapNaviView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MapView mapView;
    private AMapNaviViewListener listener;
    private AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
    private int lockTilt;
    private boolean trafficLine = true;
    private boolean routeOverview;

    public AMapNaviView(Context context) {
        super(context);
        init(context);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AMapNaviView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mapView = new MapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNaviViewLoaded();
                }
            }
        });
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
    }

    public AMap getMap() {
        return mapView.getMap();
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        viewOptions = options;
    }

    /**
     * The angle is only stored here; the SDK tilts the locked camera by it.
     */
    public void setLockTilt(int tilt) {
        lockTilt = tilt;
    }

    /**
     * The flag is only stored here; the SDK shows or hides the traffic colours on the route line.
     */
    public void setTrafficLine(boolean show) {
        trafficLine = show;
    }

    public boolean isTrafficLine() {
        return trafficLine;
    }

    public boolean isRouteOverviewNow() {
        return routeOverview;
    }

    /**
     * Only the flag changes here; the SDK's view also moves the camera so the whole route is
     * shown.
     */
    public void displayOverview() {
        routeOverview = true;
    }

    public void recoverLockMode() {
        routeOverview = false;
    }
}
