/*
 * Measures wall-clock uptime and process CPU time between start() and stop() and records them,
 * with start and stop timestamps, in an insertion-ordered counter map that subclasses extend with
 * their own counters. start() must come before stop(), because stop() throws when the interval is
 * not running. The three string methods walk the same map in the same key order, so the
 * description row and the data row line up column for column.
 */
package com.sap.performance.android.lib.intervals;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class is base class for all other interval classes.
 */
public class BaseInterval implements MeasurementInterval {

	/**
	 * A LinkedHashMap keeps keys in first-insertion order, which both string formats rely on; it
	 * is protected so subclasses can put their own counters.
	 */
	protected Map<String, Long> counters = new LinkedHashMap<String, Long>();

	/**
	 * Milliseconds of SystemClock uptime at start(), subtracted in stop() to give ELAPSED_TIME.
	 */
	private long uptimeMillisStart;

	/**
	 * Process CPU time in milliseconds at start(), subtracted in stop() to give CPU_TIME.
	 */
	private long cpuTimeStart;

	/**
	 * Set by start() and cleared by stop(); stop() throws while it is false.
	 */
	private boolean running;

	private String name;
	private String type;

	public BaseInterval(String name, String type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * Returns null for a counter name that was never put.
	 */
	public Long getCounterValue(String counterName) {

		return counters.get(counterName);

	}

	/**
	 * Returns the map field itself, so a caller's changes show up in every later string output.
	 */
	public Map<String, Long> getCounters() {
		return counters;
	}

	/**
	 * Formats as name then key/value pairs, e.g. name "login" with one counter k=120 gives "NAME:
	 * login; k: 120; ".
	 */
	public String getIntervalDataAndDescriptionAsString() {
		Set<String> counterNames = counters.keySet();

		StringBuffer intervalDataAsString = new StringBuffer();

		intervalDataAsString.append("NAME: ");
		intervalDataAsString.append(name);
		intervalDataAsString.append("; ");

		for (String counterName : counterNames) {
			intervalDataAsString.append(counterName);
			intervalDataAsString.append(": ");
			intervalDataAsString.append(counters.get(counterName).toString());
			intervalDataAsString.append("; ");
		}

		return intervalDataAsString.toString();
	}

	/**
	 * Gives values only, e.g. "login;120;", in the same order as the header from
	 * getIntervalDescriptionAsString.
	 */
	public String getIntervalDataAsString() {
		Set<String> counterNames = counters.keySet();

		StringBuffer intervalDataAsString = new StringBuffer();

		intervalDataAsString.append(name);
		intervalDataAsString.append(";");

		for (String counterName : counterNames) {
			intervalDataAsString.append(counters.get(counterName).toString());
			intervalDataAsString.append(";");
		}

		return intervalDataAsString.toString();
	}

	/**
	 * Builds the header row "NAME;" followed by each counter key and a semicolon.
	 */
	public String getIntervalDescriptionAsString() {
		Set<String> counterNames = counters.keySet();
		StringBuffer intervalDescriptionAsString = new StringBuffer();

		intervalDescriptionAsString.append("NAME");
		intervalDescriptionAsString.append(";");

		for (String counterName : counterNames) {
			intervalDescriptionAsString.append(counterName);
			intervalDescriptionAsString.append(";");
		}

		return intervalDescriptionAsString.toString();
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Rejects null and the four computed counters; any other name, START_TIMESTAMP included, is
	 * stored, replacing an existing value or appending a new key at the end of the order.
	 */
	public void setCounterValue(String counterName, long counterValue) {

		if (counterName == null) {
			throw new IllegalArgumentException("counterName must not be null");
		} else if (counterName.equals(KpiConstants.CPU_TIME.toString())
				|| counterName.equals(KpiConstants.ELAPSED_TIME.toString())
				|| counterName.equals(KpiConstants.MEMORY_ALLOCATED.toString())
				|| counterName.equals(KpiConstants.MEMORY_MAX.toString())) {

			throw new IllegalArgumentException("value counter " + counterName + " should not be set");

		}
		counters.put(counterName, Long.valueOf(counterValue));

	}

	/**
	 * Starts interval measure
	 */
	public void start() {

		// Calling start() again resets both baselines and overwrites the four counters below.
		this.running = true;

		this.uptimeMillisStart = SystemClock.uptimeMillis();
		this.cpuTimeStart = android.os.Process.getElapsedCpuTime();

		// setting initial value of counters
		counters.put(KpiConstants.ELAPSED_TIME.toString(), Long.valueOf(0));
		counters.put(KpiConstants.CPU_TIME.toString(), Long.valueOf(0));
		counters.put(KpiConstants.START_TIMESTAMP.toString(), uptimeMillisStart);
		// -1 marks "not stopped yet" until stop() writes the real uptime.
		counters.put(KpiConstants.STOP_TIMESTAMP.toString(), Long.valueOf(-1));

	}

	/**
	 * Stops interval measure. After stopping counters are updated.
	 * */
	public void stop() throws Exception {

		// A stop() without start(), or a second stop(), throws here before any counter changes.
		if (!running) {
			throw new Exception("Interval cannot be stopped since it was not started");
		}

		// Example: CPU time 500 at start and 530 now gives CPU_TIME 30.
		long elapsedCpuTime = android.os.Process.getElapsedCpuTime() - cpuTimeStart;
		long uptimeMillisStop = SystemClock.uptimeMillis();
		// Example: uptime 10000 at start and 10250 here gives ELAPSED_TIME 250.
		long elapsedClockTime = uptimeMillisStop - uptimeMillisStart;

		counters.put(KpiConstants.ELAPSED_TIME.toString(), Long.valueOf(elapsedClockTime));
		counters.put(KpiConstants.CPU_TIME.toString(), Long.valueOf(elapsedCpuTime));
		counters.put(KpiConstants.STOP_TIMESTAMP.toString(), Long.valueOf(uptimeMillisStop));

		// Cleared last, so a further stop() throws until start() runs again.
		this.running = false;

	}

}
