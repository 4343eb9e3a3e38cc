/*
 * Stand-in for the Baidu search SDK's geocoder (com.baidu.mapapi.search.geocode.GeoCoder). The map
 * service and its address data cannot be had here. No address can be turned into a point, so a
 * geocode is answered "not found" (SearchResult.ERRORNO); the one place known near a point is the
 * point itself, so a reverse geocode answers that place, named by its coordinates ("lat,lng") and
 * with no city, or "not found" for no point (0,0 included, the app's mark of an unknown position).
 * Answers come on the main thread, to the listener set at that time; after destroy, to none.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void geocode(GeoCodeOption option) {
        post(() -> listener.onGetGeoCodeResult(new GeoCodeResult(null)));
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng point = option.location;
        List<PoiInfo> places = null;
        if (point != null && (point.latitude != 0 || point.longitude != 0)) {
            PoiInfo place = new PoiInfo();
            place.name = String.format(Locale.ROOT, "%.6f,%.6f", point.latitude, point.longitude);
            place.location = point;
            places = Collections.singletonList(place);
        }
        List<PoiInfo> answer = places;
        post(() -> listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(answer)));
    }

    public void destroy() {
        listener = null;
    }

    private void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                answer.run();
            }
        });
    }
}
