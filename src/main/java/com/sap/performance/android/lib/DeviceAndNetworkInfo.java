/*
 * Holds the device and network strings that DataLogger writes into each row. The constructor fills
 * the device fields from Build, and the network and battery fields stay null until package code
 * assigns them.
 */
package com.sap.performance.android.lib;

import android.os.Build;

public class DeviceAndNetworkInfo {

    String networkType;
    String provider;
    String signalStrength;
    String batteryLevel;
    String deviceType;
    String deviceId;

    public DeviceAndNetworkInfo() {
        deviceType = getDeviceType();
        deviceId = getDeviceId();
    }
    

    private String getDeviceId() {
        return Build.MODEL + " (" + Build.PRODUCT + ", #android_id)";
    }

    private String getDeviceType() {
        return "Android(" + Build.VERSION.RELEASE + ")";
    }

    /**
     * Copies only the network and battery fields; the new instance's constructor refills the
     * device fields from the same Build values.
     */
    @Override
    public DeviceAndNetworkInfo clone() {
        DeviceAndNetworkInfo clone = new DeviceAndNetworkInfo();
        clone.networkType = this.networkType;
        clone.provider = this.provider;
        clone.signalStrength = this.signalStrength;
        clone.batteryLevel = this.batteryLevel;
        return clone;

    }
}
