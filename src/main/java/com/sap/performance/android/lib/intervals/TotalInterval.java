package com.sap.performance.android.lib.intervals;

import android.os.Build;
import android.os.Debug;
import android.util.Log;

import com.sap.performance.android.lib.PerformanceAgent;
import com.sap.performance.android.lib.PerformanceAgentImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Extension of {@link BaseInterval} with advanced information like memory utilization.
 */
public class TotalInterval extends BaseInterval {

	/**
	 * The pattern has no year, just as logcat -v time lines carry none, so parsed dates get a year
	 * set afterwards before they are compared with startdate.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("MM-dd HH:mm:ss");

	private int allocMemStart = 0;
	private int allocMem = 0;
	private int sizeMem = 0;
	private Date startdate;
	private long sumFreed = 0;
	/**
	 * Stays false until the first stop() and is passed as dev there. start() always passes false and
	 * therefore fills allocMemStart, while stop() fills allocMem and sizeMem. It is never reset to false.
	 */
	boolean stopped = false;

	/**
	 * Creates the new TotalInterval
	 * 
	 * @param intervalName
	 *            name of the interval
	 */
	public TotalInterval(String intervalName) {
		super(intervalName, IntervalsType.EndToEnd.toString());
	}

	/**
	 * Reads Heap allocations from "/system/bin/dumpsys meminfo pid" outputstream. Assigns Heap allocation to
	 * allocMemStart on {@link #start} and updates on {@link #stop} method is called.
	 * 
	 * @param proc
	 *            process executing "/system/bin/dumpsys meminfo pid" command.
	 * @param dev
	 *            allocation memory on stop.
	 */
	private void getAllocationMemory(Process proc, boolean dev) {

		String line = "";
		BufferedReader reader;

		try {
			reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			try {
				// The read loop ends as soon as reader.ready() is false and never blocks, so the
				// wait gives dumpsys time to write its output first.
				Thread.sleep(2000);

			} catch (InterruptedException e) {
				Log.v("PerformanceAgent", e.getMessage());
			}

			while ((line != null) && reader.ready()) {

				line = reader.readLine();
				if (line.matches("\\s*allocated:.*")) {
					line = line.split("allocated:")[1].trim();
					// This keeps the second number after the label. For example, "allocated: 1234
					// 5678 9012" leaves "5678 9012", and the next split yields 5678. The size line
					// below is parsed the same way.
					line = line.split("^\\d*")[1].trim();
					line = line.split("\\s")[0].trim();
					if (!dev) {
						allocMemStart = Integer.parseInt(line);
					} else {
						allocMem = Integer.parseInt(line);
					}

				}
				if (dev) {
					if (line.matches("\\s*size:.*")) {
						line = line.split("size:")[1].trim();
						line = line.split("^\\d*")[1].trim();
						line = line.split("\\s")[0].trim();
						sizeMem = Integer.parseInt(line);
					}

				}
			}
			reader.close();
			proc.destroy();
		} catch (IOException e) {
			Log.v("PerformanceAgent", e.getMessage());
		}

	}

	/**
	 * Reads free memory from "/system/bin/logcat -b main -v time dalvikvm:D *:S" stream. Returns / updates
	 * sumFreed - sum of freed memory.
	 * 
	 * @param enddate
	 *            date when interval end.
	 * @param proc
	 *            process executing "/system/bin/logcat -b main -v time dalvikvm:D *:S" command.
	 * @param sumFreed
	 *            sum of freed memory counted so far.
	 */
	private long getFreedMemory(Date enddate, Process proc, long sumFreed) throws InterruptedException,
			ParseException {
		String line = "";
		BufferedReader reader;
		try {
			reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));

