// Stand-in for the AMap SDK class: one place found by PoiSearch (title, address as the snippet,
// phone numbers separated by ';', position).
package com.amap.api.services.core;

public class PoiItem {
    private final String poiId;
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private final String tel;

    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet, String tel) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.tel = tel;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTel() {
        return tel;
    }

    @Override
    public String toString() {
        return title;
    }
}
