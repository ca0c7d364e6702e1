package com.taltarex.unity.model;

/**
 * The device state that ReceiverManager's battery receiver keeps current.
 */
public class DeviceState {

    //电量百分比，未收到电量广播前为 -1
    public int batteryLevel = -1;

    private static final DeviceState currentState = new DeviceState();

    private DeviceState() {

    }

    public static DeviceState GetCurrentState() {
        return currentState;
    }
}
