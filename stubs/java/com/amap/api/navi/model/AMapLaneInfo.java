// Stand-in for the AMap SDK class: lane information shown at a junction. The stand-in engine never reports
// one; the type is here for the AMapNaviListener callbacks.
package com.amap.api.navi.model;

public class AMapLaneInfo {
}
