/*
 * Adds network-traffic counters to the base interval by taking TrafficStats snapshots in start()
 * and storing the differences in stop(). Byte counts are per app uid, while packet counts are
 * device-wide. start() reads traffic before super.start(), and stop() calls super.stop() first, so
 * stopping an unstarted interval throws before any traffic is read.
 */
package com.sap.performance.android.lib.intervals;

import android.net.TrafficStats;

/**
 * HttpRequestInterval is extension of {@link BaseInterval}.<br>
 * Adds support for network traffic measure.
 */
public class HttpRequestInterval extends BaseInterval {

	/**
	 * Baselines from start(), subtracted from the readings taken in stop().
	 */
	private long totalRxPacketsStart;
	private long totalTxPacketsStart;
	private long uidRxBytesStart;
	private long uidTxBytesStart;
	long totalBytesStart = 0;
	long totalBytes = 0;
	long mobileBytesStart = 0;
	long mobileBytes = 0;
	/**
	 * Sum of this uid's received and sent bytes at start(); uidBytes becomes TRAFFIC_TOTAL.
	 */
	long uidBytesStart = 0;
	long uidBytes = 0;
	long totalPacketsStart = 0;

	/**
	 * Creates new {@link HttpRequestInterval}
	 * 
	 * @param intervalName
	 *            name of the interval
	 */
	public HttpRequestInterval(String intervalName) {
		// The interval type string comes from IntervalsType.HttpRequest.
		super(intervalName, IntervalsType.HttpRequest.toString());
	}

	@Override
	public void start() {

		// starting to count network activity
		totalBytesStart = TrafficStats.getTotalTxBytes() + TrafficStats.getTotalRxBytes();
		totalRxPacketsStart = TrafficStats.getTotalRxPackets();
		totalTxPacketsStart = TrafficStats.getTotalTxPackets();
		totalPacketsStart = totalRxPacketsStart + totalTxPacketsStart;
		mobileBytesStart = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
		// Restricts the byte counts to the calling app's uid.
		int uid = android.os.Process.myUid();
		uidRxBytesStart = TrafficStats.getUidRxBytes(uid);
		uidTxBytesStart = TrafficStats.getUidTxBytes(uid);
		uidBytesStart = uidRxBytesStart + uidTxBytesStart;

		// calling start from BaseInterval after reading TrafficStats
		super.start();

		// setting initial value of counters
		counters.put(KpiConstants.TRAFFIC_SENT.toString(), Long.valueOf(0));
		// These keys are placed at zero right after the base counters; TRAFFIC_TOTAL is first put
		// in stop(), so it sits last in the key order and is absent from the strings before
		// stop().
		counters.put(KpiConstants.TRAFFIC_RECEIVED.toString(), Long.valueOf(0));
		counters.put(KpiConstants.PACKETS_SENT.toString(), Long.valueOf(0));
		counters.put(KpiConstants.PACKETS_RECEIVED.toString(), Long.valueOf(0));
	}

	/**
	 * super.stop() throws for an unstarted interval, leaving the traffic counters at zero.
	 */
	@Override
	public void stop() throws Exception {

		// stopping BaseInterval
		super.stop();

		// stopping counting traffic
		long totalBytesStop = TrafficStats.getTotalTxBytes() + TrafficStats.getTotalRxBytes();
		long mobileBytesStop = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
		long totalRxPacketsStop = TrafficStats.getTotalRxPackets();
		long totalTxPacketsStop = TrafficStats.getTotalTxPackets();
		// The same uid as in start(), so the deltas cover only this app.
		int uid = android.os.Process.myUid();
		long uidRxBytesStop = TrafficStats.getUidRxBytes(uid);
		long uidTxBytesStop = TrafficStats.getUidTxBytes(uid);
		totalBytes = totalBytesStop - totalBytesStart;
		mobileBytes = mobileBytesStop - mobileBytesStart;
		// Example: rx 1000 and tx 200 at start, rx 1500 and tx 260 now gives uidBytes 560,
		// TRAFFIC_RECEIVED 500 and TRAFFIC_SENT 60.
		uidBytes = (uidRxBytesStop + uidTxBytesStop) - uidBytesStart;
		long uidRxDelta = uidRxBytesStop - uidRxBytesStart;
		long uidTxDelta = uidTxBytesStop - uidTxBytesStart;
		// Packet deltas use the device-wide totals, not the uid counters.
		long totalRxDelta = totalRxPacketsStop - totalRxPacketsStart;
		long totalTxDelta = totalTxPacketsStop - totalTxPacketsStart;

		// setting counter values
		counters.put(KpiConstants.TRAFFIC_TOTAL.toString(), Long.valueOf(uidBytes));
		counters.put(KpiConstants.TRAFFIC_SENT.toString(), Long.valueOf(uidTxDelta));
		counters.put(KpiConstants.TRAFFIC_RECEIVED.toString(), Long.valueOf(uidRxDelta));
		counters.put(KpiConstants.PACKETS_SENT.toString(), Long.valueOf(totalTxDelta));
		counters.put(KpiConstants.PACKETS_RECEIVED.toString(), Long.valueOf(totalRxDelta));
	}
}
