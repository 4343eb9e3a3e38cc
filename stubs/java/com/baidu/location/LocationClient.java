/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient). The location
 * device cannot be had here; the client keeps its options.
 */
package com.baidu.location;

import android.content.Context;

public class LocationClient {

    private final Context context;
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }
}
