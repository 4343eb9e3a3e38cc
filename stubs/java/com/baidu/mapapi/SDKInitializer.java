/*
 * Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi.SDKInitializer). The map SDK is a
 * renderer and a map service that cannot run here; initializing it only remembers the context.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    public static void initialize(Context applicationContext) {
        context = applicationContext.getApplicationContext();
    }
}
