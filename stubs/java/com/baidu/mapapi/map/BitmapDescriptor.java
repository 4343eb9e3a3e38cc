/*
 * Stand-in for the Baidu map SDK's marker image (com.baidu.mapapi.map.BitmapDescriptor): it keeps
 * the drawable resource or the view it was made from.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

    final int resourceId;
    final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }
}
