// Stand-in for ByteDance's AppLog (ad statistics): each event is logged and kept in memory
// instead of being sent.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    private static final String TAG = "AppLog";
    private static final List<String> events = new ArrayList<>();
    private static InitConfig config;
    private static boolean encryptAndCompress;
    private static IOaidObserver oaidObserver;
    private static String userUniqueID;

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        Log.d(TAG, "init app " + initConfig.appId + " channel " + initConfig.channel);
    }

    public static void setOaidObserver(IOaidObserver observer) {
        oaidObserver = observer;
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
