package com.norsaro.util;

import com.norsaro.activity.LJFApplication;

import java.util.List;

/**
 * The cache files that JsonStorageUtils keeps, one a key.
 */
public class CacheFileUtils {

    /**
     * Saves an empty cache under each key, which drops what was stored there. A null list does
     * nothing.
     */
    public static void saveCacheKeys(List<String> keys) {
        if (keys == null) {
            return;
        }
        for (String key : keys) {
            JsonStorageUtils.save(LJFApplication.getInstance(), key, null);
        }
    }
}
