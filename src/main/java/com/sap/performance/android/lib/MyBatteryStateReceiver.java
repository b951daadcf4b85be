/*
 * Caches the latest battery broadcast as strings for the getters to return. The values read "n/a",
 * and the status stays unknown, until the first onReceive call.
 */
package com.sap.performance.android.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class MyBatteryStateReceiver extends BroadcastReceiver {

    private int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
    private String scale = "n/a";
    private String level = "n/a";
    private String volt = "n/a";
    private String temp = "n/a";
    private String technology = "n/a";

    public String getBatteryLevel() {
        return level;
    }

    public String getBatteryScale() {
        return scale;
    }

    public int getBatteryStatus() {
        return status;
    }

    public String getBatteryTechnology() {
        return technology;
    }

    public String getBatteryTemperature() {
        return temp;
    }

    public String getBatteryVoltage() {
        return volt;
    }    

    @Override
    public void onReceive(Context context, Intent intent) {
        // Extras missing from the intent default to -1 and are stored as negative numbers.
        int rawlevel = intent.getIntExtra("level", -1);
        int rawscale = intent.getIntExtra("scale", -1);
        this.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        // Converts the level to a whole percentage, with integer division truncating; level 45 on
        // scale 50 gives "90". A scale of 0 would throw ArithmeticException.
        this.level = String.valueOf(rawlevel * 100 / rawscale);
        this.scale = String.valueOf(rawscale);

        this.temp = String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1));
        this.volt = String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1));
        // The technology is null when the intent has no such extra.
        this.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);        
    }
}
