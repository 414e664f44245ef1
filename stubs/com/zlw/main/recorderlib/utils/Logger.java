// Replacement for the audio recorder library that no registry serves: its log helper.
package com.zlw.main.recorderlib.utils;

import android.util.Log;

public class Logger {
    public static void h(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }
}
