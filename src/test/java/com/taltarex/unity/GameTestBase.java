/*
 * Starts the game activity for each test the way a player opens it: the native library loaded, a
 * deep link in the launch intent and the user agreement accepted. Subclasses share controller and
 * activity and read recorded callbacks through Args.
 */
package com.taltarex.unity;

import android.content.Intent;
import android.net.Uri;

import com.taltarex.unity.plugin.AndroidPlugin;
import com.taltarex.unity.util.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts YLActivity from the manifest with a deep link, the game's library loaded and the user
 * agreement accepted, as the game runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<YLActivity> controller;
    protected YLActivity activity;

    @Before
    public void StartGame() {
        // The callback log is static and outlives a test, so it is emptied before anything can
        // report.
        ShadowAndroidPluginCallback.calls.clear();
        AndroidPlugin.LoadLibrary("game");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("taltarexgame://open/level?id=7"));
        controller = Robolectric.buildActivity(YLActivity.class, intent).setup();
        activity = controller.get();
        // The flag is stored in the started activity's preferences. Idle then runs whatever the
        // start posted to the main looper, so each test begins with no pending work.
        SharedPreferenceUtil.putBooleanValue(activity, "userAgreementResult", true);
        Idle();
    }

    protected static List<Object> Args(String name) {
        return ShadowAndroidPluginCallback.Args(name);
    }

    /**
     * Callbacks to the game are posted to the main looper. Tests call this before reading Args, or
     * they see stale counts.
     */
    protected static void Idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
