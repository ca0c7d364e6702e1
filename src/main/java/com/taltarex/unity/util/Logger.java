/*
 * Thin wrappers over android.util.Log that give every debug, error and warning message one fixed
 * tag.
 */
package com.taltarex.unity.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "YL_SDK";

    public static void Log(String message) {
        Log.d(TAG, message);
    }

    public static void Error(String message) {
        Log.e(TAG, message);
    }

    public static void Warn(String message) {
        Log.w(TAG, message);
    }
}
