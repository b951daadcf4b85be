/*
 * Bound service that reports signal strength: binding creates a listener and registers it with the
 * telephony manager for signal strength changes, getSignalStrength reads the listener's value, and
 * unbinding stops the listening. Clients reach the service through the returned local binder.
 */
package com.sap.performance.android.lib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneStateService extends Service {
    private MyPhoneStateListener myListener;
    private final LocalBinder mBinder = new LocalBinder();
    
    public class LocalBinder extends Binder {

    	public PhoneStateService getService() {
            return PhoneStateService.this;
        }
    }
    
    /**
     * Relies on onBind having run, since myListener is only assigned there.
     */
    public String getSignalStrength(){
    	return myListener.getSignal();
    }

    @Override
    public IBinder onBind(Intent intent) {
    	myListener = new MyPhoneStateListener();
    	
    	((TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE)).listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    	return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
    	((TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE)).listen(myListener, PhoneStateListener.LISTEN_NONE);
    	return super.onUnbind(intent);
    }
}
