/*
 * Thin wrappers over android.util.Log, where i and e share one fixed tag and d takes the caller's
 * tag.
 */
package com.dravodex.bang.utils;

import android.util.Log;

/**
 * Log lines under one tag.
 */
public class L {

    /**
     * Used by i and e only.
     */
    private static final String TAG = "bang";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