			// The same reasoning applies as in getAllocationMemory: only output already buffered
			// after this pause is read.
			Thread.sleep(1000);
			while ((line != null) && reader.ready()) {

				line = reader.readLine();

				if ((line != null) && line.contains("): GC_")) {
					// The text before the first '.' is the month-day and time down to seconds,
					// which matches dateFormatter.
					String timeLine = line.split("\\.")[0];
					Date date = dateFormatter.parse(timeLine);
					// sets year to the year of the interval start
					date.setYear(startdate.getYear());
					// Only GC lines strictly between the interval start and enddate, and only from
					// this process id, are added to the sum.
					if (date.after(startdate) && date.before(enddate)) {

						if (line.matches(".*dalvikvm\\(\\s*" + android.os.Process.myPid() + "\\).*")) {
							// On SDK 8 and lower, the byte count after "objects / " is added as
							// is. Newer lines give "freed NK," with an optional '<', so "freed
							// 12K," adds 12288. sumFreed is kept in bytes.
							if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
								line = line.split("\\): GC_.*objects \\/ ")[1];
								line = line.split(" ")[0];
								sumFreed = sumFreed + Integer.parseInt(line);
							} else {
								line = line.split("\\): GC_.*freed ")[1];
								line = line.split("K,")[0];
								line = line.replace("<", "");
								sumFreed = sumFreed + Integer.parseInt(line) * 1024;
							}
						}
					}
				}
			}

			reader.close();
			proc.destroy();

		} catch (IOException e) {
			Log.v("PerformanceAgent", e.getMessage());

		}

		return sumFreed;
	}

	/**
	 * Starts interval. If memory tracing is enabled then allocated memory is initialized in this method.
	 */
	public void start() {

		startdate = new Date();
		PerformanceAgent perfAgent = PerformanceAgentImpl.getInstance();
		if (perfAgent.isMemoryTrace()) {

			Debug.getMemoryInfo(new Debug.MemoryInfo());
			String cmd = "/system/bin/dumpsys meminfo " + android.os.Process.myPid();
			Process proc = null;

			try {
				proc = Runtime.getRuntime().exec(cmd);

				getAllocationMemory(proc, false);

			} catch (IOException e) {
				Log.v("PerformanceAgent", e.getMessage());
			}
		}
		if (perfAgent.isMethodTrace()) {

			Debug.startMethodTracing();
		}

		// setting initial value of counters
		counters.put(KpiConstants.MEMORY_MAX.toString(), Long.valueOf(0));
		counters.put(KpiConstants.MEMORY_ALLOCATED.toString(), Long.valueOf(0));

		// super.start() runs last, so the dumpsys pause above is not counted in elapsed or CPU
		// time. It also places MEMORY_MAX and MEMORY_ALLOCATED before the base counters in column
		// order.
		super.start();
	}

	/**
	 * Stops interval. If memory tracing is enabled then allocated memory is updated in this method.
	 */
	public void stop() throws Exception {

		// Base counters stop before the dumpsys and logcat pauses, so those seconds are not
		// measured. The call throws before any memory work if the interval was never started.
		super.stop();
		// here is set variable stoped on true, so getAllocationMemory will know if it's
		// called in stop() or start() of this interval
		stopped = true;
		PerformanceAgent perfAgent = PerformanceAgentImpl.getInstance();
		if (perfAgent.isMemoryTrace()) {

			String cmd = "/system/bin/dumpsys meminfo " + android.os.Process.myPid();
			Process proc;
			Debug.getMemoryInfo(new Debug.MemoryInfo());

			// Unlike start(), an IOException from exec here is not caught and leaves stop() with
			// the memory counters unchanged.
			proc = Runtime.getRuntime().exec(cmd);

			getAllocationMemory(proc, stopped);

			cmd = "/system/bin/logcat -b main -v time dalvikvm:D *:S";
			proc = Runtime.getRuntime().exec(cmd);

			sumFreed = getFreedMemory(new Date(), proc, sumFreed);

			// sumFreed is divided by 1024 to bring bytes into allocMem's units. For example, 3500
			// - 3000 + 204800/1024 = 700.
			long allocatedMemory = allocMem - allocMemStart + sumFreed / 1024;
			counters.put(KpiConstants.MEMORY_MAX.toString(), new Long(sizeMem));
			counters.put(KpiConstants.MEMORY_ALLOCATED.toString(), new Long(allocatedMemory));

			PerformanceAgentImpl.getInstance().disableMemoryTrace();
		} else {
			counters.put(KpiConstants.MEMORY_MAX.toString(), new Long(0));
			counters.put(KpiConstants.MEMORY_ALLOCATED.toString(), new Long(0));
		}

		if (perfAgent.isMethodTrace()) {

			Debug.stopMethodTracing();
			PerformanceAgentImpl.getInstance().disableMethodTrace();
		}

	}

}
