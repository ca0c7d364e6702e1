// Stand-in for the login/pay SDK's device helper: tells an emulator from the build's markers.
package com.telbeno.sdk.utils;

import android.content.Context;
import android.os.Build;

public class MrDeviceIdUtil {

    public static boolean isSimulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("sdk_gphone")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.startsWith("sdk") || Build.MANUFACTURER.contains("Genymotion");
    }
}
