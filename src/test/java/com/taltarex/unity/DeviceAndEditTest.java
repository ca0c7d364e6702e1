/*
 * Tests AndroidPlugin's device queries and its in-game text dialog against the activity that
 * GameTestBase starts. Queries are read as JSON or plain text straight from the static plugin
 * calls. Broadcasts, dialog events and network changes reach the game as recorded callbacks, which
 * show up only after Idle runs the main looper. The user agreement flag in shared preferences
 * gates the identifier queries, so a test that clears it sets it back before it expects data
 * again.
 */
package com.taltarex.unity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.taltarex.unity.plugin.AndroidPlugin;
import com.taltarex.unity.util.SharedPreferenceUtil;
import com.taltarex.unity.view.UnityEditTextStyle;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceAndEditTest extends GameTestBase {

    @Test
    public void DeviceInfoComesBackAsJson() throws Exception {
        JSONObject info = new JSONObject(AndroidPlugin.GetDeviceInfo());
        // The sdk value is expected to match the API level the test runs under, here 35.
        assertEquals(35, info.getInt("sdk"));
        assertEquals(android.os.Build.MODEL, info.getString("model"));
        assertTrue(info.has("hasLightSensor") && info.has("networkClass") && info.has("phoneType"));
    }

    @Test
    public void NetworkClassFollowsTheNetworkType() throws Exception {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Types and classes are paired by index: EDGE gives 2G, HSPA 3G, LTE 4G, NR 5G, and an
        // unknown type gives the literal "unknown". Each pass sets the type on the shadow
        // telephony service and then reads the whole device info again.
        int[] types = {TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_NR, TelephonyManager.NETWORK_TYPE_UNKNOWN};
        String[] classes = {"2G", "3G", "4G", "5G", "unknown"};
        for (int i = 0; i < types.length; i++) {
            shadowOf(tm).setNetworkType(types[i]);
            assertEquals(classes[i], new JSONObject(AndroidPlugin.GetDeviceInfo()).getString("networkClass"));
        }
    }

    @Test
    public void IdentifiersWaitForTheUserAgreement() {
        // With the agreement flag false, all four queries answer null instead of partial data.
        // Setting the flag to true is enough for the next call to succeed, with no restart.
        SharedPreferenceUtil.putBooleanValue(activity, "userAgreementResult", false);
        assertNull(AndroidPlugin.GetDeviceInfo());
        assertNull(AndroidPlugin.GetNetworkInfo());
        assertNull(AndroidPlugin.GetDeviceState());
        assertNull(AndroidPlugin.GetUniqueID());
        SharedPreferenceUtil.putBooleanValue(activity, "userAgreementResult", true);
        assertTrue(AndroidPlugin.GetNetworkInfo().contains("available"));
    }

    @Test
    public void BatteryBroadcastUpdatesDeviceState() {
        // The level is scaled by the scale extra, so 50 of 200 gives 25 and is reported as a whole
        // percentage.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 200));
        Idle();
        assertEquals("{\"batteryLevel\":25}", AndroidPlugin.GetDeviceState());
    }

    @Test
    public void NetworkChangesReachTheGameOnlyWhileResumed() {
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Idle();
        assertEquals(1, Args("OnNetworkChanged").size());
        // After pause, the second broadcast must not add a callback, so the count stays at one.
        controller.pause();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Idle();
        assertEquals(1, Args("OnNetworkChanged").size());
    }

    @Test
    public void EditDialogReportsShowTextReturnClickAndHide() {
        UnityEditTextStyle style = AndroidPlugin.NewEditTextStyle();
        // maxLength 5 caps typed input: "abc" with "defgh" appended is kept as "abcde". That is
        // the only text change reported.
        style.maxLength = 5;
        style.hint = "name";
        AndroidPlugin.ShowEditDialog("abc", style);
        Idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout layer = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        EditText edit = (EditText) layer.getChildAt(0);
        assertEquals("abc", edit.getText().toString());
        assertEquals(1, Args("OnEditDialogShow").size());

        edit.append("defgh");
        // SetEditText replaces the text without a change callback. The done action and the Enter
        // key events together are expected to give two return callbacks. The touch on the layer is
        // reported as "x,y" floats.
        AndroidPlugin.SetEditText("xy");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        long now = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 3f, 4f, 0));
        AndroidPlugin.HideEditDialog();
        Idle();
        assertEquals(Arrays.asList((Object) "abcde"), Args("OnInputTextChanged"));
        assertEquals("xy", edit.getText().toString());
        assertEquals(2, Args("OnInputReturn").size());
        assertEquals(Arrays.asList((Object) "3.0,4.0"), Args("OnEditDialogClick"));
        assertEquals(1, Args("OnEditDialogHide").size());
    }
}
