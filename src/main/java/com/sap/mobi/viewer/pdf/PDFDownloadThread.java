/*
 * Runs a PDF fetch on a background thread and reports progress to a caller-supplied Handler
 * through messages whose Bundle holds an int under "pdfstatus": 1 when work starts, 2 when the
 * file is ready, 3 on failure. For a document not yet stored locally, it builds the request with
 * GetPDFDocumentMessage and posts it either through the SUP path, whose reply arrives on
 * messageHandler, or directly; it then writes the response stream through FileUtility. For an
 * already stored document, it copies the offline file into the app's "shared" folder instead. The
 * volatile running flag, cleared through setRunningThread, is checked between steps so that a
 * stopped fetch neither writes nor reports.
 */
package com.sap.mobi.viewer.pdf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.FileUtility;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * This class manages the downloading of PDF thread
 *
 */
public class PDFDownloadThread extends Thread 
{
	private String mDocId;
	private Context mContext;
	private Handler mHandler;
	/**
	 * Read by the worker thread and by messageHandler while another thread may clear it through
	 * setRunningThread; volatile makes that write visible to them.
	 */
	private volatile boolean running = true;
	/**
	 * Chooses between the network path and the local copy in handleDecryption; it is also passed
	 * on to FileUtility.writeToFile.
	 */
	private boolean isDownloadedDoc = false;
	private SDMLogger sdmLogger;
	
	private String TAG = "PDFDownloadThread";
	
	public PDFDownloadThread(String documentId, Context context, Handler handler, boolean isDownloadedDoc)
	{
		mDocId = documentId;
		mContext = context;
		mHandler = handler;
		this.isDownloadedDoc = isDownloadedDoc;
		sdmLogger = SDMLogger.getInstance(context);
	}
	@Override
	public void run() 
	{
		try
		{
			UIUtility.lockScreenRotation(mContext);
			Message msg_download_start = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("pdfstatus", 1);
			msg_download_start.setData(bundle);
			mHandler.sendMessage(msg_download_start);

			if (!isDownloadedDoc)
			{
					String message = GetPDFDocumentMessage.getMessage(mDocId, mContext.getApplicationContext());

					ServiceConnector serviceConnector = ServiceConnector.getInstance(mContext.getApplicationContext(), false, false, message, false);

					BaseConnection conn = ((MobiContext) mContext.getApplicationContext()).getConnDtl();

					// Checked after the connector is set up and before posting, so a fetch stopped
					// in the meantime sends nothing; every early exit in this class calls
					// setRunningRequired(true) first.
					if (!running)
					{
						Utility.setRunningRequired(true);

						return;
					}

					// 0x1000 marks a connection that goes through SUP
					if ((conn != null) && ((Utility.getSupType(conn.getType()) & 0x1000) == 0x1000)) 
					{
						// The outcome of this post is delivered to messageHandler, whose what
						// value decides between onResponseReceived and onFailure.
						serviceConnector.postDataThrouSUP(messageHandler, 
								"", 600000);
					}
					else
					{
						// On the direct path the response is read right afterwards on this same
						// thread, after one more running check.
						serviceConnector.postData("", 600000);
						if (!running)
						{
							Utility.setRunningRequired(true);
							return;
						}
						onResponseReceived();
					}
			}
			else
			{
				handleDecryption();
				Message msg_download_finish = new Message();
				Bundle bundle2 = new Bundle();
				bundle2.putInt("pdfstatus", 2);
				msg_download_finish.setData(bundle2);
				mHandler.sendMessage(msg_download_finish);
			}
		}
		catch (UnsupportedEncodingException unsuppotedExcep) 
		{
			sdmLogger.e(TAG, Arrays.toString(unsuppotedExcep.getStackTrace()));
		} 
		catch (InterruptedException interruptedExcep) 
		{
			sdmLogger.e(TAG, Arrays.toString(interruptedExcep.getStackTrace()));
		} 
	}

