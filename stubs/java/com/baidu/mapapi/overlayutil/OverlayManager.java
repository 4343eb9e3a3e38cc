/*
 * Stand-in for the Baidu map SDK's overlay helper (com.baidu.mapapi.overlayutil.OverlayManager),
 * here holding what the route overlays share: a route's start and end markers on a BaiduMap, and
 * the map centred on the route. Taps on those markers go to onRouteNodeClick.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

    private final BaiduMap baiduMap;
    private final List<Marker> markers = new ArrayList<>();
    RouteLine route;

    OverlayManager(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    public boolean onRouteNodeClick(int index) {
        return false;
    }

    public final void addToMap() {
        if (route == null) {
            return;
        }
        List<LatLng> points = route.getPoints();
        // Only start and end markers are added; the SDK's route overlays also draw the route line.
        markers.add((Marker) baiduMap.addOverlay(new MarkerOptions().position(points.get(0)).icon(getStartMarker())));
        markers.add((Marker) baiduMap.addOverlay(
                new MarkerOptions().position(points.get(points.size() - 1)).icon(getTerminalMarker())));
    }

    public void zoomToSpan() {
        if (route == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : route.getPoints()) {
            builder.include(point);
        }
        // Only recentres, keeping the zoom; the SDK's zoomToSpan also zooms to fit the route's
        // bounds.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(builder.build().getCenter()));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        int index = markers.indexOf(marker);
        return index >= 0 && onRouteNodeClick(index);
    }
}
