/*
 * Wraps one private SharedPreferences file, named by a decoded string, behind typed getters and
 * setters with fixed defaults. getInstance creates a shared instance lazily under a class lock. It
 * uses the Context from the first call and ignores the contexts passed later.
 */
package com.dorvizo.qixun.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvizo.qixun.StringDecoder;

public class PreferenceStore {
    private static PreferenceStore instance;
    SharedPreferences prefs;

    /**
     * The constructor is public, so callers can also create separate instances. Each one opens the
     * same named file.
     */
    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Missing keys read as false, 0 and "" in these getters, so an absent key looks the same as a
     * stored default.
     */
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a read
     * right after sees the new value.
     */
    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
