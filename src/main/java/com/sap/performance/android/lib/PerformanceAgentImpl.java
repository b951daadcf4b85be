package com.sap.performance.android.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sap.performance.android.lib.intervals.BaseInterval;
import com.sap.performance.android.lib.intervals.HttpRequestInterval;
import com.sap.performance.android.lib.intervals.IntervalsType;
import com.sap.performance.android.lib.intervals.KpiConstants;
import com.sap.performance.android.lib.intervals.MeasurementInterval;
import com.sap.performance.android.lib.intervals.TotalInterval;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The PerformanceAgentImpl represents the interface to the PerformanceAgentLib
 * and should be used for the setup, logging data and retrieving results. 
 * A PerformanceAgentImpl instance has to be initialized with the current Context using the
 * setContext method.
 * 
 */
public class PerformanceAgentImpl implements PerformanceAgent {
	private static PerformanceAgent instance;
	
	private MyBatteryStateReceiver batteryReceiver;
	private DataLogger dataLogger;
	private Context context;
	private boolean log = true;
	private String logFilename;
	private PhoneStateService.LocalBinder localBinder;
	private boolean consoleToFile = false;
	private boolean saveToExternalStorage = true;
	
	private boolean memoryTrace = false;
	private boolean methodTrace = false;
	
	private boolean intervalEnabled = true;
	
	// current step name
	private String stepName;
	// intervals that have been started
	private Map<String, BaseInterval> started;
	// intervals that have been stopped
	private List<BaseInterval> stopped;
	
	private PerformanceAgentImpl() {
		stepName = "";
		started = new HashMap<String, BaseInterval>();
		stopped = new ArrayList<BaseInterval>();
		dataLogger = new DataLogger();
	}
	
	/**
	 * Calculates the application name
	 * Parses the string name and takes only the part that is necessary
	 */
	private String calcAppName(String name) {
		if (name == null || name.length() == 0) {
			return "";
		}
		
		if (name.length() == 1) {
			return name;
		}
		
		// Examples: "com.sap.performance.Mobile" gives "Mobile", "a.b." gives "a.b" (trailing dot
		// stripped), and a name without '.' is returned whole.
		int index = name.lastIndexOf('.');
		if (index == name.length()-1) {
			return name.substring(0,index);
		} else {
			if (index != -1) {
				return name.substring(index+1, name.length());
			}
		}
		return name;
		
	}
	
	/**
	 * Retrieves the current battery level
	 * @return Battery level as String
	 */
	private String getBatteryLevel() {
		String level = "n/a";

		// Stays "n/a" until setContext has created the receiver.
		if (this.batteryReceiver != null) {
			// Status 2 reports "charging" instead of a level.
			if (this.batteryReceiver.getBatteryStatus() == 2) {
				level = "charging";
			} else {
				level = this.batteryReceiver.getBatteryLevel();
			}
		}

		return level;
	}
	
	/**
	 * Singleton for PerformanceAgent
	 * @return PerformanceAgent instance
	 */
	public static PerformanceAgent getInstance() {
		// Created lazily on first call; this one instance holds the step name and all intervals.
		if (instance == null) {
			instance = new PerformanceAgentImpl();
		}
		return instance;
	}
	
	/**
	 * Retrieves the current network type
	 * @return The network type WIFI, CDMA, GPRS...
	 */
	private String getNetworkType() {
		String type = "n/a";
		
		// Without a Context every device field reports "n/a".
		if (context != null) {
			// check Wifi first
			NetworkInfo mWifi =
			     ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// A connected Wifi takes precedence over the mobile network type.
			if (mWifi != null && mWifi.isConnected()) {
				type = "wifi";
			} else {
				TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				switch(tManager.getNetworkType()) {
					case TelephonyManager.NETWORK_TYPE_CDMA:
						type = "cdma";
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						type = "edge";
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
						type = "gprs";
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						type = "hsdpa";
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA:
						type = "hspa";
						break;
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						type = "hsupa";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						type = "umts";
						break;
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						type = "1xRTT";
						break;
					// Mobile types not listed here, such as LTE, are reported as "other".
					default:
						type = "other";
						break;
				}
			}
		}
		return type;
	}
	
