/*
 * Shows a walking route on the Baidu map from the device's current location to a destination
 * passed in the launching intent. The destination arrives either as latitude and longitude extras
 * or, when one of them is zero, as an address that is geocoded within the start city. Map load,
 * each location fix and a successful geocode result all call searchRoute while no search has been
 * issued. searchRoute waits until both endpoints are known, so whichever of these arrives last
 * starts the walking search. A successful result is drawn as an overlay with custom start and end
 * icons, and the map zooms to fit it.
 */
package com.norsaro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.lanlelio.ticket.R;

/**
 * Registers itself in onCreate as the map-loaded callback and the route-plan listener.
 * onReceiveLocation overrides the base activity's location handling, which is fed by the
 * locationClient configured in onCreate.
 */
public class MapRouteActivity extends BaseActivity implements View.OnClickListener,
        BaiduMap.OnMapLoadedCallback, OnGetRoutePlanResultListener {

    private MapView mapView;
    private BaiduMap baiduMap;
    private GeoCoder geoCoder;
    private InfoWindow infoWindow;

    /**
     * Latest location fix, replaced on every onReceiveLocation; while it is null, searchRoute
     * returns at once.
     */
    LatLng currentLatLng = null;
    /**
     * Destination point, set in onCreate from the coordinate extras or later by geoCodeListener;
     * if geocoding fails it stays null and no route is ever searched.
     */
    LatLng endLatLng = null;
    /**
     * Cleared at the start of each search and set to the first route line of a successful walking
     * result.
     */
    RouteLine routeLine = null;
    /**
     * The walking overlay most recently drawn by onGetWalkingRouteResult.
     */
    OverlayManager routeOverlay = null;
    /**
     * City from the "stCity" extra; it scopes the geocoding of endAddress.
     */
    String startCity = null;
    /**
     * Each screen's own: its onCreate makes it and its onDestroy destroys it.
     */
    RoutePlanSearch routePlanSearch;
    /**
     * Reset to -1 each time a walking result is drawn.
     */
    int routeIndex = -1;
    private int zoomLevel = 16;
    /**
     * Set only once a search is actually issued. Until then, each map load, each location fix and
     * a geocoded destination retry searchRoute. After that, even a failed search is not retried.
     */
    boolean routeSearched = false;

    /**
     * Destination address from the "posEnd" extra, used both as the geocode query and as the
     * destination marker's title.
     */
    public String endAddress;
    /**
     * Lets only the first fix animate the map to the user, so the fixes that follow every 5 s do
     * not keep pulling the view back.
     */
    boolean firstLocate = true;
    /**
     * A value of 0 means no coordinate was given; if either endLatitude or endLongitude is 0, the
     * address is geocoded instead.
     */
    double endLatitude = 0d;
    double endLongitude = 0d;

    /**
     * Opens the tapped marker's title in an info window at its position; onGetWalkingRouteResult
     * later replaces this listener with the route overlay.
     */
    BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            showInfoWindow(marker.getTitle(), marker.getPosition());
            return true;
        }
    };

    OnGetGeoCoderResultListener geoCodeListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // Stores the destination and calls searchRoute if no search has been issued yet, which
            // still waits for a location fix.
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                double latitude = result.getLocation().latitude;
                double longitude = result.getLocation().longitude;
                endLatLng = new LatLng(latitude, longitude);
                if (!routeSearched) {
                    searchRoute();
                }
            } else {
                // On failure endLatLng stays null, so the route search never gets its destination.
                ToastUtils.showToast(MapRouteActivity.this, "亲,没有找哦");
            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        }
    };

    /**
     * Tapping anywhere on the map closes any open info window.
     */
    BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
        /**
         * 地图单击事件回调函数
         *
         * @param latLng 点击的地理坐标
         */
        @Override
        public void onMapClick(LatLng latLng) {
            baiduMap.hideInfoWindow();
        }

        /**
         * 地图内 Poi 单击事件回调函数
         *
         * @param mapPoi 点击的 poi 信息
         */
        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
            // Returning false leaves POI taps unhandled here.
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_map);
        bindTitleViews();
        titleText.setText("找车路线");
        rightText.setVisibility(View.GONE);
        // 地图初始化
        mapView = (MapView) findViewById(R.id.map_view);
        baiduMap = mapView.getMap();
        baiduMap.setOnMapClickListener(mapClickListener);
        baiduMap.setOnMapLoadedCallback(this);
        // Created here, before the geocode and location requests below whose callbacks reach
        // searchRoute, which uses it without a null check.
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(this);

        // A missing latitude or longitude extra reads as 0.0 from Bundle.getDouble, which selects
        // the geocoding branch below.
        Bundle bundle = getIntent().getExtras();
        endAddress = bundle.getString("posEnd");
        startCity = bundle.getString("stCity");

        endLatitude = bundle.getDouble("latitude");
        endLongitude = bundle.getDouble("longitude");

        // Example: latitude 22.5 with longitude 0 fails this test, so the address is geocoded
        // instead.
        if (endLatitude != 0d && endLongitude != 0d) {
            endLatLng = new LatLng(endLatitude, endLongitude);
        } else {
            // The geocoder is created even when the address is empty, but then no request is sent,
            // so endLatLng stays null.
            geoCoder = GeoCoder.newInstance();
            if (!StringUtils.isEmpty(endAddress)) {
                geoCoder.geocode(new GeoCodeOption()
                        .city(startCity).address(endAddress));
            }
            geoCoder.setOnGetGeoCodeResultListener(geoCodeListener);
        }

        // Requests fixes every 5000 ms in Baidu's bd09ll latitude/longitude coordinates, the
        // system the map uses, and asks for one fix immediately.
        LocationClientOption option = new LocationClientOption();
        option.setScanSpan(5000);
        option.setCoorType("bd09ll");
        locationClient.setLocOption(option);
        locationClient.requestLocation();
    }

    /**
     * Adds the destination marker with the end icon and z-index 1000, registers the marker tap
     * listener, and opens an info window with the title. Returns null if any step throws, or if
     * baiduMap is null.
     */
    private Marker addMarker(LatLng point, String title) {
        Marker marker = null;
        try {
            MarkerOptions overlayOptions = new MarkerOptions().position(point)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_en))
                    .title(title).zIndex(1000);
            if (overlayOptions != null && baiduMap != null) {
                marker = (Marker) baiduMap.addOverlay(overlayOptions);
            }
            // Marker taps show titles until a walking result installs the overlay as the click
            // listener.
            baiduMap.setOnMarkerClickListener(markerClickListener);
            showInfoWindow(title, point);
        } catch (Exception ex) {
            return null;
        }
        return marker;
    }

    /**
     * Does nothing until a location fix has arrived and the destination is known (a geocoded one
     * may come after the fix).
     */
    public void searchRoute() {
        if (currentLatLng == null || endLatLng == null) {
            return;
        }
        routeLine = null;
        // Both endpoints are plain coordinates: the current fix and the known or geocoded
        // destination.
        PlanNode startNode = PlanNode.withLocation(currentLatLng);
        PlanNode endNode = PlanNode.withLocation(endLatLng);
        if (startNode != null && endNode != null) {
            routePlanSearch.walkingSearch((new WalkingRoutePlanOption())
                    .from(startNode).to(endNode));
            routeSearched = true;
            // This progress dialog is dismissed in onGetWalkingRouteResult, whether the search
            // succeeds or fails.
            progressHelper.showResource(R.string.do_line_searching);
            // Added when the search is issued, not when the result arrives; with a null or empty
            // endAddress the marker appears without an info window.
            addMarker(endLatLng, endAddress);
        }
    }

    /**
     * Renders a styled Button into a bitmap and shows it as the map's info window at position, 96
     * px above it (the -96 y offset). Tapping the window closes it. A null or empty name shows
     * nothing.
     */
    private void showInfoWindow(String name, LatLng position) {
        Button button = new Button(getApplicationContext());
        button.setTextColor(getResources().getColor(R.color.c_333333));
        button.setTextSize(14);
        button.setBackgroundResource(R.drawable.popup);

        if (!StringUtils.isEmpty(name)) {
            button.setText(name);
            InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick() {
                    baiduMap.hideInfoWindow();
                }
            };
            infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), position, -96, listener);
            baiduMap.showInfoWindow(infoWindow);
        }
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        // Dismissed before the error check so that a failed search does not leave the dialog open.
        if (progressHelper != null) {
            progressHelper.dismissDialog();
        }
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(MapRouteActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        routeIndex = -1;
        // Only the first returned route line is kept and drawn.
        routeLine = result.getRouteLines().get(0);
        WalkingRouteOverlay overlay = new WalkingRouteOverlayWithIcons(baiduMap);
        // The overlay takes over marker taps, replacing markerClickListener set in addMarker.
        baiduMap.setOnMarkerClickListener(overlay);
        routeOverlay = overlay;
        overlay.setData(result.getRouteLines().get(0));
        overlay.addToMap();
        // Pans and zooms the map so the whole route fits on screen.
        overlay.zoomToSpan();
    }

    /**
     * Only walking searches are issued, so the transit, driving and biking callbacks do nothing.
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
    }

    @Override
    public void onMapLoaded() {
        // The map may finish loading after both endpoints are already known; this catches that
        // order.
        if (!routeSearched) {
            searchRoute();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        // Turns off the my-location layer before the map view is destroyed.
        baiduMap.setMyLocationEnabled(false);
        routePlanSearch.destroy();
        // The geocoder is made only for a destination without coordinates.
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        mapView.onDestroy();
        // onReceiveLocation checks for a null mapView, so fixes that arrive after destroy are
        // ignored.
        mapView = null;
        super.onDestroy();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null || mapView == null) {
            return;
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        // The accuracy radius comes from the fix; the direction is fixed at 100 rather than read
        // from the fix.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(100).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        baiduMap.setMyLocationData(locData);
        // Updated on every fix, but once a search has been issued the drawn route is not
        // recomputed from later positions.
        currentLatLng = new LatLng(lat, lng);

        if (firstLocate) {
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(currentLatLng);
            //地图状态更新
            baiduMap.animateMapStatus(mapStatusUpdate);
            firstLocate = false;
        }

        if (!routeSearched) {
            searchRoute();
        }
    }

    /**
     * Replaces the overlay's start and terminal icons; the terminal uses the same icon_en as the
     * destination marker in addMarker.
     */
    private class WalkingRouteOverlayWithIcons extends WalkingRouteOverlay {

        public WalkingRouteOverlayWithIcons(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
        }
    }
}
