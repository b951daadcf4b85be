package com.sap.mobi.threads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Copies a document into the current connection's offline folder on a worker thread, then reports
 * the outcome to handler.
 */
public class AddToHomeThread extends Thread {
	File sourceFile = null;
	File targetDir = null;
	/**
	 * name without extension.
	 */
	String docName = null;
	Activity activity = null;
	SDMLogger logger;

	String logTag = "AddToHomeThread";
	Handler handler;
	/**
	 * mode : 1 - implies default offline doc 7 - implies xcelsius document.
	 */
	int mode;

	public AddToHomeThread(File sourceFile, File targetDir, String docName,
			Activity activity, Handler handler, int mode) {
		this.sourceFile = sourceFile;
		this.targetDir = targetDir;
		this.docName = docName;
		this.activity = activity;
		this.handler = handler;
		logger = SDMLogger.getInstance(this.activity);
		this.mode = mode;

	}

	@Override
	public void run() {
		super.run();
		if (!targetDir.exists()) {
			/*
			 * Creating the folder- offline, folder which holds files for
			 * default offline document
			 */
			targetDir.mkdir();
		}
		FileInputStream in = null;
		OutputStream out = null;
		long connId = ((MobiContext) activity.getApplicationContext())
				.getConnDtl().getId();
		// The path is <database path><connId>/offline/<docName>, joined with no separator after
		// the database path.
		File destFile = new File(Utility.getDatabasePath(activity
				.getApplicationContext()) + connId + "/offline/" + docName);
		try {

			// For mode 7, destFile first names a folder, which is created, and then the zip inside
			// that folder.
			if (mode == 7) {
				/*
				 * Xcelsius document: the zip is stored inside a folder named
				 * after the document
				 */
				if (!destFile.exists())
					destFile.mkdirs();
				destFile = new File(Utility.getDatabasePath(activity
						.getApplicationContext()) + connId + "/offline/"
						+ docName + "/" + docName + ".zip");
			}
			if (!destFile.exists())
				destFile.createNewFile();

			int nRead;
			in = new FileInputStream(sourceFile);
			// FileOutputStream truncates an existing file, so a repeated copy overwrites rather
			// than appends.
			out = new FileOutputStream(destFile);
			byte[] buffer = new byte[1024];
			while ((nRead = in.read(buffer)) > 0) {
				out.write(buffer, 0, nRead);
			}
			out.flush();
			// Mode 1 reports success as empty message 31 and failure as 32, each one second later.
			// Modes other than 1 and 7 get no message.
			if (mode == 1) {
				handler.sendEmptyMessageDelayed(31,
						1000);

			} else if (mode == 7) {
				/*
				 * Post a Message to UI Handler for Xcelsius doc to Unzip and Add
				 * to Xcelsius
				 */
				Message m = new Message();
				Bundle data = new Bundle();
				data.putInt("xcelsiusstatus", 2);
				m.setData(data);
				handler.sendMessage(m);
			}
		} catch (IOException ioe) {
			logger.e(logTag, Arrays.toString(ioe.getStackTrace()));
			//Notify the handler that copying failed
			if (mode == 1) {
				handler.sendEmptyMessageDelayed(32,
						1000);

			} else if (mode == 7) {
				/*
				 * Post a Message to UI Handler for Xcelsius doc
				 */
				Message m = new Message();
				Bundle data = new Bundle();
				data.putInt("xcelsiusstatus", 2);
				m.setData(data);
				handler.sendMessage(m);
			}

		} finally {
			// Both streams are closed even after a failed copy; either may still be null here.
			Utility.closeStream(in);
			Utility.closeStream(out);
		}
	}

}
