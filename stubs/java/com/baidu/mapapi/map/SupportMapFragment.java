/*
 * Stand-in for the Baidu map SDK's map fragment (com.baidu.mapapi.map.SupportMapFragment): its
 * BaiduMap exists from the start, and its MapView (which draws nothing) once the view is made.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private BaiduMap map = new BaiduMap(new MapStatus.Builder().build());
    private MapView mapView;

    public static SupportMapFragment newInstance(BaiduMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        fragment.map = new BaiduMap(options.mapStatus);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(getActivity(), map);
        return mapView;
    }

    public BaiduMap getBaiduMap() {
        return map;
    }

    public MapView getMapView() {
        return mapView;
    }
}