	/**
	 * Retrieves the Cell Provider name
	 * @return The provider name, like T-Mobile, AT&T...
	 */
	private String getProvider() {
		String provider = "n/a";
		
		if (this.context != null) {
			provider = ((TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
		}
		
		return provider;
	}
	
	/**
	 * Retrieves the current signal strength 
	 * @return RSSI for Wifi, otherwise the value reported by the PhoneStateService
	 */
	private String getSignalStrength() {
		String signal = "n/a";
		
		// On Wifi this is the RSSI in dBm; otherwise the service value.
		NetworkInfo wifiInfo = context != null
				? ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
		if (wifiInfo != null && wifiInfo.isConnected()) {
			signal = Integer.toString(((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getRssi());
		} else if ( this.localBinder != null && this.localBinder.getService() != null ) {
			signal = this.localBinder.getService().getSignalStrength();
		}
		
		return signal;
	}
	
	/**
	 * Starts a seperate Thread for posting log results, 
	 * so that no delays are encountered by the caller
	 * 
	 */
	private void postResults() {
		// ResultsPoster copies the stopped list and reads device info here, on the calling thread,
		// so the values match the moment the step ended.
		ResultsPoster poster = new ResultsPoster(this.stepName, this.stopped);
		poster.setLogToConsole(this.log);
		poster.setConsoleToFile(this.consoleToFile);
		poster.setLogToFile(this.saveToExternalStorage);
		poster.setLogFilename(this.logFilename);
		// Runs on its own thread so that aggregation and file IO do not delay the caller.
		new Thread(poster, "PerformanceDataLogger").start();
	}

	/**
	 * Registers a broadcast receiver for battery level updates
	 */
	private void registerIntentReceiver() {
		batteryReceiver = new MyBatteryStateReceiver();
		IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		if (this.context != null) {
			this.context.registerReceiver(batteryReceiver, batteryLevelFilter);
		}
	}
	
	/**
	 * Binds to the PhoneStateService in order to receive signal strength information
	 */
	private void registerServices() {
		// Requires a non-null context; bindService is called on it directly.
		Intent mServiceIntent = new Intent(context,
                PhoneStateService.class);
		ServiceConnection mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                // Set and cleared on the main thread when the system connects or drops the
                // service; getSignalStrength checks it for null.
                localBinder = ((PhoneStateService.LocalBinder) binder);
            }
            @Override
            public void onServiceDisconnected(ComponentName className) {
                localBinder = null;
            }
    	};
    	if(!this.context.bindService(mServiceIntent, mConnection, Context.BIND_AUTO_CREATE)){
    		Log.v("Service Binding", "Service Binding not successful");
    	}
    }

	
	/* (non-Javadoc)
	 * @see com.sap.performance.android.lib.PerformanceAgent#disableConsoleLogfile()
	 */
	@Override
	public void disableConsoleLogfile() {
		this.consoleToFile = false;
	}

	@Override
	public void disableIntervalMeasurement() {
		this.intervalEnabled = false;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.performance.android.lib.PerformanceAgent#disableMemoryTrace()
	 */
	@Override
	public void disableMemoryTrace() {
		this.memoryTrace = false;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.performance.android.lib.PerformanceAgent#disableMethodTrace()
	 */
	@Override
	public void disableMethodTrace() {
		this.methodTrace = false;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.performance.android.lib.PerformanceAgent#enableConsoleLogfile()
	 */
	@Override
	public void enableConsoleLogfile() {
		this.consoleToFile = true;
	}

	@Override
	public void enableIntervalMeasurement() {
		this.intervalEnabled = true;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.performance.android.lib.PerformanceAgent#enableMemoryTrace()
	 */
	@Override
	public void enableMemoryTrace() {
		this.memoryTrace = true;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.performance.android.lib.PerformanceAgent#enableMethodTrace()
	 */
	@Override
	public void enableMethodTrace() {
		this.methodTrace = true;
	}

	/**
	 * Returns the current Context
	 * @return The Context that was set using the setContext method
	 */
	public Context getContext() {
		return this.context;
	}

	@Override
	public long getCpuTime(String intervalName) {
		long result = -1;
		MeasurementInterval interval = getInterval(intervalName);
		
		if (interval != null) {
			result = interval.getCounterValue(KpiConstants.CPU_TIME.toString()).longValue();
		}
		return result;
	}

	@Override
	public String getCurrentInteractionStep() {
		return this.stepName;
	}

	/**
	 * Retrieves a MeasurementInterval that has either been stopped or started
	 * 
	 * @param intervalName
	 * @return A MeasurementInterval instance
	 */
	@Override
	public MeasurementInterval getInterval(String intervalName) {
		// Running intervals are found first. Among stopped ones with the same name, the last one
		// in the list wins.
		MeasurementInterval interval = this.started.get(intervalName);
		if (interval == null) {
			Iterator<BaseInterval> i = this.stopped.iterator();
			while (i.hasNext()) {
				MeasurementInterval current = i.next();
				if (current.getName().equals(intervalName)) {
					interval = current;
				}
			}
		}
		return interval;
	}

	@Override
	public String getIntervalDataAsString(String intervalName) {
		MeasurementInterval interval = getInterval(intervalName);
		return interval != null ? interval.getIntervalDataAsString() : null;
	}

	@Override
	public String getIntervalDescriptionAsString(String intervalName) {
		MeasurementInterval interval = getInterval(intervalName);
		return interval != null ? interval.getIntervalDescriptionAsString() : null;
	}

	@Override
	public String getMeasuredDataAsString() {
		DataLogger.SummaryData aggregate;
				
		DeviceAndNetworkInfo info = new DeviceAndNetworkInfo();
			
		info.batteryLevel = getBatteryLevel();
		info.networkType = getNetworkType();
		info.provider = getProvider();
		info.signalStrength = getSignalStrength();

		// Only stopped intervals are aggregated; running ones are not included.
		aggregate = this.dataLogger.aggregateIntervalData(this.stopped);
		
		return this.dataLogger.getSummaryLine(this.stepName, aggregate, info);
	}

	@Override
	public String getMeasuredDataAsStringDescription() {
		return "Timestamp, StepName, totalTime, requestTime, unzipTime, parsingTime, totalCpuTime, unzipCpuTime, parsingCpuTime, maxMemory";
	}

	/**
	 * Returns the elapsed time of a single interval
	 * 
	 * @param intervalName
	 * @return The elapsed time, or -1 if the interval is unknown
	 */
	@Override
	public long getTime(String intervalName) {
		long result = -1;
		MeasurementInterval interval = getInterval(intervalName);
		
		if (interval != null) {
			result = interval.getCounterValue(KpiConstants.ELAPSED_TIME.toString()).longValue();
		}
		return result;
	}

	@Override
	public boolean isMemoryTrace() {
		return this.memoryTrace;
	}

	@Override
	public boolean isMethodTrace() {
		return this.methodTrace;
	}

	/**
	 * Sets the Application name
	 * If a Context is set, the process name of the application is used instead of the
	 * given name. The last part after the final '.' is taken as the app name.
	 * Example:
	 * com.sap.performance.Mobile
	 * 		-> Mobile will be used as app name
	 * 
	 * @param name is the package name e.g. com.sap.performance.Mobile
	 */
	@Override
	public void setApplicationName(String name) {
		String appName = name;
		
		// When a Context is set, the passed name is used only if the package lookup fails.
		if (this.context != null) {
			String pkgName = null;
			PackageManager pkgManager = this.context.getPackageManager();
			pkgName = this.context.getPackageName();

			ApplicationInfo appInfo;
			try {
				appInfo = pkgManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
				// The process name normally equals the package name, so calcAppName reduces it to
				// its last segment.
				appName = appInfo.processName;
			} catch (NameNotFoundException e) {
				Log.e("PerformanceAgent", e.getMessage());
			}
		}
		
		appName = calcAppName(appName);

		dataLogger.setAppName(appName);
	}
	
	
	/* (non-Javadoc)
	 * @see com.sap.performance.android.lib.PerformanceAgent#setContext(android.content.Context)
	 */
	@Override
	public void setContext(Context ctx) {
		// Must be stored first: both registration steps read this.context.
		this.context = ctx;
		
		registerServices();
		registerIntentReceiver();
	}

	/* (non-Javadoc)
	 * @see com.sap.performance.android.lib.PerformanceAgent#setReportingBehaviour(boolean, boolean)
	 */
	@Override
	public void setReportingBehaviour(boolean log, boolean saveToExternalStorage) {
		// The default path is stored as is and used only when results are posted.
		this.setReportingBehaviour(log, saveToExternalStorage, "/mnt/sdcard/performanceRecords.");
	}

	/* (non-Javadoc)
	 * @see com.sap.performance.android.lib.PerformanceAgent#setReportingBehaviour(boolean, boolean, java.lang.String)
	 */
	@Override
	public void setReportingBehaviour(boolean log,
			boolean saveToExternalStorage, String logFilename) {
		this.log = log;
		this.logFilename = logFilename;
		this.saveToExternalStorage = saveToExternalStorage;
	}

	/* (non-Javadoc)
	 * @see com.sap.performance.android.lib.PerformanceAgent#startInteractionStep(java.lang.String)
	 */
	@Override
	public void startInteractionStep(String name) {
		this.stepName = name;
		// Intervals still running from the previous step are dropped without being stopped or
		// posted; getInterval no longer finds any of them.
		this.started.clear();
		this.stopped.clear();
	}

	@Override
	public void startInterval(String intervalName, IntervalsType type) {
		startInterval(intervalName, type.toString());
	}
	
	/* (non-Javadoc)
	 * @see com.sap.performance.android.lib.PerformanceAgent#startInterval(java.lang.String, java.lang.String)
	 */
	@Override
	public void startInterval(String intervalName, String intervalType) {
		// When disabled the call is a no-op, so the null check on the type is skipped as well.
		if (this.intervalEnabled == false) {
			return;
		}
		
		if (intervalType == null)
			throw new IllegalArgumentException("interval type must not be null");

		BaseInterval interval = null;

		// A duplicate is only logged; the put below replaces the running interval, which is then
		// never stopped or reported.
		if (this.started.containsKey(intervalName)) {
			Log.e("Performance Agent", "Duplicate IntervalName: " + intervalName + ". Measurement not valid!");
		}
		
		// The type is matched by its string form, so strings equal to IntervalsType names get the
		// specialised interval classes.
		if (IntervalsType.EndToEnd.toString().equals(intervalType)) {
			interval = new TotalInterval(intervalName);
		} else if (IntervalsType.HttpRequest.toString().equals(intervalType)) {
			interval = new HttpRequestInterval(intervalName);
		} else {
			interval = new BaseInterval(intervalName, intervalType);
		}
		this.started.put(intervalName, interval);
		// Started after all setup so object creation and the map insert are not part of the
		// measurement.
		interval.start();
	}

	/* (non-Javadoc)
	 * @see com.sap.performance.android.lib.PerformanceAgent#stopInteractionStep()
	 */
	@Override
	public void stopInteractionStep() {
		// Runs even when interval measurement is disabled.
		Iterator<BaseInterval> it = this.started.values().iterator();
		
		while(it.hasNext()) {
			BaseInterval nextInterval = it.next();
			// Each stop is guarded so one failing interval does not prevent the others from being
			// stopped; a failed one is dropped by the clear below.
			try {
				nextInterval.stop();
				this.stopped.add(nextInterval);
			} catch (Exception e) {
				Log.e("PerfAgent", "Exception in stopInteractionStep: " + e.getMessage());
			}
		}
		this.started.clear();
		// Stopped intervals stay in the list after posting, so getMeasuredDataAsString still works
		// until the next startInteractionStep.
		if (this.log || this.saveToExternalStorage)	{
			postResults();
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.performance.android.lib.PerformanceAgent#stopInterval(java.lang.String)
	 */
	@Override
	public void stopInterval(String intervalName) {
		if (this.intervalEnabled == false) {
			return;
		}

		try {
			// stop() runs before the interval moves lists, so a failing stop leaves it in started.
			// An unknown name also ends in the catch block and changes nothing.
			BaseInterval interval = this.started.get(intervalName);
			interval.stop();
			this.started.remove(intervalName);
			this.stopped.add(interval);
		} catch (Exception e) {
			Log.e("Performance Agent", "Interval " + intervalName + " could not be stopped: " + e.getMessage());
		}
	}
		
	/**
	 * Starts logging of results in a seperate thread
	 * 
	 * 
	 */
	private class ResultsPoster implements Runnable {
		private String stepName;
		private List<BaseInterval> intervals;
		private DeviceAndNetworkInfo info;
		private boolean consoleToFile;
		private boolean logToConsole;
		private boolean logToFile;
		private String logFilename;

		/**
		 * @param consoleToFile the consoleToFile to set
		 */
		public void setConsoleToFile(boolean consoleToFile) {
			this.consoleToFile = consoleToFile;
		}

		/**
		 * @param logFilename the logFilename to set
		 */
		public void setLogFilename(String logFilename) {
			this.logFilename = logFilename;
		}

		/**
		 * @param logToConsole the logToConsole to set
		 */
		public void setLogToConsole(boolean logToConsole) {
			this.logToConsole = logToConsole;
		}

		/**
		 * @param logToFile the logToFile to set
		 */
		public void setLogToFile(boolean logToFile) {
			this.logToFile = logToFile;
		}

		public ResultsPoster(String stepName, List<BaseInterval> intervals) {
			this.stepName = stepName;
			// copy, since the list is read on another thread
			this.intervals = new ArrayList<BaseInterval>(intervals);
			
			this.info = new DeviceAndNetworkInfo();
			this.info.batteryLevel = PerformanceAgentImpl.this.getBatteryLevel();
			this.info.networkType = PerformanceAgentImpl.this.getNetworkType();
			this.info.provider = PerformanceAgentImpl.this.getProvider();
			this.info.signalStrength = PerformanceAgentImpl.this.getSignalStrength();
		}

		@Override
		public void run() {
			DataLogger.SummaryData aggregate;
			List<String> intervalStrings;

			// Aggregation runs on this worker thread over the copied list.
			aggregate = PerformanceAgentImpl.this.dataLogger.aggregateIntervalData(this.intervals);
			intervalStrings = PerformanceAgentImpl.this.dataLogger.getIntervalLines(this.intervals);

			// log header to console
			if (this.logToConsole) {
				String line = PerformanceAgentImpl.this.dataLogger.getSummaryLine(this.stepName, aggregate, this.info);
			
				PerformanceAgentImpl.this.dataLogger.logToConsole(line, this.consoleToFile);
				PerformanceAgentImpl.this.dataLogger.logToConsole(intervalStrings, this.consoleToFile);
			}
			
			// log to the summary file
			if (this.logToFile) {
				// get Summary line data
				String summaryLine = PerformanceAgentImpl.this.dataLogger.getContent(this.stepName, aggregate, this.info);
				List<String> content = new ArrayList<String>();
				content.add(summaryLine);
				
				// Without a filename the logger keeps whatever log file it had before.
				if (this.logFilename != null) {
					PerformanceAgentImpl.this.dataLogger.setLogFile(this.logFilename);
				}
				
				try {
					File summaryFile = PerformanceAgentImpl.this.dataLogger.getSummaryLog();
					PerformanceAgentImpl.this.dataLogger.logToFile(summaryFile, content);
				} catch (IOException e) {
					Log.e("Performance Agent", "IO Exception: " + e.getMessage());
				}
			}
		}
		
	}
	
	
	
}