	/**
	 * As a field initializer this Handler is created while the thread object is constructed, so it
	 * binds to the constructing thread's Looper; what 26 sends 29 to mHandler and goes on to read
	 * the response, and any other what reports failure.
	 */
	Handler messageHandler = new Handler() 
	{
		@Override
		public void handleMessage (Message response)
		{
			if(response.what==26){
				if (!running)
				{
					Utility.setRunningRequired(true);
					return;
				}
				mHandler.sendEmptyMessage(29);
				try
				{
					onResponseReceived();
				}
				catch (InterruptedException e)
				{
					sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
				}
			}
			else {
				onFailure();
			}
			
		}
	};

	/**
	 * Handle Decryption
	 */
	private void handleDecryption()
	{
		// Decrypts the offline copy and then streams <database path>/<connection
		// id>/offline/<docId>.pdf into files/shared/<docId>.pdf in 1024-byte chunks; for example,
		// docId ABC on connection 7 reads from .../7/offline/ABC.pdf.
		String source = null;
		File sourceFile = null;
		FileInputStream fis = null;
		File file = new File(mContext.getApplicationContext().getFilesDir(), "shared"); 
		File writen_File = new File(file + "/" + mDocId + ".pdf");
		OutputStream  fos = null;

		long connID = ((MobiContext) mContext.getApplicationContext()).getConnDtl().getId(); 
		if(isDownloadedDoc){
			Utility.decriptDocumentFile(mContext, 0, mDocId, 21);
			source = Utility.getDatabasePath((MobiContext) mContext.getApplicationContext()) + "/" + connID + "/" + "offline" + "/"+ mDocId + ".pdf";
		}else{
			source = Utility.getDatabasePath((MobiContext) mContext.getApplicationContext()) + "/" + connID + "/" + "online" + "/"+ mDocId + ".pdf";
		}
		try
		{
			sourceFile = new File(source);
			fis = new FileInputStream(sourceFile);

			fos = new FileOutputStream(writen_File);
			int number_Of_Chars;

			byte[] bufferData = new byte[1024];

			// read returns -1 at end of file, which ends the loop; a zero-byte read would end it
			// too.
			while ((number_Of_Chars = fis.read(bufferData)) > 0)
			{
				fos.write(bufferData, 0, number_Of_Chars);
			}

			fis.close();
			fos.close();
		}
		catch(Exception e)
		{
			sdmLogger.e("PDFViewer", Arrays.toString(e.getStackTrace()));
		}
		finally	
		{
			// Closing again here covers the exception path, where the explicit closes above are
			// skipped.
			Utility.closeStream(fis);
			Utility.closeStream(fos);
		}
	}

	/**
	 * Invoked when the request is failed.  
	 */
	private void onFailure()
	{

		Message msg_connection_fail = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("pdfstatus", 3);
		msg_connection_fail.setData(bundle);
		mHandler.sendMessage(msg_connection_fail);
	}
	
	/**
	 * Invoked when the response is received successfully.The response as InputStream object else perform 
	 * the failure logic.  
	 */
	private void onResponseReceived() throws InterruptedException
	{
		// Called only after a post has finished, and it reads the stream from the connector's
		// getServerResponse.
		InputStream inputStream = null;
		try
		{
			ServiceConnector serviceConnector = ServiceConnector.getInstance(mContext.getApplicationContext(), false);
			inputStream = serviceConnector.getServerResponse().getInputStream();
			if (!running)
			{
				Utility.setRunningRequired(true);
				return;
			}
			if (inputStream != null)
			{
				long connID = ((MobiContext) mContext.getApplicationContext()).getConnDtl().getId(); 
				// Status 2 is sent only after writeToFile returns; an exception from it lands in
				// the catch below and reports status 3 instead.
				FileUtility.writeToFile(isDownloadedDoc, inputStream, mDocId, connID, 21, mContext);

						// Send the download success message
						Message download_finish = new Message();
						Bundle bundle2 = new Bundle();
						bundle2.putInt("pdfstatus", 2);
						download_finish.setData(bundle2);
						mHandler.sendMessage(download_finish);
			}
			else
			{
				onFailure();
			}
		}
		catch (Exception e) {
			// Any exception, such as a missing server response, becomes status 3.
			onFailure();
		}
		finally{
			Utility.closeStream(null);
			Utility.closeStream(inputStream);
		}
		
	}

	/**
	 * Set the running status 
	 */
	public void setRunningThread(boolean status) 
	{
		running = status;		
	}

}
