// Stand-in for the AMap SDK class: the navigation engine, not rebuilt. getInstance makes one
// engine, which reports onInitNaviSuccess to its listeners on the main looper once made.
// calculateDriveRoute reports onCalculateRouteSuccess (or onCalculateRouteFailure when a start or
// end is missing) on the main looper; startNavi, after a route, reports onStartNavi and one
// onNaviInfoUpdate holding the straight-line metres to the destination. destroy() drops the
// engine, so the next getInstance makes a new one.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {
    public static final int GPSNaviMode = 1;
    public static final int DrivingDefault = 0;

    /** Reported to onCalculateRouteFailure when there is no start or no end point. */
    private static final int ERROR_NO_POINTS = 2;

    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<AMapNaviListener>();
    private List<NaviLatLng> route;
    private boolean navigating;
    private int emulatorNaviSpeed = 60;

    private AMapNavi() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : listeners) {
                    l.onInitNaviSuccess();
                }
            }
        });
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /**
     * The speed is stored, but nothing here reads it; the SDK's emulator drives at this speed.
     */
    public void setEmulatorNaviSpeed(int speed) {
        emulatorNaviSpeed = speed;
    }

    /**
     * The strategy argument is ignored and no roads are routed: the route is only the first start
     * point, the waypoints and the last end point.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
            int strategy) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            route = null;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AMapNaviListener l : listeners) {
                        l.onCalculateRouteFailure(ERROR_NO_POINTS);
                    }
                }
            });
            return false;
        }
        List<NaviLatLng> points = new ArrayList<NaviLatLng>();
        points.add(from.get(0));
        if (wayPoints != null) {
            points.addAll(wayPoints);
        }
        points.add(to.get(to.size() - 1));
        route = points;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : listeners) {
                    l.onCalculateRouteSuccess();
                }
            }
        });
        return true;
    }

    public boolean startNavi(final int mode) {
        if (route == null) {
            return false;
        }
        navigating = true;
        NaviLatLng start = route.get(0);
        NaviLatLng end = route.get(route.size() - 1);
        // Only one update is sent, with the straight-line metres from start to end, fixed road
        // names and icon 0; the SDK keeps sending updates as the car moves.
        int metres = (int) AMapUtils.calculateLineDistance(new LatLng(start.getLatitude(), start.getLongitude()),
                new LatLng(end.getLatitude(), end.getLongitude()));
        final NaviInfo info = new NaviInfo("", "目的地", metres, 0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : listeners) {
                    l.onStartNavi(mode);
                }
                if (navigating) {
                    for (AMapNaviListener l : listeners) {
                        l.onNaviInfoUpdate(info);
                    }
                }
            }
        });
        return true;
    }

    public void stopNavi() {
        navigating = false;
    }

    public void destroy() {
        navigating = false;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
