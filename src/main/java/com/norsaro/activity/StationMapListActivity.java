/*
 * Shows searched stations as markers on a Baidu map together with the user's position. onCreate
 * adds the map fragment and reads the keyword and list; onResume then takes the fragment's map,
 * starts a location client that reports to onReceiveLocation every 1000 ms, places markers and
 * sets the marker click handler. markers maps a station's index in stations to its marker, which
 * is how a tapped marker finds its station's name. loadStations replaces stations and places
 * markers once the map is ready; onPause stops location updates and onDestroy turns the location
 * layer off.
 */
package com.norsaro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.norsaro.util.ToastUtils;
import com.norsaro.util.StringUtils;
import com.norsaro.model.Station;
import com.norsaro.net.MyRequestBody;
import com.lanlelio.ticket.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 搜索站点列表
 * <p/>
 */
public class StationMapListActivity extends BaseActivity implements TextWatcher {
    //--百度定位组件
    private LocationClient myLocationClient;

    //纬度数组
    private ArrayList<LatLng> latLngs;
    private BaiduMap baiduMap;
    private MapView mapView;
    private InfoWindow infoWindow;
    //---百度定位组件END

    //查询组件
    private EditText searchEdit;
    private ImageButton clearButton;
    private TextView searchButton;

    //站点key
    private String stationName;

    //站点列表
    private ArrayList<Station> stations;

