/*
 * Stand-in for the Baidu search SDK's route search (com.baidu.mapapi.search.route.RoutePlanSearch).
 * The map service cannot be had here: a route is answered on the main thread as the straight legs
 * through the plan nodes it is given (start, stops, end), or "not found" when a node has no place.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoutePlanSearch {

    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public void drivingSearch(DrivingRoutePlanOption option) {
        List<PlanNode> nodes = new ArrayList<>();
        nodes.add(option.from);
        nodes.addAll(option.passBy);
        nodes.add(option.to);
        DrivingRouteResult result = new DrivingRouteResult(pointsOf(nodes));
        post(() -> listener.onGetDrivingRouteResult(result));
    }

    public void walkingSearch(WalkingRoutePlanOption option) {
        WalkingRouteResult result = new WalkingRouteResult(pointsOf(Arrays.asList(option.from, option.to)));
        post(() -> listener.onGetWalkingRouteResult(result));
    }

    public void destroy() {
        listener = null;
    }

    /** The nodes' places in order, or null when one of them has none. */
    private static List<LatLng> pointsOf(List<PlanNode> nodes) {
        List<LatLng> points = new ArrayList<>();
        for (PlanNode node : nodes) {
            if (node == null || node.location == null) {
                return null;
            }
            points.add(node.location);
        }
        return points;
    }

    private void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                answer.run();
            }
        });
    }
}
