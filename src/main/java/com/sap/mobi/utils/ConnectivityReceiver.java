/*
 * Reacts to connectivity broadcasts by deciding whether the network is down, recording that in its
 * own fields and in the application context, and then switching the app between offline and online
 * modes. On older SDKs the decision comes from the broadcast's no-connectivity extra, and on newer
 * ones from the active network. Unless the user has chosen manual offline mode, it either shows a
 * popup activity or quietly updates the work_offline preference and context flag, which may send
 * the user home or refresh the report holder bar. In manual mode it only mirrors the state into
 * the context flag.
 */
package com.sap.mobi.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import com.sap.mobi.MobiActivity;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.ui.HomeActivity;
import com.sap.mobi.ui.MobiReportHolder;

public class ConnectivityReceiver extends BroadcastReceiver{
	public boolean mScanResultIsAvailable = false;
    public String mBssid;
    public Object wifiObject = new Object();
    public Object connectivityObject = new Object();
    public ConnectivityManager mCM;
    /* mState holds the last observed network connectivity state */
    public NetworkInfo.State mState;
    public int mWifiState;
    public NetworkInfo mNetworkInfo;
    public NetworkInfo mOtherNetworkInfo;
    public NetworkInfo mWifiNetworkInfo;
    public String mReason;
    public boolean mIsFailOver;
    /**
     * 0 means the network is down and 1 means it is up; it is set on every broadcast before it is
     * read.
     */
    int connectionState;
    /**
     * Static, so the id of the connection in use when the network dropped is kept across receiver
     * instances.
     */
    private static long connId;

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
        boolean networkDown = true;
        // Below API 22 the broadcast extra is trusted; from API 22 the current active network is
        // queried instead.
        if(Constants.sdkVersion < Build.VERSION_CODES.LOLLIPOP_MR1){
            networkDown = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        }else
        {
            mCM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            mWifiNetworkInfo = mCM.getActiveNetworkInfo();
            // A missing active network counts as down, as does one that exists but is not
            // connected.
            networkDown = !(mWifiNetworkInfo != null && mWifiNetworkInfo.isConnected());
        }
        
     if (networkDown)
     {
         mState = NetworkInfo.State.DISCONNECTED;
         connectionState = 0;
         // The receiver's own context is flagged only when it is the MobiContext itself; later
         // steps always go through getApplicationContext instead.
         if (context instanceof MobiContext) {
             ((MobiContext) context).setConnectedReceiver(false);
         }
         
     } else
     {
         // The hierarchy cache below is cleared on every broadcast that reports a connection,
         // because no earlier state is checked.
         mState = NetworkInfo.State.CONNECTED;
         connectionState = 1;
         if (context instanceof MobiContext) {
             ((MobiContext) context).setConnectedReceiver(true);
         }
         //Clear cache once the device is connected(either Wi-Fi or Data) from disconnected state
       Utility.clearHierDataCache(context.getApplicationContext());
     }
     // Each preference defaults to false when it has never been written.
     Boolean displayNetworkNotifications = sharedPreferences.getBoolean("display_network_notifications", false);
     Boolean manualSettingsMobi = sharedPreferences.getBoolean("manual_work_offline", false);
     Boolean background = sharedPreferences.getBoolean("application_background", false);
     Boolean isEnableReportHolder = sharedPreferences.getBoolean("mobi_reportholder", false);
     if (!manualSettingsMobi) {
         Intent connectivityPopupIntent = new Intent();
         connectivityPopupIntent.putExtra("connectionState", connectionState);
         connectivityPopupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         connectivityPopupIntent.setClass(context, MobiActivity.class);
         // When notifications are enabled, the popup activity receives connectionState and no
         // preference is changed here.
         if (displayNetworkNotifications) // this means the value of setting is true
         {
             context.startActivity(connectivityPopupIntent);
         } else {
             BaseConnection currentConnection = ((MobiContext) context.getApplicationContext()).getConnDtl();
                     // A drop with no active connection only marks the app offline; with a
                     // connection its id is kept and the user is sent home unless the app is in
                     // the background or the report holder is enabled.
                     if (connectionState == 0) {
                         if(currentConnection == null){
                             editor.putBoolean("work_offline", true);
                             editor.commit();
                             ((MobiContext) context.getApplicationContext()).setNetworkWorkOffline(true);
                         }else {
                             editor.putBoolean("work_offline", true);
                             connId = currentConnection.getId();
                             editor.commit();
                             ((MobiContext) context.getApplicationContext()).setNetworkWorkOffline(true);
                             //moving to home page and this is work offline mode
                             if (!background && !isEnableReportHolder) {
                                 Intent it = new Intent(context, HomeActivity.class);
                                 it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                 context.startActivity(it);
                             }
                             if (isEnableReportHolder) {
                                 MobiReportHolder.setBluebar(context);
                             }
                         }
                     } else {
                         // The switch back online happens only when the offline state was set by
                         // the network, so a network-up broadcast otherwise changes no preference.
                         if (Boolean.valueOf(((MobiContext) context.getApplicationContext()).isNetworkWorkOffline())) {
                             if(!background) {
                                 ((MobiContext) context.getApplicationContext()).setConnectedReceiver(false);
                             }
                             //earlier connection was work offline so switching to online mode based on shared preferences
                             editor.putBoolean("work_offline", false);
                             editor.commit();
                             ((MobiContext) context.getApplicationContext()).setNetworkWorkOffline(false);
                         }
                         if(isEnableReportHolder){
                             MobiReportHolder.setBluebar(context);
                         }
                     }
         }

         // These broadcast extras are read only when manual offline mode is off.
         mNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
         mOtherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
         mReason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
         mIsFailOver = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

     } else {
         // In manual offline mode only the context flag follows the network; the work_offline
         // preference is left untouched.
         if (connectionState == 0) {
             ((MobiContext) context.getApplicationContext()).setNetworkWorkOffline(true);
         } else {
             ((MobiContext) context.getApplicationContext()).setNetworkWorkOffline(false);
         }
     }
	}

}
