/*
 * Reads the running package's version and manifest meta-data from PackageManager, and turns a
 * missing package into a fallback value instead of an exception: null meta-data, version code 0
 * and an empty version name. Both version getters share one package lookup.
 */
package com.norsaro.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed app's version and the meta-data of its manifest.
 */
public class AppInfoUtils {

    /**
     * The manifest's meta-data value under key, or null when there is none.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; getString also returns
            // null for a key that is absent or holds a non-string value.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName can itself be null when the manifest sets none, so callers should not assume
        // a non-null result.
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 fetches only the basic package fields, which is enough for both version
            // getters.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
