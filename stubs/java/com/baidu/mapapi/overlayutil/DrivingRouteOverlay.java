/*
 * Stand-in for the Baidu map SDK's driving route overlay
 * (com.baidu.mapapi.overlayutil.DrivingRouteOverlay). No line is drawn, so its colour is only
 * asked of subclasses by a renderer.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay extends OverlayManager {

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine line) {
        route = line;
    }

    public int getLineColor() {
        return 0;
    }
}
