/*
 * Stand-in for the Baidu search SDK's route (com.baidu.mapapi.search.core.RouteLine): the points
 * it passes, from start to end.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteLine {

    private final List<LatLng> points;

    protected RouteLine(List<LatLng> points) {
        this.points = points;
    }

    /** Used by the route overlays in com.baidu.mapapi.overlayutil. */
    public List<LatLng> getPoints() {
        return points;
    }
}
