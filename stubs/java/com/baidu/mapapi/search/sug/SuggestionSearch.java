/*
 * Stand-in for the Baidu search SDK's place suggestions (com.baidu.mapapi.search.sug.SuggestionSearch).
 * The map service and its place data cannot be had here, so no place can be found for a keyword:
 * every request is answered "not found" (no suggestions) on the main thread.
 */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

public class SuggestionSearch {

    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public void requestSuggestion(SuggestionSearchOption option) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onGetSuggestionResult(new SuggestionResult(null));
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
