// Stand-in for ByteDance's AppLog (ad statistics): each event is logged and kept in memory
// instead of being sent. Once it has both init's context and an OAID observer, it hands the observer
// this device's OAID, read through the MSA OAID SDK.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    private static final String TAG = "AppLog";
    private static final List<String> events = new ArrayList<>();
    private static InitConfig config;
    private static Context context;
    private static boolean encryptAndCompress;
    private static IOaidObserver oaidObserver;
    private static String userUniqueID;

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        AppLog.context = context.getApplicationContext();
        config = initConfig;
        Log.d(TAG, "init app " + initConfig.appId + " channel " + initConfig.channel);
        loadOaid();
    }

    public static void setOaidObserver(IOaidObserver observer) {
        oaidObserver = observer;
        loadOaid();
    }

    private static void loadOaid() {
        if (context == null || oaidObserver == null) return;
        MdidSdkHelper.InitSdk(context, false, new IIdentifierListener() {
            public void onSupport(IdSupplier idSupplier) {
                oaidObserver.onOaidLoaded(new IOaidObserver.Oaid(idSupplier.isSupported() ? idSupplier.getOAID() : null));
            }
        });
    }

    public static void onEventV3(String event) {
        onEventV3(event, null);
    }

    /** Kept as the event name, then its params when there are any. */
    public static synchronized void onEventV3(String event, JSONObject params) {
        String entry = params == null ? event : event + " " + params;
        Log.d(TAG, entry + (userUniqueID == null ? "" : " user " + userUniqueID));
        events.add(entry);
    }

    public static void setUserUniqueID(String id) {
        userUniqueID = id;
    }

    /** The events kept so far, oldest first. */
    public static List<String> getEvents() {
        return events;
    }
}
