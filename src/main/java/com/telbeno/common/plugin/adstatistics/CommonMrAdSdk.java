/*
 * Picks one ad-attribution backend at runtime and forwards app lifecycle and event calls to it.
 * init reads a backend name from app metadata and builds that class by reflection inside this
 * package. The result is kept in one process-wide instance. init must succeed first: until it
 * does, isInit stays false and every forwarding method returns without doing anything.
 */
package com.telbeno.common.plugin.adstatistics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.telbeno.common.api.AdApi;
import com.telbeno.sdk.utils.MetadataHelper;
import com.telbeno.sdk.utils.MrLogger;

public class CommonMrAdSdk {

    //***********TencentSDK***************
    private static final String ADTENCENTSDK = "AdTencentSDK";

    //***********MrGDTActionSDK***************
    private static final String MRGDTACTIONSDK = "MrGDTActionSDK";

    /**
     * Becomes true only after the chosen backend's own init returned. A later init call that finds
     * no name or no class sets it back to false.
     */
    private boolean isInit;
    private AdApi adApi;

    private static CommonMrAdSdk SINGLETON;

    private CommonMrAdSdk() {

    }

    /**
     * Creates the instance on the first call. The second null check inside the lock stops a thread
     * that waited on the lock from building a second instance.
     */
    public static CommonMrAdSdk getInstance() {
        if (SINGLETON == null) {
            synchronized (CommonMrAdSdk.class) {
                if (SINGLETON == null) {
                    SINGLETON = new CommonMrAdSdk();
                }
            }
        }
        return SINGLETON;
    }

    public void init(Context context) {
        // A missing or empty metadata name means no backend is configured, so nothing is forwarded
        // afterwards.
        String mrAdSdkName = MetadataHelper.getMrAdSdkName(context);
        if (TextUtils.isEmpty(mrAdSdkName)) {
            isInit = false;
            return;
        }

        // For example, the name "TouTiaoActionSDK" yields a TouTiaoActionSDK instance, or null if
        // that class cannot be found or created.
        adApi = getAdApi(mrAdSdkName);
        if (adApi == null) {
            isInit = false;
        } else {
            adApi.init(context);
            isInit = true;
        }
    }


    public void activateApp(Activity activity) {
        if (!isInit) return;
        adApi.activateApp(activity);
    }

    public void startApp(Activity activity) {
        if (!isInit) return;
        adApi.startApp(activity);
    }

    public void registerEvent(Activity activity) {
        if (!isInit) return;
        adApi.registerEvent(activity);
    }

    public void payEvent(Activity activity, String orderJson) {
        if (!isInit) return;
        adApi.payEvent(activity, orderJson);
    }

    public void setUserUniqueID(String userUniqueID) {
        if (!isInit) return;
        adApi.setUserUniqueID(userUniqueID);
    }

    public void onResume(Activity activity) {
        if (!isInit) return;
        adApi.onResume(activity);
    }

    public void onPause(Activity activity) {
        if (!isInit) return;
        adApi.onPause(activity);
    }

    public void onDestroy(Activity activity) {
        if (!isInit) return;
        adApi.onDestroy(activity);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (!isInit) return;
        adApi.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }


    public void setPrivacyStatus(boolean newStatus) {
        if (!isInit) return;
        adApi.setPrivacyStatus(newStatus);
    }

    /**
     * The name is resolved inside this package, e.g. "TouTiaoActionSDK" loads
     * com.telbeno.common.plugin.adstatistics.TouTiaoActionSDK. The class needs an accessible
     * no-arg constructor.
     */
    private <T extends AdApi> T getAdApi(String adSdkName) {
        adSdkName = "com.telbeno.common.plugin.adstatistics." + adSdkName;
        Class<?> clazz = null;
        AdApi adapi = null;
        try {
            // The cast to AdApi is not inside the caught exception types, so a found class that is
            // not an AdApi throws ClassCastException out to init.
            clazz = Class.forName(adSdkName);
            adapi = (AdApi) clazz.newInstance();
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            MrLogger.d(e.getMessage());
        }

        // Both failure paths give null: if the class is missing, clazz stays null; if
        // instantiation fails, clazz is set but adapi is still null.
        if (clazz == null) {
            return null;
        }

        return (T) adapi;
    }
}
