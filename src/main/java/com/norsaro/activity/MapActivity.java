/*
 * Shows a station on a map fragment. onCreate reads a Station or a BusSchedule from the intent,
 * adds the map fragment and prepares a geocoder. onResume takes the map from the fragment, starts
 * a one-second location client, and then places a marker at the station's coordinates or geocodes
 * the station name within its city. The geocoder callback stores the found coordinates and places
 * the marker the same way, and tapping that marker opens an info window with the station name.
 * onPause stops the client, and onDestroy turns off the location layer and releases the geocoder.
 */
package com.norsaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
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
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.norsaro.model.BusSchedule;
import com.norsaro.model.Station;
import com.norsaro.util.StringUtils;
import com.norsaro.util.ToastUtils;
import com.lanlelio.ticket.R;

public class MapActivity extends BaseActivity implements BDLocationListener {

	private MapView mapView;
	private BaiduMap baiduMap;
	Station station;
	BusSchedule busSchedule;
	private InfoWindow infoWindow;
	/**
	 * Marker target; while latitude or longitude is 0, onResume treats the position as unknown and
	 * falls back to geocoding.
	 */
	private double latitude;
	private double longitude;
	private double stationLatitude;
	private String cityName;
	private GeoCoder geoCoder;
	LatLng targetPosition = null;
	LatLng markerPosition;
	SupportMapFragment mapFragment;
	LocationClient myLocationClient;
	/**
	 * Static, so the last fix is shared by every instance and outlives this activity.
	 */
	static BDLocation lastLocation2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		bindTitleViews();
		rightLayout.setVisibility(View.GONE);
		initMapFragment();
		Intent intent = this.getIntent();
		if (intent == null) finish();
		else if (intent.getParcelableExtra("STATION") != null) {
			station = intent.getParcelableExtra("STATION");
			stationLatitude = station.getLatitude();
			latitude = stationLatitude;
			longitude = station.getLongitude();
			cityName = station.getCityName();
			titleText.setText(station.getName());
		} else if (intent.getParcelableExtra("BusSchedule") != null) {
			busSchedule = intent.getParcelableExtra("BusSchedule");
		}
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(geoCodeListener);
		// This is the inherited client, separate from myLocationClient, which onResume creates.
		locationClient.requestLocation();
	}

	OnGetGeoCoderResultListener geoCodeListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				ToastUtils.showToast(MapActivity.this, "亲,没有找" + station.getName() + "哦");
			} else {
				latitude = result.getLocation().latitude;
				longitude = result.getLocation().longitude;
				// An exception while placing the marker is swallowed, leaving the map without a
				// marker.
				try {
					addMarker();
				} catch (Exception ex) {
				}
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			}
		}
	};

	private void initMapFragment() {
		// The map opens at zoom 15 with a -20 overlook, with compass and zoom controls on.
		MapStatus mapStatus = new MapStatus.Builder().overlook(-20).zoom(15).build();
		mapFragment = SupportMapFragment.newInstance(new BaiduMapOptions().mapStatus(mapStatus).compassEnabled(true).zoomControlsEnabled(true));
		// commit is asynchronous, so the map objects are read later in onResume rather than here.
		getSupportFragmentManager().beginTransaction().add(R.id.map, mapFragment, "map_fragment").commit();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// baiduMap and mapView are set in onResume, so fixes that arrive before mapView is set are
		// skipped; the direction is always 100.
		if (location != null && mapView != null) {
			lastLocation2 = location;
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		baiduMap = mapFragment.getBaiduMap();
		mapView = mapFragment.getMapView();
		baiduMap.setMyLocationEnabled(true);
		myLocationClient = new LocationClient(this);
		myLocationClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// A scan span of 1000 ms asks for a fix every second, in bd09ll latitude/longitude.
		option.setScanSpan(1000);
		myLocationClient.setLocOption(option);
		myLocationClient.start();
		// Both values must be nonzero; e.g. latitude 0 with longitude 116 counts as unknown.
		if (latitude != 0 && longitude != 0) {
			try {
				addMarker();
			} catch (Exception ex) {
			}
		} else if (!StringUtils.isEmpty(cityName)) {
			geoCoder.geocode(new GeoCodeOption().city(cityName).address(station.getName()));
		} else if (station != null) {
			// A station with neither coordinates nor city; a BusSchedule brings no station to name.
			ToastUtils.showToast(this, "亲,没有找" + station.getName() + "哦");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the client that onResume started; the next onResume starts a new one.
		myLocationClient.stop();
	}

	/**
	 * The position is stored before the null check, so with no map the method returns without
	 * drawing.
	 */
	private void addMarker() throws NullPointerException {
		markerPosition = new LatLng(latitude, longitude);
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		MarkerOptions overlayOptions = new MarkerOptions().position(markerPosition).icon(bitmap);
		if (baiduMap == null) return;
		final Marker addedMarker = (Marker) baiduMap.addOverlay(overlayOptions);
		MapStatusUpdate nmapStatus = MapStatusUpdateFactory.newLatLng(markerPosition);
		baiduMap.animateMapStatus(nmapStatus);
		// Each call adds another overlay and replaces the click listener, so only the marker from
		// the latest call opens the window.
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				Button button = new Button(getApplicationContext());
				button.setTextColor(getResources().getColor(R.color.c_333333));
				button.setTextSize(14);
				button.setBackgroundResource(R.drawable.popup);
				// Taps on any other marker show nothing, yet returning true still consumes them.
				if (marker == addedMarker) {
					button.setText(station.getName());
					final InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							LatLng ll = marker.getPosition();
							// Clicking the window keeps the marker at the station's position, then
							// hides the window.
							LatLng newll = new LatLng(ll.latitude, ll.longitude);
							marker.setPosition(newll);
							baiduMap.hideInfoWindow();
						}
					};
					LatLng ll = marker.getPosition();
					// The window is built from the button's bitmap at the marker's position, with
					// a y offset of -47.
					infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
					baiduMap.showInfoWindow(infoWindow);
				}
				return true;
			}
		});
	}

	@Override
	public void onDestroy() {
		// The location layer is switched off and the geocoder released before the superclass tears
		// the activity down.
		baiduMap.setMyLocationEnabled(false);
		geoCoder.destroy();
		super.onDestroy();
	}
}
