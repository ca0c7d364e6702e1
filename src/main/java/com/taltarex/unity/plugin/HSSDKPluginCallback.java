/*
 * Relays SDK results to native code. Each public method takes an event (login, logout, an
 * account-switch request, a payment or a named function call) and returns at once if AndroidPlugin
 * reports the native library as not loaded. Otherwise it posts a Runnable to the YLActivity
 * instance's UI thread, which calls the matching private native method with the same argument. No
 * state is kept between calls.
 */
package com.taltarex.unity.plugin;

import com.taltarex.unity.YLActivity;
import com.taltarex.unity.util.Logger;

/**
 * SDK 回调给 Unity
 *
 */
public class HSSDKPluginCallback {
    public static void OnLogin(final String jsonResult) {
        // Events that arrive before the library is loaded are dropped, not queued, because calling
        // a native method whose library is absent throws UnsatisfiedLinkError.
        if (!AndroidPlugin.IsLibraryLoaded()) {
            return;
        }
        // Called off the UI thread, the JNI call runs later, after this method has returned;
        // called on the UI thread, it runs immediately.
        YLActivity.GetInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JNIOnLogin(jsonResult);
            }
        });
    }

    public static void OnLogout(final String data) {
        if (!AndroidPlugin.IsLibraryLoaded()) {
            return;
        }
        YLActivity.GetInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JNIOnLogout(data);
            }
        });
    }

    public static void OnSwitchRequest() {
        if (!AndroidPlugin.IsLibraryLoaded()) {
            return;
        }
        YLActivity.GetInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.Log("JNIOnSwitchRequest");
                JNIOnSwitchRequest();
            }
        });
    }

    public static void OnPay(final String jsonResult) {
        if (!AndroidPlugin.IsLibraryLoaded()) {
            return;
        }
        YLActivity.GetInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JNIOnPay(jsonResult);
            }
        });
    }

    public static void OnCallFunction(final String funcName) {
        if (!AndroidPlugin.IsLibraryLoaded()) {
            return;
        }
        YLActivity.GetInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JNIOnCallFunction(funcName);
            }
        });
    }

    private static native void JNIOnLogin(String jsonResult);

    private static native void JNIOnLogout(String data);

    private static native void JNIOnSwitchRequest();

    private static native void JNIOnPay(String jsonResult);

    private static native void JNIOnCallFunction(String funcName);
}
