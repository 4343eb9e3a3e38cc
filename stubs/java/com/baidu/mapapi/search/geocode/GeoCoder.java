/*
 * Stand-in for the Baidu search SDK's geocoder (com.baidu.mapapi.search.geocode.GeoCoder). The map
 * service and its address data cannot be had here, so neither an address nor the places near a
 * point can be worked out: every request is answered "not found" (SearchResult.ERRORNO) on the
 * main thread, to the listener set at that time.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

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
        post(() -> listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(null)));
    }

    private void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                answer.run();
            }
        });
    }
}
