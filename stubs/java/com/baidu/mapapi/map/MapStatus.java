/*
 * Stand-in for the Baidu map SDK's camera (com.baidu.mapapi.map.MapStatus): centre, zoom and tilt.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

    final LatLng target;
    final float zoom;
    final float overlook;

    MapStatus(LatLng target, float zoom, float overlook) {
        this.target = target;
        this.zoom = zoom;
        this.overlook = overlook;
    }

    public static class Builder {

        private LatLng target;
        private float zoom = 12;
        private float overlook;

        public Builder overlook(float overlook) {
            this.overlook = overlook;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /**
         * No target setter here, unlike the SDK's Builder, so a built status has a null centre.
         */
        public MapStatus build() {
            return new MapStatus(target, zoom, overlook);
        }
    }
}
