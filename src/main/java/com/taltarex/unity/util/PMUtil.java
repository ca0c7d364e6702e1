/*
 * Reports whether the calling process, or this app itself, has been granted the given permission.
 */
package com.taltarex.unity.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PMUtil {
    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
