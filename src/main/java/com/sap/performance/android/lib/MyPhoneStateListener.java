/*
 * Keeps the latest GSM signal strength as text in dBm, which is "n/a" when unknown.
 */
package com.sap.performance.android.lib;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

public class MyPhoneStateListener extends PhoneStateListener {

    String signalStrength = "n/a";

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // A reading of 99 means the strength is not known and maps to "n/a".
        this.signalStrength = signalStrength.getGsmSignalStrength() == 99 ? "n/a" : String.valueOf(convertSignal(signalStrength.getGsmSignalStrength()));
    }

    /**
     * Converts a GSM value to dBm as 2·value − 113, so 10 gives −93.
     */
    private int convertSignal(int gsmSignalBits) {
        return gsmSignalBits * 2 - 113;
    }

    public String getSignal() {
        return signalStrength;
    }
}
