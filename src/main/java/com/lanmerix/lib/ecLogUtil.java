/*
 * Wraps android.util.Log with a process-wide switch that starts off. ecLogDebug and ecLogInfo
 * check the switch, and ecLogError ignores it.
 */
package com.lanmerix.lib;

import android.util.Log;

/**
 * Debug and info lines are logged only in debug mode; errors always.
 */
public class ecLogUtil {
    /**
     * Static and shared by every caller; until SetDebugMode(true) is called, debug and info lines
     * are dropped.
     */
    private static boolean mDebugMode = false;

    public static void SetDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public static void ecLogDebug(String tag, String message) {
        if (mDebugMode) {
            Log.d(tag, message);
        }
    }

    public static void ecLogInfo(String tag, String message) {
        if (mDebugMode) {
            Log.i(tag, message);
        }
    }

    public static void ecLogError(String tag, String message) {
        // Written whatever mDebugMode is, so errors appear in release builds too.
        Log.e(tag, message);
    }
}
