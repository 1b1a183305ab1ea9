/*
 * Reads, writes and removes string values in one private SharedPreferences file named zfxxsf.
 */
package com.tencent.tmgp.zfxxsf.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储
 */
public class LibSharedPreferencesUtils {
    private static final String PREFERENCES_NAME = "zfxxsf";
    private SharedPreferences preferences;

    private LibSharedPreferencesUtils(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Every call returns a new wrapper, but all of them use the same preferences file.
     */
    public static LibSharedPreferencesUtils getInstance(Context context) {
        return new LibSharedPreferencesUtils(context);
    }

    public void putInfo(String key, String value) {
        // apply() makes the value readable right away and writes it to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    public String getInfo(String key) {
        // Returns null when the key has never been stored or has been removed.
        return preferences.getString(key, null);
    }

    public void removeInfo(String key) {
        preferences.edit().remove(key).apply();
    }
}
