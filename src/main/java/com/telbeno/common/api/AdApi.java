package com.telbeno.common.api;

import android.app.Activity;
import android.content.Context;

/**
 * One ad-statistics SDK behind CommonMrAdSdk, which loads the subclass named in the app metadata
 * by its no-arg constructor. Calls a subclass does not need do nothing.
 */
public abstract class AdApi {

    public abstract void init(Context context);

    public abstract void activateApp(Activity activity);

    public abstract void startApp(Activity activity);

    public abstract void registerEvent(Activity activity);

    /**
     * orderJson describes the paid order, e.g. {"price":6}.
     */
    public abstract void payEvent(Activity activity, String orderJson);

    public abstract void setUserUniqueID(String userUniqueID);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public void onDestroy(Activity activity) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void setPrivacyStatus(boolean newStatus) {
    }
}
