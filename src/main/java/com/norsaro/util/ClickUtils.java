package com.norsaro.util;

import android.os.SystemClock;

public class ClickUtils {

    private static long lastClickTime;

    /**
     * Whether this click follows the last one within half a second.
     */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }
}
