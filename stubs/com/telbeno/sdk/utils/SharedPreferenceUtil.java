// Stand-in for the login/pay SDK's preferences: ids it keeps, in one private preferences file.
package com.telbeno.sdk.utils;

import android.content.Context;

public class SharedPreferenceUtil {
    private static final String FILE = "mr_sdk_sp";

    /** The stored text, or null when absent. */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Nothing is fetched here: getOaid stays null until saveOaid has stored an id.
     */
    public static String getOaid(Context context) { return getString(context, "oaid"); }
    public static void saveOaid(Context context, String oaid) { putString(context, "oaid", oaid); }
    public static String getToutiaoAdId(Context context) { return getString(context, "toutiao_ad_id"); }
    public static void saveToutiaoAdId(Context context, String id) { putString(context, "toutiao_ad_id", id); }
    public static String getGDTAdId(Context context) { return getString(context, "gdt_ad_id"); }
    public static void saveGDTAdId(Context context, String id) { putString(context, "gdt_ad_id", id); }
}
