package com.sap.mobi.viewer.hyperlink;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

/**
 * Downloads the file to the specified location.
 * 
 * 
 */
public class DownloadFileThread extends Thread {

	private String Url = null;
	private String FileName = null;
	private Handler fileHandler = null;
	private Activity activity = null;
	private String TAG = "DownloadFileThread";
	// add for basic authentication
	private String username = null;
	private String password = null;
	private SDMLogger sdmLogger;
	private volatile boolean running = true;

	/**
	 * 
	 * @param activity
	 *            - the calling activity
	 * @param Url
	 *            - URL of the resource to be downloaded
	 * @param FileName
	 *            - The name of the resource
	 * @param fileHandler
	 *            - reference for the main thread
	 */
	public DownloadFileThread(Activity activity, String Url, String FileName,
			Handler fileHandler) {
		this.Url = Url;
		this.FileName = FileName;
		this.fileHandler = fileHandler;
		this.activity = activity;
		sdmLogger = SDMLogger.getInstance(this.activity);

	}

	public DownloadFileThread(Activity activity, String Url, String FileName,
			Handler fileHandler, String username, String password) {
		this(activity, Url, FileName, fileHandler);
		this.username = username;
		this.password = password;
	}

	/**
	 * This will be executed on a seperate thread . This function downloads the
	 * file from the URL, using basic authentication if credentials are set,
	 * saves it in the "shared" directory of the app's files and updates the
	 * main thread with the download status
	 */
	@Override
	public void run() {
		super.run();
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putInt("downloadstatus", 1);
		msg.setData(b);

		this.fileHandler.sendMessage(msg);

		HttpURLConnection connection = null;
		InputStream input = null;
		FileOutputStream fos = null;
		File dBPath = null;
		File file = null;

		try {
			URL url_instance = new URL(Url);
			if (url_instance.getProtocol().contains("https")) {
				connection = (HttpsURLConnection) url_instance.openConnection();
			} else
				connection = (HttpURLConnection) url_instance.openConnection();
			connection.setRequestMethod("POST");

			if (username != null || password != null) {
				// add for basic authentication
				String authString = username + ":" + password;
				byte[] authEncBytes = Base64.encode(authString.getBytes(),
						Base64.NO_WRAP);
				String authStringEnc = new String(authEncBytes);
				connection.setRequestProperty("Authorization", "Basic "
						+ authStringEnc);

			}

			connection.connect();

			int responseCode = connection.getResponseCode();
			if (!running) {
				return;
			}
			if (responseCode == 401) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("downloadstatus", 141);
				message.setData(bundle);
				this.fileHandler.sendMessage(message);

			} else if (responseCode == 200) {

				dBPath = new File(activity.getApplicationContext().getFilesDir(),
						"shared");
				file = new File(dBPath, FileName);
				String basePath = dBPath.getCanonicalPath() + File.separator;
				if (!file.getCanonicalPath().startsWith(basePath)) {
					throw new IOException("Invalid file name: " + FileName);
				}

				fos = new FileOutputStream(file);

				input = connection.getInputStream();
				byte[] buffer = new byte[1024];
				int len1 = 0;

				while (running && (len1 = input.read(buffer)) > 0) {
					fos.write(buffer, 0, len1);
				}
				fos.flush();
				if (!running) {
					return;
				}

				Message message = new Message();
				Bundle bundle = new Bundle();

				bundle.putInt("downloadstatus", 2);
				message.setData(bundle);
				this.fileHandler.sendMessage(message);
			} else {
				throw new IOException("Download refused: HTTP " + responseCode);
			}

		} catch (Exception ex) {

			Message message = new Message();
			Bundle bundle = new Bundle();

			bundle.putInt("downloadstatus", 3);
			message.setData(bundle);
			this.fileHandler.sendMessage(message);
			sdmLogger.e(TAG, Arrays.toString(ex.getStackTrace()));

		} finally {

			Utility.closeStream(fos);
			Utility.closeStream(input);

		}

	}

	/**
	 * To stop the thread and come out of this downloading thread
	 * 
	 * @param isAllowedToExecute
	 * 
	 *            If true allow the thread to be executed else stop the thread
	 */
	public void setRunningThread(boolean isAllowedToExecute) {
		running = isAllowedToExecute;
	}
}
