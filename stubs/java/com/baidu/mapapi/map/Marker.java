/*
 * Stand-in for the Baidu map SDK's marker (com.baidu.mapapi.map.Marker): it keeps its place,
 * icon, title and z-index.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    private LatLng position;
    final BitmapDescriptor icon;
    private final String title;
    final int zIndex;

    Marker(LatLng position, BitmapDescriptor icon, String title, int zIndex) {
        this.position = position;
        this.icon = icon;
        this.title = title;
        this.zIndex = zIndex;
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
}
