// Stand-in for the AMap SDK class: a traffic facility (camera, limit) ahead. The stand-in engine never reports
// one; the type is here for the AMapNaviListener callbacks.
package com.amap.api.navi.model;

public class AMapNaviTrafficFacilityInfo {
}
