// Stand-in for the login/pay SDK's permission helper: asks the system whether permissions are granted.
package com.telbeno.sdk.utils.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

public class XXPermissions {

    /** True when every permission given is granted to this app. */
    public static boolean isHasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
