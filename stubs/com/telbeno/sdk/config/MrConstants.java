// Stand-in for the login/pay SDK's shared values.
package com.telbeno.sdk.config;

public class MrConstants {
    /** The device's OAID once obtained, else null. */
    public static volatile String OAID;

    /** The file in the app's files folder that collects the SDK's problem notes. */
    public static String getLogcatAppSaveFileName() {
        return "mr_sdk_log.txt";
    }
}
