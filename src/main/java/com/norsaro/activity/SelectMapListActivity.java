/*
 * Shows a list of candidate stations on a Baidu map and lets the user pick one. onCreate adds the
 * map fragment and reads a search name and a list of allowed station names from the intent.
 * loadStations then queries the server and keeps only the stations whose names are in that list.
 * updateMarkers puts one marker per station that has coordinates and centres the map on them. It
 * runs from onResume and again from the load callback, so whichever comes last with both map and
 * data ready draws them. Tapping a marker opens an info window, and tapping that window posts the
 * chosen station's name as an event and closes the screen. A location client started in onResume
 * and stopped in onPause feeds the user's position into the map's location layer.
 */
package com.norsaro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.norsaro.event.SelectMapStationEvent;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.norsaro.model.Station;
import com.norsaro.model.WebResult;
import com.norsaro.net.MyRequestBody;
import com.lanlelio.ticket.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelectMapListActivity extends BaseActivity {
    private SupportMapFragment mapFragment;
    private BaiduMap baiduMap;
    private LatLng currentLatLng = null;

    /**
     * Each key is the index of the marker's station in stations, not its position in the
     * SparseArray. A key therefore maps straight back to stations.get(key), even when stations
     * without coordinates leave gaps.
     */
    private SparseArray<Marker> markers;
    private ArrayList<Station> stations;
    /**
     * Holds the coordinates of the stations that got a marker; they are used only to find the
     * bounds whose centre the map moves to.
     */
    private ArrayList<LatLng> latLngs;
    private BitmapDescriptor markerIcon;
    private LocationClient myLocationClient;
    private MapView mapView;
    private InfoWindow infoWindow;
    /**
     * Search text sent to the server.
     */
    private String stationName;
    /**
     * Only stations whose names appear here are kept from the search result, in this list's order.
     */
    private ArrayList<String> stationNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectmaplist);
        subTag = "SelectMapListActivity";
        bindLoadingViews();
        bindTitleViews();
        titleText.setText(R.string.station_list);
        rightText.setVisibility(View.GONE);
        rightImage.setVisibility(View.INVISIBLE);
        //创建地图Fragment
        initMapFragment();
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // Without extras both fields stay null, so loadStations sends no request and the map shows
        // no markers.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            stationName = bundle.getString("station");
            stationNames = bundle.getStringArrayList("stationNames");
        }
        loadStations();
        locationClient.requestLocation();
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
    }

    private void initMapFragment() {
        // Sets the starting camera; updateMarkers later changes only the centre, so this zoom is
        // kept.
        MapStatus ms = new MapStatus.Builder().overlook(-20).zoom(11).build();
        mapFragment = SupportMapFragment.newInstance(new BaiduMapOptions().mapStatus(ms).compassEnabled(true)
                .zoomControlsEnabled(true));
        getSupportFragmentManager().beginTransaction().add(R.id.map, mapFragment, "map_fragment").commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map and its view are read from the fragment on each resume. Until this first runs
        // baiduMap is null, which is why the load callback checks it and onReceiveLocation checks
        // mapView.
        baiduMap = mapFragment.getBaiduMap();
        mapView = mapFragment.getMapView();
        baiduMap.setMyLocationEnabled(true);
        myLocationClient = new LocationClient(this);                    //新建定位客户端
        // Fixes from this client are delivered to onReceiveLocation below.
        myLocationClient.registerLocationListener(this);            //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);                                    //是否打开gps进行定位
        option.setCoorType("bd09ll");                                //设置坐标类型
        option.setScanSpan(1000);                                    //1秒发起一次定位请求
        myLocationClient.setLocOption(option);                        //应用该配置
        myLocationClient.start();                                    //开始定位
        // Draws markers if stations have already arrived; otherwise the load callback draws them
        // when the response comes.
        updateMarkers();
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Button btn = new Button(getApplicationContext());
                btn.setTextColor(getResources().getColor(R.color.c_333333));
                btn.setTextSize(14);
                btn.setMaxLines(2);
                btn.setGravity(Gravity.LEFT);
                btn.setEllipsize(TextUtils.TruncateAt.END);
                btn.setMaxWidth(ToastUtils.dipToPx(SelectMapListActivity.this, 260.0F));
                btn.setBackgroundResource(R.drawable.popup);
                // Finds the tapped marker by identity. Its key is the station index, so the
                // matching station supplies the name and address.
                for (int i = 0; i < markers.size(); i++) {
                    int k = markers.keyAt(i);
                    if (marker == markers.get(k)) {
                        final Station station = stations.get(k);
                        btn.setText(stations.get(k).getName() + "\n" + station.getAddress());
                        // Tapping the info window, not the marker, completes the choice: the
                        // station name goes out as a SelectMapStationEvent and the activity
                        // closes.
                        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick() {
                                //通过事件传出所选车站
                                EventBus.getDefault().post(new SelectMapStationEvent(station.getName()));
                                finish();
                            }
                        };
                        LatLng ll = marker.getPosition();
                        infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(btn), ll, -94, listener);
                        baiduMap.showInfoWindow(infoWindow);
                    }
                }
                // Returning true tells the map the click was handled here.
                return true;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the client that onResume started; the next onResume starts a new one.
        myLocationClient.stop();
    }

    // 添加Marker覆盖物
    private void updateMarkers() {
        // Does nothing until loadStations has filled stations.
        if (stations == null || stations.size() <= 0) {
            return;
        }
        Marker marker;
        // Both collections are rebuilt on every call, so keys and points match the current
        // stations list.
        markers = new SparseArray<Marker>();
        latLngs = new ArrayList<LatLng>();
        for (int i = 0; i < stations.size(); i++) {
            // A latitude or longitude of exactly 0 counts as missing. For example, with stations
            // at indices 0, 1 and 2 where index 1 has latitude 0, markers gets keys 0 and 2 and
            // latLngs gets two points.
            if (stations.get(i).getLatitude() == 0 || stations.get(i).getLongitude() == 0) {
                continue;
            }
            marker = createMarker(stations.get(i));
            if (marker != null) {
                markers.put(i, marker);
                latLngs.add(new LatLng(stations.get(i).getLatitude(), stations.get(i).getLongitude()));
            }
        }
        // 地图中心移到所有标记范围的中心
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < latLngs.size(); i++) {
            builder.include(latLngs.get(i));
        }

        LatLngBounds mBounds = builder.build();
        // Only the centre of the bounds is applied. For example, points (30, 120) and (32, 122)
        // move the centre to (31, 121) and leave the zoom unchanged.
        MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLng(mBounds.getCenter());
        // Any exception thrown while moving the map is caught and ignored, and the markers already
        // added stay in place.
        try {
            if (baiduMap != null) {
                baiduMap.setMapStatus(u2);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onReloadClick() {
        // The reload button repeats the same search with the same stationName and stationNames.
        loadStations();
    }

    @SuppressLint("HandlerLeak")
    protected void loadStations() {
        // A request goes out only when the search name is non-empty and at least one allowed name
        // exists; otherwise stations keeps its current value.
        if(!StringUtils.isEmpty(stationName)&&stationNames!=null&&stationNames.size()>0) {
            final HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("searchName", stationName);
            // The request runs on the IO scheduler and its result is handled on the main thread;
            // the subscription is kept in subscriptions.
            subscriptions.add(webApi.getBlurStation(MyRequestBody.create(hashMap))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((WebResult<java.util.List<Station>> result) -> {
                        loadingLayout.setVisibility(View.GONE);
                        // Each response replaces stations with a fresh list, so a reload discards
                        // the previous result.
                        stations = new ArrayList<Station>();
                        // Only the result code "0000" is treated as data. Any other code, like a
                        // request error, shows the failure tip instead.
                        if ("0000".equals(result.getResultCode())) {
                            if (result.getObject() != null) {
                                // The outer loop over stationNames sets the order. For example,
                                // names [B, A] with a result of [A, B, C] give stations [B, A]. A
                                // repeated name, or two stations sharing a name, adds several
                                // entries.
                                for (String item:stationNames){
                                    for(Station i:result.getObject()){
                                        if(i.getName().equals(item)){
                                            stations.add(i);
                                        }
                                    }
                                }
                                // If the map is not ready yet, onResume draws the markers instead.
                                if (baiduMap != null) {
                                    updateMarkers();
                                }
                            }
                        } else {
                            showTips(R.string.query_station_fail, R.string.click_return, R.drawable.tip1);
                        }
                    }, e -> {
                        showTips(R.string.query_station_fail, R.string.click_return, R.drawable.tip1);
                    }));
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Fixes that arrive before onResume has fetched the map view are dropped.
        if (bdLocation == null || mapView == null) {
            return;
        }
        // Accuracy comes from the fix radius, while the direction is a fixed 100.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(bdLocation.getRadius())
                .direction(100)
                .latitude(bdLocation.getLatitude())
                .longitude(bdLocation.getLongitude())
                .build();
        baiduMap.setMyLocationData(locData);

    }

    @Override
    public void onDestroy() {
        // 关闭定位图层
        baiduMap.setMyLocationEnabled(false);
        super.onDestroy();
    }

    /**
     * Returns null when the map is not ready or addOverlay throws. updateMarkers skips null, so
     * such a station gets no marker and no key.
     */
    private Marker createMarker(Station station) {
        Marker marker;
        try {
            LatLng latlng = new LatLng(station.getLatitude(), station.getLongitude());
            MarkerOptions options = new MarkerOptions().position(latlng).icon(markerIcon);
            if (options != null && baiduMap != null) {
                marker = (Marker) (baiduMap.addOverlay(options));
            } else {
                marker = null;
            }
        } catch (Exception e) {
            marker = null;
        }
        return marker;
    }
}
