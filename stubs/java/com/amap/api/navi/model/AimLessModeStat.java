// Stand-in for the AMap SDK class: statistics while cruising without a route. The stand-in engine never reports
// one; the type is here for the AMapNaviListener callbacks.
package com.amap.api.navi.model;

public class AimLessModeStat {
}
