// Stand-in for the login/pay SDK's logger: writes to logcat.
package com.telbeno.sdk.utils;

import android.util.Log;

public class MrLogger {
    private static final String TAG = "MrLogger";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
