/*
 * Stand-in for the Baidu search SDK's reverse geocode answer
 * (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult): the places near a point.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

    private final List<PoiInfo> poiList;

    ReverseGeoCodeResult(List<PoiInfo> poiList) {
        this.poiList = poiList;
        if (poiList == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
        }
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
