/*
 * Plots a list of stations on a Baidu map and asks Baidu's route search for one driving route
 * through them. The stations come from the "StationEntityList" intent extra. Nothing is searched
 * until the map reports it has loaded; onMapLoaded then calls searchRoute, which adds a marker per
 * located station and sends the driving request. onGetDrivingRouteResult draws the first returned
 * route as a RouteOverlay. Tapping a station marker opens an InfoWindow with its name until a
 * route is drawn; after that the overlay handles marker taps.
 */
package com.norsaro.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.norsaro.model.StationEntity;
import com.norsaro.util.StringUtils;
import com.lanlelio.ticket.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图路线的展示
 */
public class MapLineActivity extends BaseActivity
        implements View.OnClickListener, BaiduMap.OnMapLoadedCallback, OnGetRoutePlanResultListener {
    private MapView mapView;
    private BaiduMap baiduMap;
    private InfoWindow infoWindow;
    //站点列表
    List<StationEntity> stations;
    //路线
    RouteLine routeLine = null;
    //路线覆盖物
    OverlayManager routeOverlay = null;
    //路线规划检索
    RoutePlanSearch routeSearch;
    /**
     * Set to -1 when a route arrives.
     */
    int selectedIndex = -1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_map);
        bindTitleViews();
        titleText.setText("途径路线");
        rightText.setVisibility(View.GONE);
        mapView = (MapView) findViewById(R.id.map_view);
        baiduMap = mapView.getMap();
        baiduMap.setOnMapClickListener(mapClickListener);
        // Markers and the route are not added here; onMapLoaded starts them once the map can show
        // them.
        baiduMap.setOnMapLoadedCallback(this);
        // Each screen makes its own search object. Its onDestroy releases it.
        routeSearch = RoutePlanSearch.newInstance();
        routeSearch.setOnGetRoutePlanResultListener(this);
        // An empty or missing station list closes the screen, since there would be nothing to
        // route.
        stations = getIntent().getExtras().getParcelableArrayList("StationEntityList");
        if (stations == null || stations.size() == 0)
            finish();
    }
    
    public void searchRoute() {
        //Geo点
        PlanNode stNode = null;
        PlanNode enNode = null;
        List<PlanNode> passNodes = new ArrayList<>();
        //站点列表
        if (stations != null && stations.size() > 0) {
            Double latitude;
            Double longitude;
            // index counts every station, located or not, so a node's role follows its position in
            // the full list. A station missing a latitude or longitude is left as 0 and gets no
            // node and no marker.
            int index = 0;
            //站点
            for (StationEntity st : stations) {
                latitude = 0.0;
                longitude = 0.0;
                //纬度
                if (!StringUtils.isEmpty(st.getLatitude())) {
                    latitude = Double.parseDouble(st.getLatitude());
                }
                //经度
                if (!StringUtils.isEmpty(st.getLongitude())) {
                    longitude = Double.parseDouble(st.getLongitude());
                }
                //当经度和纬度都不为0
                if (latitude != 0 && longitude != 0) {
                    // Start is set only when station 0 is located, and end only when the last
                    // station is. For example, with four stations where only the last has no
                    // coordinates, the nodes are start=0 and pass=[1, 2].
                    if (index == 0) {
                        stNode = PlanNode.withLocation(new LatLng(latitude, longitude));
                    } else if (index == stations.size() - 1) {
                        enNode = PlanNode.withLocation(new LatLng(latitude, longitude));
                    } else
                        passNodes.add(PlanNode.withLocation(new LatLng(latitude, longitude)));
                    //添加地图标注
                    addStationMarker(new LatLng(latitude, longitude), st);
                }
                index++;
            }
            // When the last station had no coordinates, the last pass-by node becomes the end. In
            // the example above the end is station 2's point.
            if (enNode == null && passNodes.size() > 0) {
                enNode = passNodes.get(passNodes.size() - 1);
            }
            // With no start or end the method returns without searching, but markers already added
            // stay on the map.
            routeLine = null;
            if (stNode == null || enNode == null)
                return;
            //发起检索
            routeSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).passBy(passNodes).policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST).to(enNode));
            // The progress dialog is dismissed in onGetDrivingRouteResult.
            progressHelper.showResource(R.string.do_line_searching);
        }
    }
    
    /**
     * 站点名称标签
     */
    private Marker addStationMarker(LatLng stationPoint, final StationEntity station) {
        // The icon depends on viaType first: "0" gets ic_start and "2" gets ic_end. Otherwise type
        // "0" gets ic_ups and any other value gets ic_downs. The station name becomes the marker
        // title, which the click listener shows.
        Marker marker = null;
        try {
            BitmapDescriptor bitmapDescriptor;
            if ("0".equals(station.getViaType()))
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_start);
            else if ("2".equals(station.getViaType()))
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_end);
            else if ("0".equals(station.getType()))
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_ups);
            else
                bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_downs);
            // 在地图上添加Marker
            MarkerOptions options = new MarkerOptions().position(stationPoint)
                                    .icon(bitmapDescriptor).title(station.getName()).zIndex(1000);
            // The marker listener is set again on every call. Any exception gives a null return,
            // and searchRoute does not use the returned marker.
            if (options != null && baiduMap != null)
                marker = (Marker) baiduMap.addOverlay(options);
            //点击了添加的标签控件
            baiduMap.setOnMarkerClickListener(markerClickListener);
        } catch (Exception e) {
            marker = null;
        }
        return marker;
    }
    
    BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // 创建InfoWindow展示的view
            Button button = new Button(getApplicationContext());
            button.setTextColor(getResources().getColor(R.color.c_333333));
            button.setTextSize(14);
            button.setBackgroundResource(R.drawable.popup);
            String title;
            // A marker without a title consumes the tap and opens no window.
            if (StringUtils.isEmpty(marker.getTitle())) {
                return true;
            } else {
                title = marker.getTitle();
            }
            button.setText(title);
            // 创建InfoWindow的点击事件监听者
            InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                
                @Override
                public void onInfoWindowClick() {
                    baiduMap.hideInfoWindow();
                }
            };
            // 创建InfoWindow
            infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button),
                                        marker.getPosition(), -100, listener);
            // 显示InfoWindow
            baiduMap.showInfoWindow(infoWindow);
            return true;
        }
    };
    
    BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            baiduMap.hideInfoWindow();
        }
        
        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
            // Returning false leaves POI taps to the map's default handling.
            return false;
        }
    };
    
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
    
    }
    
    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
    
    }
    
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        if (progressHelper != null)
            progressHelper.dismissDialog();
        // Only the first route line is drawn and stored in routeLine. Any error or null result
        // shows a "no result" toast instead.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            // 重置浏览节点
            selectedIndex = -1;
            routeLine = result.getRouteLines().get(0);
            RouteOverlay overlay = new RouteOverlay(baiduMap);
            // From here the overlay receives marker taps, so station markers no longer open the
            // name window.
            baiduMap.setOnMarkerClickListener(overlay);
            routeOverlay = overlay;
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            // zoomToSpan fits the camera to the drawn route.
            overlay.zoomToSpan();
        } else {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
    
    }
    
    private class RouteOverlay extends DrivingRouteOverlay {
        
        public RouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }
        
        @Override
        public BitmapDescriptor getStartMarker() {
            // Start and end use the same via_point icon, and the line is drawn in #00a1ec.
            return BitmapDescriptorFactory.fromResource(R.drawable.via_point);
        }
        
        @Override
        public int getLineColor() {
            return Color.parseColor("#00a1ec");
        }
        
        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.via_point);
        }
        
        @Override
        public boolean onRouteNodeClick(int i) {
            return super.onRouteNodeClick(i);
        }
    }
    
    @Override
    public void onMapLoaded() {
        searchRoute();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle call so the map view resumes drawing.
        mapView.onResume();
    }
    
    @Override
    protected void onDestroy() {
        // Releases the search object made in onCreate before the map view is destroyed; mapView is
        // then cleared.
        routeSearch.destroy();
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }
}
