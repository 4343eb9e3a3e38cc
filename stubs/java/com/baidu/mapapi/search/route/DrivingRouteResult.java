/*
 * Stand-in for the Baidu search SDK's driving answer (com.baidu.mapapi.search.route.DrivingRouteResult):
 * one route through the given points, or "not found" when there are none.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class DrivingRouteResult extends SearchResult {

    private final List<DrivingRouteLine> routeLines;

    DrivingRouteResult(List<LatLng> points) {
        if (points == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
            routeLines = Collections.emptyList();
        } else {
            routeLines = Collections.singletonList(new DrivingRouteLine(points));
        }
    }

    public List<DrivingRouteLine> getRouteLines() {
        return routeLines;
    }
}
