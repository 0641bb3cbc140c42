// Stand-in for the AMap SDK class: a traffic facility ahead, from the guidance core. The stand-in
// engine never reports one; the type is here for the AMapNaviListener callbacks.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
