/*
 * GetDeviceInfo fills a new instance from Build constants, the sensor service and the telephony
 * service, then derives networkClass from networkType and reads ANDROID_ID. Without a
 * TelephonyManager the telephony fields keep their defaults, null strings and zero ints. Each
 * identifier call that throws SecurityException is skipped on its own, so one refusal doesn't lose
 * the others.
 */
package com.taltarex.unity.model;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Snapshot of the device's build, sensor and telephony facts taken once per call. An identifier
 * that the platform refuses to give stays null.
 */
public class DeviceInfo {

    public String device;
    public String display;
    public String manufacturer;
    public String model;
    public String product;
    public String hardware;
    public String host;
    public String brand;
    public String fingerprint;
    public String board;
    public boolean hasLightSensor;
    public int sdk;
    public String sdkVersion;
    public String deviceId;
    public String deviceSoftwareVersion;
    public String lineNumber;
    public int networkType;
    public String networkClass;
    public String networkOperator;
    public String networkOperatorName;
    public String simOperator;
    public String simOperatorName;
    public int phoneType;
    public String androidId;

    /**
     * Instances come only from GetDeviceInfo.
     */
    private DeviceInfo() {

    }

    /**
     * Each call reads everything again into a fresh object.
     */
    public static DeviceInfo GetDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.device = Build.DEVICE;
        info.display = Build.DISPLAY;
        info.manufacturer = Build.MANUFACTURER;
        info.model = Build.MODEL;
        info.product = Build.PRODUCT;
        info.hardware = Build.HARDWARE;
        info.host = Build.HOST;
        info.brand = Build.BRAND;
        info.fingerprint = Build.FINGERPRINT;
        info.board = Build.BOARD;
        info.sdk = Build.VERSION.SDK_INT;
        info.sdkVersion = Build.VERSION.RELEASE;
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // False both when there is no sensor service and when it has no default light sensor.
        info.hasLightSensor = sm != null && sm.getDefaultSensor(Sensor.TYPE_LIGHT) != null;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // Identifiers guarded by READ_PHONE_STATE, or refused to apps on current Android,
            // throw SecurityException and stay unset.
            try { info.deviceId = tm.getDeviceId(); } catch (SecurityException e) { }
            try { info.deviceSoftwareVersion = tm.getDeviceSoftwareVersion(); } catch (SecurityException e) { }
            try { info.lineNumber = tm.getLine1Number(); } catch (SecurityException e) { }
            // On refusal networkType stays 0, which GetNetworkClass maps to "unknown".
            try { info.networkType = tm.getNetworkType(); } catch (SecurityException e) { }
            // These operator and phone type reads are not wrapped in their own try blocks.
            info.networkOperator = tm.getNetworkOperator();
            info.networkOperatorName = tm.getNetworkOperatorName();
            info.simOperator = tm.getSimOperator();
            info.simOperatorName = tm.getSimOperatorName();
            info.phoneType = tm.getPhoneType();
        }
        // Runs outside the telephony check, so networkClass is set even with no TelephonyManager,
        // as "unknown".
        info.networkClass = GetNetworkClass(info.networkType);
        // Read from secure settings through the content resolver, separately from telephony.
        info.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return info;
    }

    //根据网络类型判断 2G/3G/4G/5G
    private static String GetNetworkClass(int networkType) {
        // Groups the platform's network type constants by generation: LTE and IWLAN count as "4G",
        // NR as "5G". Any value not listed, including 0, gives "unknown".
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "unknown";
        }
    }
}