    //站点Maker
    private SparseArray<Marker> markers;
    /**
     * Map host fragment; its map and view are read in onResume, not at creation.
     */
    private SupportMapFragment mapFragment;
    private LatLng lastLatLng = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stationmaplist);
        subTag = "StationMapListActivity";

        bindLoadingViews();
        bindTitleViews();
        titleText.setText(R.string.station_list);
        rightText.setVisibility(View.GONE);

        //显示右侧按钮
        rightImage.setVisibility(View.VISIBLE);
        initViews();


        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        stationName = intent.getStringExtra("station");
        stations = intent.getParcelableArrayListExtra("stationList");

        // A handed-over list is not drawn here: onResume places its markers once the map is
        // available.
        if (stations == null || stations.size() == 0) {
            loadStations();
        } else {
            loadingLayout.setVisibility(View.GONE);
        }

        // This uses the inherited locationClient, not myLocationClient, which onResume creates.
        locationClient.requestLocation();

        if (!StringUtils.isEmpty(stationName)) {
            searchEdit.setText(stationName);
        }

        // The icon must exist before addMarker runs; onResume always follows onCreate, so it is
        // set in time.
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
    }

    /**
     * 初始化
     */
    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.stationName);
        clearButton = (ImageButton) findViewById(R.id.imgBtnDel);
        searchEdit.addTextChangedListener(this);
        clearButton.setOnClickListener(this);
        searchButton = (TextView) findViewById(R.id.tvSearch);
        searchButton.setOnClickListener(this);

        // The map opens at zoom 11 with the view tilted by an overlook of -20, showing a compass
        // and zoom buttons.
        MapStatus mapStatus = new MapStatus.Builder().overlook(-20).zoom(11).build();
        mapFragment = SupportMapFragment.newInstance(
                new BaiduMapOptions()
                        .mapStatus(mapStatus)
                        .compassEnabled(true)
                        .zoomControlsEnabled(true)
        );

        getSupportFragmentManager().beginTransaction().add(R.id.map, mapFragment, "map_fragment").commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map and its view are taken from the fragment on each resume, after the fragment
        // added in initViews has been created.
        baiduMap = mapFragment.getBaiduMap();
        mapView = mapFragment.getMapView();
        baiduMap.setMyLocationEnabled(true);

        //--百度定位
        myLocationClient = new LocationClient(this);
        myLocationClient.registerLocationListener(this);//注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        myLocationClient.setLocOption(option);
        myLocationClient.start();

        addMarkers();
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                Button button = new Button(getApplicationContext());
                button.setTextColor(getResources().getColor(R.color.c_333333));
                button.setTextSize(14);
                button.setBackgroundResource(R.drawable.popup);

                // Markers are compared by identity against each entry; the key of the match is the
                // station's index, so it gives the station name shown in the popup.
                for (int i = 0; i < markers.size(); i++) {
                    int key = markers.keyAt(i);

                    if (marker == markers.get(key)) {
                        // 标记以站点下标为键
                        button.setText(stations.get(key).getName());
                        InfoWindow.OnInfoWindowClickListener listener = null;
                        listener = new InfoWindow.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick() {
                                LatLng ll = marker.getPosition();
                                // Tapping the popup keeps the marker at its station's position and
                                // closes the popup.
                                LatLng llNew = new LatLng(ll.latitude,
                                        ll.longitude);
                                marker.setPosition(llNew);
                                baiduMap.hideInfoWindow();
                            }
                        };
                        LatLng ll = marker.getPosition();
                        // The popup is built from the button as a bitmap, anchored at the marker's
                        // position with a vertical offset of -47.
                        infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
                        baiduMap.showInfoWindow(infoWindow);
                    }
                }
                // Returning true marks the click as consumed.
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

    private void addMarkers() {
        // With no stations nothing is placed and the previous markers map is left as it was.
        if (stations == null || stations.size() <= 0) {
            return;
        }

        markers = new SparseArray<Marker>();
        latLngs = new ArrayList<LatLng>();

        for (int i = 0; i < stations.size(); i++) {
            // A station with a zero latitude or longitude is treated as having no position, is
            // skipped, and gets no entry in markers.
            if (stations.get(i).getLatitude() == 0 || stations.get(i).getLongitude() == 0) {
                continue;
            }

            Marker marker = addMarker(stations.get(i));
            if (marker != null) {
                // The key is the index in stations, not a running count: if station 1 is skipped,
                // markers holds keys 0 and 2.
                markers.put(i, marker);
                latLngs.add(new LatLng(stations.get(i).getLatitude(), stations.get(i).getLongitude()));
            }
        }

        // The map is recentred on the middle of the bounds of all placed markers; the zoom level
        // is not changed.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < latLngs.size(); i++) {
            builder.include(latLngs.get(i));
        }
        LatLngBounds bounds = builder.build();
        LatLng center = bounds.getCenter();

        MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(center);
        // Any exception while moving the map is swallowed and the map keeps its current view.
        try {
            if (baiduMap != null) {
                baiduMap.setMapStatus(status);
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.layout_right:
                // Mirror of the list screen's button: hands back the keyword and list and finishes
                // this screen.
                Intent intent = new Intent(this, StationListActivity.class);
                intent.putExtra("station", stationName);
                intent.putParcelableArrayListExtra("stationList", stations);
                startActivityWithAnim(intent);
                finish();
                break;

            case R.id.tvSearch: {
                if (StringUtils.isTextEmpty(searchEdit)) {
                    ToastUtils.showToast(this, R.string.station_name_required);
                } else {
                    // All overlays, markers and any open popup, are removed before the new search
                    // so old results do not remain on the map.
                    baiduMap.clear();
                    stationName = searchEdit.getText().toString();
                    loadStations();
                }
            }
            break;

            case R.id.imgBtnDel:
                searchEdit.setText("");
                clearButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onReloadClick() {
        loadStations();
    }

    // 按名称查询站点
    @SuppressLint("HandlerLeak")
    protected void loadStations() {
        // The loading overlay is only hidden in this method, when a response arrives; it is not
        // shown before the request.
        if (!StringUtils.isEmpty(stationName)) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("searchName", stationName);
            subscriptions.add(webApi.getBlurStation(MyRequestBody.create(param)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                loadingLayout.setVisibility(View.GONE);

                // Markers are placed only when the response has stations and the map has been
                // taken in onResume; if the map is not ready yet, onResume places them.
                stations = new ArrayList<Station>();
                if ("0000".equals(result.getResultCode())) {
                    if (result.getObject() != null) {
                        stations.addAll(result.getObject());
                        if (baiduMap != null) {
                            addMarkers();
                        }
                    }
                } else {
                    showTips(R.string.query_station_fail, R.string.click_return, R.drawable.tip1);
                }
            }, throwable -> {
                // On an error stations and the map stay as they were and the failure tip is shown.
                showTips(R.string.query_station_fail, R.string.click_return, R.drawable.tip1);
            }));
        } else {
            showTips(R.string.query_station_required, R.string.click_return, R.drawable.tip1);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (StringUtils.isEmpty(s.toString())) {
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Positions reported before onResume has taken the map are dropped.
        if (location == null || mapView == null) {
            return;
        }
        // The accuracy circle uses the reported radius, while the direction is always 100 whatever
        // the device's heading.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(100).latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        baiduMap.setMyLocationData(locData);
    }

    @Override
    public void onDestroy() {
        // The location layer is switched off before the base class tears the activity down.
        baiduMap.setMyLocationEnabled(false);
        super.onDestroy();
    }


    private BitmapDescriptor markerIcon;

    /**
     * Returns null when the map is not ready or adding the overlay throws; addMarkers then leaves
     * that station out of markers and of the bounds.
     */
    private Marker addMarker(Station station) {
        OverlayOptions markerOption;
        Marker marker = null;
        try {
            LatLng latLng = new LatLng(station.getLatitude(), station.getLongitude());
            markerOption = new MarkerOptions().position(latLng).icon(markerIcon);
            if (markerOption != null && baiduMap != null) {
                //在地图上添加Marker，并显示
                marker = (Marker) baiduMap.addOverlay(markerOption);
            }
        } catch (Exception e) {
        }
        return marker;
    }
}
