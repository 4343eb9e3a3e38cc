/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient). The location
 * device cannot be had here: the place comes from system properties (ticket.location.city,
 * ticket.location.province, ticket.location.latitude, ticket.location.longitude) and is reported
 * on the main thread to the registered listeners once for each start or requestLocation; stop
 * leaves nothing to end.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private LocationClientOption option = new LocationClientOption();
    private final List<BDLocationListener> listeners = new ArrayList<>();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        requestLocation();
    }

    public void stop() {
    }

    public void requestLocation() {
        new Handler(Looper.getMainLooper()).post(() -> {
            BDLocation location = new BDLocation(
                    System.getProperty("ticket.location.city", "深圳市"),
                    System.getProperty("ticket.location.province", "广东省"),
                    Double.parseDouble(System.getProperty("ticket.location.latitude", "22.543")),
                    Double.parseDouble(System.getProperty("ticket.location.longitude", "114.058")));
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        });
    }
}
