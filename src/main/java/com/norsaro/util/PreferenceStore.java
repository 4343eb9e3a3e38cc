/*
 * Stores and reads strings in the app's private SharedPreferences file named after the package,
 * committing each write synchronously and returning an empty string for missing keys; only a store
 * built with a non-null context can do either.
 */
package com.norsaro.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public PreferenceStore(Context context) {
		if (context != null) {
			this.prefs =
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			this.editor = this.prefs.edit();
		}
	}

	public void saveString(String k, String v) {
		this.editor.putString(k, v);
		this.editor.commit();
	}

	public String getString(String k) {
		return this.prefs.getString(k, "");
	}

	public PreferenceStore() {
	}
}
