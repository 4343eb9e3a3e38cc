/*
 * Stand-in for the Baidu map SDK's map options (com.baidu.mapapi.map.BaiduMapOptions): it keeps
 * what the app sets.
 */
package com.baidu.mapapi.map;

public class BaiduMapOptions {

    MapStatus mapStatus = new MapStatus.Builder().build();
    boolean compassEnabled;
    boolean zoomControlsEnabled;

    public BaiduMapOptions mapStatus(MapStatus status) {
        mapStatus = status;
        return this;
    }

    public BaiduMapOptions compassEnabled(boolean enabled) {
        compassEnabled = enabled;
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }
}
