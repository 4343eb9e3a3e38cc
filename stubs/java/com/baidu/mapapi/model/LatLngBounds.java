/*
 * Stand-in for the Baidu map SDK's bounds (com.baidu.mapapi.model.LatLngBounds): the smallest box
 * around the points included. Built from no points it has no centre (null).
 */
package com.baidu.mapapi.model;

public class LatLngBounds {

    private final LatLng southwest;
    private final LatLng northeast;

    private LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        if (southwest == null) {
            return null;
        }
        return new LatLng((southwest.latitude + northeast.latitude) / 2,
                (southwest.longitude + northeast.longitude) / 2);
    }

    public static class Builder {

        private LatLng southwest;
        private LatLng northeast;

        public Builder include(LatLng point) {
            if (southwest == null) {
                southwest = point;
                northeast = point;
            } else {
                southwest = new LatLng(Math.min(southwest.latitude, point.latitude),
                        Math.min(southwest.longitude, point.longitude));
                northeast = new LatLng(Math.max(northeast.latitude, point.latitude),
                        Math.max(northeast.longitude, point.longitude));
            }
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds(southwest, northeast);
        }
    }
}
