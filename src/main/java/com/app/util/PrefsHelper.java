/*
 * Reads and writes typed values in the default SharedPreferences of the context held by
 * RuntimeData, through one lazily created instance. Writes use apply, so the in-memory value
 * changes at once and the disk write happens in the background. Keys that are missing read as "",
 * 0, 0L or false.
 */
package com.app.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.app.model.RuntimeData;

/**
 * SharedPreferences 帮助类 (the app context's default preferences)
 */
public class PrefsHelper {

    private static PrefsHelper instance;

    private PrefsHelper() {
    }

    /**
     * The only state is the instance itself, so each call looks up the preferences afresh.
     */
    public static PrefsHelper getInstance() {
        if (instance == null) {
            instance = new PrefsHelper();
        }
        return instance;
    }

    // Looked up on every use: the helper may be created before the context is set.
    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeData.getInstance().getContext());
    }

    public void put(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Same as put(key, boolean), kept under a name of its own.
     */
    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    /**
     * A missing key gives an empty string, not null; pass null as defValue through the
     * two-argument form to tell a missing key apart from an empty value.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public int getInt(String key) {
        return getPrefs().getInt(key, 0);
    }

    public long getLong(String key) {
        return getPrefs().getLong(key, 0L);
    }

    public boolean getBoolean(String key) {
        return getPrefs().getBoolean(key, false);
    }
}
