/*
 * Each with call builds a new wrapper over the default SharedPreferences of the application
 * context. save picks the typed put from the value's runtime class, removes the key on null, and
 * stores anything else as Gson JSON; getObject reads that JSON back.
 */
package com.obvalin.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/**
 * The app's preferences; values other than strings, numbers and booleans are kept as Gson JSON.
 */
public class Prefs {
    private static final Gson gson = new Gson();
    private final SharedPreferences preferences;

    private Prefs(Context context) {
        // The application context keeps a held Prefs from holding on to an activity.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        // Returns null when the key is absent; a key saved with a non-string type makes getString
        // throw ClassCastException.
        return json == null ? null : gson.fromJson(json, type);
    }

    public void save(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            // Saving null deletes the key, so later reads get their defaults.
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, gson.toJson(value));
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }
}
