/*
 * Thin read access to the app's default shared preferences: each getter looks up the key there and
 * returns the given default when the key is absent.
 */
package com.alnefen.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's default shared preferences.
 */
public class PrefUtil {

	public static boolean getBool(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}
}
