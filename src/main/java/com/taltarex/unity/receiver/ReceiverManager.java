/*
 * Holds two static receivers shared by every call. The network receiver forwards each connectivity
 * broadcast to AndroidPluginCallback, and the battery receiver stores the charge as a percentage
 * in the DeviceState singleton. Register and unregister must be made on the same activity.
 */
package com.taltarex.unity.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import com.taltarex.unity.model.DeviceState;
import com.taltarex.unity.plugin.AndroidPluginCallback;
import com.taltarex.unity.util.Logger;

/**
 * Registers the network and battery receivers while the game is in the foreground.
 */
public class ReceiverManager {

    /**
     * Static, so UnregisterReceivers passes the same instance that was registered.
     */
    private static final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AndroidPluginCallback.OnNetworkChanged();
        }
    };

    private static final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_BATTERY_CHANGED is sticky, so registering delivers the latest level at once.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Missing extras default to -1, which leaves the stored level unchanged.
            if (level >= 0 && scale > 0) {
                // Integer percentage, truncated: level 45 of scale 50 gives 90.
                DeviceState.GetCurrentState().batteryLevel = level * 100 / scale;
            }
        }
    };

    public static void RegisterReceivers(Activity activity) {
        try {
            activity.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            // If the first registration throws, this one is skipped.
            activity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Throwable throwable) {
            Logger.Error("ReceiverManager.RegisterReceivers " + throwable.toString());
        }
    }

    /**
     * onPause may come without a successful onResume; the platform then refuses the unregister,
     * which is only logged.
     */
    public static void UnregisterReceivers(Activity activity) {
        try {
            activity.unregisterReceiver(networkReceiver);
            // If the first unregister throws, this one is not attempted.
            activity.unregisterReceiver(batteryReceiver);
        } catch (Throwable throwable) {
            Logger.Error("ReceiverManager.UnregisterReceivers " + throwable.toString());
        }
    }
}
