/*
 * Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.MapView). The renderer cannot
 * run here: the view draws nothing and holds its BaiduMap.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private final BaiduMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(new MapStatus.Builder().build());
    }

    MapView(Context context, BaiduMap map) {
        super(context);
        this.map = map;
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onDestroy() {
        map.clear();
    }
}
