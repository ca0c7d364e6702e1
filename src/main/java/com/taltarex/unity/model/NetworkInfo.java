/*
 * Takes a one-time snapshot of device connectivity by copying the Wi-Fi adapter state from
 * WifiManager and the type and availability of the active network from ConnectivityManager into
 * public fields.
 */
package com.taltarex.unity.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

public class NetworkInfo {

    public int wifiState;
    public int rssiLevel;
    public int networkType;
    public boolean available;

    private NetworkInfo() {

    }

    public static NetworkInfo GetNetworkInfo(Context context) {
        NetworkInfo networkInfo = new NetworkInfo();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        networkInfo.wifiState = wifiManager.getWifiState();
        networkInfo.rssiLevel = -1;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fully qualified because this class has the same simple name as the platform type.
        android.net.NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            networkInfo.networkType = activeNetwork.getType();
            networkInfo.available = activeNetwork.isAvailable();
        } else {
            // With no active network, -1 marks the type as unknown and available is false.
            networkInfo.networkType = -1;
            networkInfo.available = false;
        }
        return networkInfo;
    }
}
