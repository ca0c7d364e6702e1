/*
 * Replaces HSSDKPluginCallback's static JNI methods under Robolectric, so each SDK bridge callback
 * is recorded by name into ShadowAndroidPluginCallback.calls. This keeps one ordered list across
 * both shadows.
 */
package com.taltarex.unity;

import com.taltarex.unity.plugin.HSSDKPluginCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the game's native library for the SDK bridge, recording into ShadowAndroidPluginCallback.calls.
 */
@Implements(HSSDKPluginCallback.class)
public class ShadowHSSDKPluginCallback {
    @Implementation protected static void JNIOnLogin(String s) { ShadowAndroidPluginCallback.Record("OnLogin", s); }
    @Implementation protected static void JNIOnLogout(String s) { ShadowAndroidPluginCallback.Record("OnLogout", s); }
    /**
     * This callback takes no argument, so null is recorded.
     */
    @Implementation protected static void JNIOnSwitchRequest() { ShadowAndroidPluginCallback.Record("OnSwitchRequest", null); }
    @Implementation protected static void JNIOnPay(String s) { ShadowAndroidPluginCallback.Record("OnPay", s); }
    @Implementation protected static void JNIOnCallFunction(String s) { ShadowAndroidPluginCallback.Record("OnCallFunction", s); }
}
