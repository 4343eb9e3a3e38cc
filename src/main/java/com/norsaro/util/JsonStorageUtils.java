package com.norsaro.util;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;

/**
 * Keeps objects as JSON, one file a key, in the app's private files.
 */
public class JsonStorageUtils {

    private static final ObjectMapper mapper = new ObjectMapper();

    private static File file(Context context, String key) {
        return new File(context.getFilesDir(), key + ".json");
    }

    /**
     * Saving null removes what was stored under the key. A failed write is only printed.
     */
    public static void save(Context context, String key, Object content) {
        File file = file(context, key);
        if (content == null) {
            file.delete();
            return;
        }
        try {
            mapper.writeValue(file, content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when nothing is stored under the key or it cannot be read as the type.
     */
    public static <T> T load(Context context, String key, Class<T> type) {
        File file = file(context, key);
        try {
            return file.exists() ? mapper.readValue(file, type) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static <T> T load(Context context, String key, TypeReference<T> type) {
        File file = file(context, key);
        try {
            return file.exists() ? mapper.readValue(file, type) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
