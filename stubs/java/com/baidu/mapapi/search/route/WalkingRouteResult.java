/*
 * Stand-in for the Baidu search SDK's walking answer (com.baidu.mapapi.search.route.WalkingRouteResult):
 * one route through the given points, or "not found" when there are none.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class WalkingRouteResult extends SearchResult {

    private final List<WalkingRouteLine> routeLines;

    WalkingRouteResult(List<LatLng> points) {
        if (points == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
            routeLines = Collections.emptyList();
        } else {
            routeLines = Collections.singletonList(new WalkingRouteLine(points));
        }
    }

    public List<WalkingRouteLine> getRouteLines() {
        return routeLines;
    }
}
