// Stand-in for the login/pay SDK's metadata reader: the app's <meta-data> values.
package com.telbeno.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetadataHelper {

    /**
     * The value as text, or null when absent. aapt stores numeric-looking values as numbers and
     * "true"/"false" as booleans, so values are read untyped.
     */
    public static String get(Context context, String key) {
        try {
            Bundle data = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = data == null ? null : data.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getMrAdSdkName(Context context) {
        return get(context, "MR_AD_SDK_NAME");
    }

    public static String getMrPlatform(Context context) {
        return get(context, "MR_PLATFORM");
    }

    public static String getTouTiaoAppId(Context context) {
        return get(context, "TOUTIAO_APP_ID");
    }

    public static boolean isOaidEnable(Context context) {
        return Boolean.parseBoolean(get(context, "MR_OAID_ENABLE"));
    }
}
