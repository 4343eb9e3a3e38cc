/*
 * Wraps JSON storage for one cache key: save and both load methods pass that key to
 * JsonStorageUtils. The two load methods differ only in whether the target type is a plain class
 * or a generic TypeReference. The two boolean setters write to the shared preferences file named
 * config instead and ignore the key.
 */
package com.norsaro.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.type.TypeReference;
import com.norsaro.util.JsonStorageUtils;

public class CacheStore<T> {
    private final String contentType = "CONTENT";
    private Context context;
    private String cacheKey;

    public CacheStore(Context context, String cacheKey) {
        this.context = context;
        this.cacheKey = cacheKey;
    }

    @SuppressLint("WorldWriteableFiles")
	public <T> void save(T content) {
        JsonStorageUtils.save(context, cacheKey, content);
    }

    public void setAutoLogin(boolean auto) {
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        try {
            editor.putBoolean("autoLogin", auto);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // apply writes the preference in the background and reports no failure.
        editor.apply();
    }

    public void setRememberPassword(boolean remember) {
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        try {
            editor.putBoolean("rememberPassword", remember);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    public <T> T loadObject(Class<T> type) {
        return JsonStorageUtils.load(context, cacheKey, type);
    }

    public <T> T loadGeneric(TypeReference<T> tt) {
        return JsonStorageUtils.load(context, cacheKey, tt);
    }
}
