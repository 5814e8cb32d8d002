package com.elvenor.advlib.__remote__.utils;

import android.util.Log;

/**
 * SDK log output; wqculog lines go under one tag so a task's steps can be read in order.
 */
public class LogMan {
    private static final String WQCU_TAG = "wqculog";

    public static void wqculog(String msg) {
        wqculog(true, msg);
    }

    /**
     * important marks a step of the task flow; other lines are debug detail.
     */
    public static void wqculog(boolean important, String msg) {
        if (important) {
            Log.i(WQCU_TAG, msg);
        } else {
            Log.d(WQCU_TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
