package com.mj.tv.appstore.manager.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The store's settings, one SharedPreferences file. */
public class PrefsStorage {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("appstore", Context.MODE_PRIVATE);
	}

	/** Stores a Boolean, an Integer or a String (null removes the key). */
	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		// Anything other than Boolean or Integer is stored as its toString, so a Long reads back
		// as a String.
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			editor.putString(key, value == null ? null : value.toString());
		}
		// Written to disk asynchronously, but get sees the value at once.
		editor.apply();
	}

	/** The stored value, or null when the key is unset. */
	public static Object get(Context context, String key) {
		return prefs(context).getAll().get(key);
	}
}
