/*
 * Reads and writes string values in the private advlib preferences file through the application
 * context.
 */
package com.elvenor.advlib.__remote__.framework;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvenor.advlib.__remote__.core.proto.utils.ContextUtils;

/**
 * Small values kept across runs of the app.
 */
public class UniBundle {
    private static SharedPreferences prefs() {
        // Depends on ContextUtils.init having run; before that getAppContext returns null.
        return ContextUtils.getAppContext().getSharedPreferences("advlib", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        prefs().edit().putString(key, value).apply();
    }
}
