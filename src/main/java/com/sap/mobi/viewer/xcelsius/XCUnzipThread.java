/*
 * Extracts a dashboard's zip package into a cache folder named after the document, then loads that
 * folder's dashboard.html in the viewer. The flags choose the source. A sample that is not offline
 * comes from the bundled "sample/" assets, an offline document from the offline copy after a
 * decryption call, and any other document from the connection's online folder. The stream passes
 * through gzip detection before zip reading, so both a gzip-wrapped zip and a plain zip are read.
 * If extraction fails, nothing is loaded and only a log entry is written.
 */
package com.sap.mobi.viewer.xcelsius;

import android.content.Context;
import android.util.Log;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class XCUnzipThread extends Thread {
	
	Boolean isSample;
	Boolean isOffline;
	XCViewerAPI viewerApi;
	private static String TAG;
	MobiContext mobiContext;
	String docName;
	long connectionId;
	
	public XCUnzipThread(Boolean isSample, Boolean isOffline, Context context
			, XCViewerAPI viewerApi, String docName) {

		this.isSample = isSample;
		this.isOffline = isOffline;
		this.viewerApi = viewerApi;
		this.mobiContext = (MobiContext) context;
		this.docName = docName;
		TAG = XCUtility.getTAGName(context.getPackageName(),
                this);
	}
	
	/**
	 * Returns true only when every entry has been written; any exception, including one for an
	 * entry that points outside the target folder, returns false. Files written before the failure
	 * are left in place.
	 */
	private boolean unzip() {

		int size;
		byte[] buffer = new byte[1024];
		InputStream fileNameStream = null;
		ZipInputStream fileStream = null;

		try {
			// connectionId stays 0 for sample documents, so a sample flagged offline reads its
			// offline path under connection id 0.
			if(!this.isSample) {
				BaseConnection conDtl =	mobiContext.getConnDtl();
				this.connectionId = conDtl.getId();
			}
			
			if(isSample && !isOffline) {
				fileNameStream = mobiContext.getAssets().open("sample/" + this.docName);
			}	
			else if (isOffline) {
				// The decryption call runs first, before the offline .zip path is opened, and that
				// order must be kept.
				Utility.decriptDocumentFile(this.mobiContext, 0, this.docName, 7);
		        fileNameStream = new FileInputStream(Utility.getDatabasePath(this.mobiContext) + connectionId + "/offline/" 
		 		       + this.docName + "/" + this.docName + ".zip");
			}
			else {
				fileNameStream = new FileInputStream(Utility.getDatabasePath(this.mobiContext) + connectionId + "/online/" + docName + ".zip");
			}

			fileNameStream = decompressGZip(fileNameStream);

			fileStream = new ZipInputStream(fileNameStream);

			File folder = new File(Utility.getCachePath(
					this.mobiContext) + this.docName);
			folder.mkdirs();
			// The canonical path ends with a separator so that a sibling folder such as "doc2"
			// cannot pass the prefix check meant for "doc".
			String folderPath = folder.getCanonicalPath() + File.separator;

			ZipEntry entry;
			while ((entry = fileStream.getNextEntry()) != null) {

				String s = Utility.getCachePath(this.mobiContext)
						+ this.docName + '/' + entry.getName();

				// Both separator styles are normalized, so an entry named "a\b.js" is written as
				// the file b.js inside a subfolder a.
				s = s.replace('/', File.separatorChar);
				s = s.replace('\\', File.separatorChar);

				File f = new File(s);
				// An entry such as "../x" resolves outside the folder and stops the whole
				// extraction.
				if (!f.getCanonicalPath().startsWith(folderPath)) {
					throw new IOException("Zip entry outside of target folder: " + entry.getName());
				}
                f.setWritable(true);
				try {
					// Parent folders are created only for names that contain a separator; an error
					// while creating them is logged and the write is still attempted.
					if(entry.getName().contains("/") || entry.getName().contains("\\")){
						File parent = new File(f.getParent());
						parent.mkdirs();
					}
				}catch (Exception ex) {
					XCUtility.log(Log.ERROR, TAG, Arrays.toString(ex.getStackTrace()), mobiContext);
				}

				FileOutputStream out = new FileOutputStream(s);
				try {
					while ((size = fileStream.read(buffer, 0, buffer.length)) > -1) {
						out.write(buffer, 0, size);
					}
				} finally {
					out.close();
				}
				fileStream.closeEntry();
			}
			fileStream.close();
			fileNameStream.close();

			return true;

		} catch (Exception ex) {
			XCUtility.log(Log.ERROR, TAG, Arrays.toString(ex.getStackTrace()), mobiContext);

		} finally {
			Utility.closeStream(fileStream);
			Utility.closeStream(fileNameStream);
		}
		return false;
	}

	/**
	 * Reads the first two bytes and pushes them back through a 2-byte pushback buffer. If they are
	 * the gzip magic 1f 8b, it returns a GZIPInputStream over the stream; otherwise it returns the
	 * pushback stream with the bytes restored. On an IOException it returns the original stream.
	 */
	public InputStream decompressGZip(InputStream input) {

		try {
			PushbackInputStream pb = new PushbackInputStream(input, 2);
			byte [] signature = new byte[2];
			pb.read( signature, 0, 2 ); //read the signature
			pb.unread( signature ); //push back the signature to the stream
			//check if matches standard gzip magic number
			if( signature[0] == (byte) 0x1f && signature[1] == (byte) 0x8b ) {
				return new GZIPInputStream(pb);
			} else {
				// We're not dealing with a GZIP'd stream!  Need to handle this separately...
				return pb;
			}
		} catch (IOException e) {
			// Some other problem
			return input;
		}

	}

	@Override
	public void run() {
		super.run();
		
		if(unzip()) {
			String url = "file://" + Utility.getCachePath(
					this.mobiContext) + this.docName + "/" + "dashboard.html";
			// appendXCParameters adds the viewer's parameters to the file URL before the page is
			// loaded.
			url = viewerApi.appendXCParameters(url);
			viewerApi.loadUrl(url);
		}
		else {
			XCUtility.log(Log.DEBUG, TAG, "Unzip error", mobiContext);
		}
	}
}
