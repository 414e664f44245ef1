package com.dorvizo.qixun.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvizo.qixun.StringDecoder;

public class PreferenceStore {
    private static PreferenceStore instance;
    SharedPreferences prefs;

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

    public boolean getBoolean(String str) {
        return prefs.getBoolean(str, false);
    }

    public int getInt(String str) {
        return prefs.getInt(str, 0);
    }

    public String getString(String str) {
        return prefs.getString(str, "");
    }

    public void putBoolean(String str, boolean z) {
        prefs.edit().putBoolean(str, z).apply();
    }

    public void putInt(String str, int i) {
        prefs.edit().putInt(str, i).apply();
    }

    public void putString(String str, String str2) {
        prefs.edit().putString(str, str2).apply();
    }
}
