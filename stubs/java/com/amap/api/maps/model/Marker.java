// Stand-in for the AMap SDK class: a marker on an AMap. It keeps its position, title, snippet,
// icon and attached object; remove() takes it off its map, showInfoWindow() asks the map's
// InfoWindowAdapter for the window view and keeps it until hideInfoWindow().
package com.amap.api.maps.model;

import android.view.View;

import java.util.Collection;
import java.util.function.Function;

public class Marker {
    private final Collection<Marker> map;
    private final Function<Marker, View> infoWindowMaker;
    private LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private Object object;
    private View infoWindow;

    /** Made by AMap.addMarker: map is the map's marker list, infoWindowMaker its adapter call. */
    public Marker(MarkerOptions options, Collection<Marker> map, Function<Marker, View> infoWindowMaker) {
        // Anchor, period and info-window offset from the options are not read here, while the
        // SDK's marker is drawn with them.
        this.map = map;
        this.infoWindowMaker = infoWindowMaker;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void showInfoWindow() {
        infoWindow = infoWindowMaker.apply(this);
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public void remove() {
        infoWindow = null;
        map.remove(this);
    }
}
