/*
 * Stand-in for the Baidu search SDK's place suggestions (com.baidu.mapapi.search.sug.SuggestionSearch).
 * The map service and its place data cannot be had here, so a word names no known place. The one
 * keyword that gives a place by itself is a point, "lat,lng" (as the geocoder stand-in names the
 * places it answers): it is suggested as that place in the city asked for. Any other keyword is
 * answered "not found" (no suggestions). Answers come on the main thread.
 */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public class SuggestionSearch {

    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public void requestSuggestion(SuggestionSearchOption option) {
        List<SuggestionResult.SuggestionInfo> places = null;
        String[] latLng = option.keyword == null ? new String[0] : option.keyword.trim().split("\\s*,\\s*");
        try {
            if (latLng.length == 2) {
                SuggestionResult.SuggestionInfo place = new SuggestionResult.SuggestionInfo();
                place.pt = new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
                place.key = option.keyword.trim();
                place.city = option.city;
                places = Collections.singletonList(place);
            }
        } catch (NumberFormatException notAPoint) {
            // a word: no place known
        }
        List<SuggestionResult.SuggestionInfo> answer = places;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onGetSuggestionResult(new SuggestionResult(answer));
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
