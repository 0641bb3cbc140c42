// Stand-in for the AMap SDK class: a matched location during guidance. The stand-in engine never reports
// one; the type is here for the AMapNaviListener callbacks.
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
