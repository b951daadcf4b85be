package com.sap.mobi.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.data.model.Snapshot;
import com.sap.mobi.data.provider.SQLiteDBHandler;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.providers.MobiDbUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * This is Utility class for FileSystem.
 */
public class FileUtility {
	/**
	 * Any failure is only logged; the method returns normally, and a docName it had started to
	 * write is deleted rather than left empty or partly written.
	 */
	private static String TAG = "FileUtility";

    /**
     * The method decrypts the file with the ".encr" suffix into the file
     * with the given name
     * 
     * @param docName     {@link String}
     * @param context     {@link Context}
     */
    public static void decriptDataFile(String docName, Context context) {
        FileOutputStream output = null;
        FileInputStream input = null;
        CryptoFile cryptFileInst = new CryptoFile(context.getApplicationContext());
        char[] passwd = null;
        Cipher cpr = null;
        ConnectionDbAdapter mDbConAdapter = new ConnectionDbAdapter(context);
        // The seed is read and the adapter closed before any stream opens, so the database
        // connection is not held during decryption.
        passwd = mDbConAdapter.getSeed().toCharArray();
        mDbConAdapter.close();

        String str = docName + ".encr";
        
        try {
            // These key arguments and the cipher transformation must match encriptDataFile
            // exactly, or the derived key differs and the data cannot be read back.
            SecretKey pbeUtil = CryptoUtils.derivePBEncryptionKey(passwd,
                    CryptoFile.toByte(((MobiContext) context.getApplicationContext()).getVectorOne()), CryptoUtils.ITERATION_COUNT, CryptoUtils.KEY_LENGTH);
            cpr = Cipher.getInstance("AES/CBC/PKCS5Padding");
            input = new FileInputStream(str);
            // Opening the output truncates any existing docName before decryption starts.
            output = new FileOutputStream(docName);
            cryptFileInst.decrypt(input, output, pbeUtil, cpr, context);
        } catch (Exception ex) {
        	MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(ex.getStackTrace()));
        	if (output != null) {
        		new File(docName).delete();
        	}
        } finally {
            Utility.closeStream(input);
            Utility.closeStream(output);
        }
    }


	/**
	 * This method copy OnLine and OffLine Db to Snapshot Folder 
	 * 
	 * @param snapshotContentId
	 * @param onlineContentId
	 * @param connectionId
	 * @param context
	 */
	public static void copyDBtoSnapShotFolder(
			String snapshotContentId, String onlineContentId,
			long connectionId, Context context) {
		createPersonalViewFolders(connectionId, snapshotContentId, context);
		// The context itself is cast, not getApplicationContext(), so callers must pass the
		// MobiContext application object.
		MobiContext application = (MobiContext)context;
		// With connectionId 5 and onlineContentId "A": in "/snapshot" mode the source is
		// <db>/5/snapshot/A/A, otherwise <db>/5<mode>/A.
		File connFolder = new File(context.getDatabasePath(onlineContentId)
				.getParentFile().toString() + "/" + connectionId + application.getMode());
		String dbPath = connFolder.getAbsolutePath() + "/" + onlineContentId;
		if(application.getMode().equalsIgnoreCase("/snapshot")){
			dbPath += "/" + onlineContentId;
		}
		
		// A ".tmp" variant of the source is copied in preference when it exists.
		File file = new File(dbPath+".tmp");
		if(file.exists()){
			dbPath += ".tmp";
		}
		
		String snapshotPath = Utility.getDatabasePath(context)  + connectionId + "/snapshot/" + snapshotContentId
		+ "/" + snapshotContentId;
		
		SQLiteDBHandler.createDBCopy(dbPath, snapshotPath);
		
		Utility.encriptDocumentFile(context, 80, snapshotContentId, 1, false);
		if(application.getMode().equalsIgnoreCase("/snapshot")){
			// This runs only after the copy, because it deletes the folder the source database was
			// read from.
			removeDirectory(new File(connFolder.getAbsolutePath() + "/" + onlineContentId));
		}
		HashMap<String,Snapshot> filterresponseDataMap = application.getFilterresponseDataMap();
		// Replacing the value of an existing key is not a structural change, so the put below does
		// not break this keySet iteration.
		for (String key : filterresponseDataMap.keySet()) {
			Snapshot snapShot = filterresponseDataMap.get(key);
			// Keys containing "CLIENT_OP" get no file copy, but still receive the connection, user
			// and snapshot fields below.
			if(!key.contains("CLIENT_OP")){
				String dbPath1 = snapShot.getCachelocation();
				File file1 = new File(dbPath1);
				String fileName = file1.getName();
				String snapshotPath1 = Utility.getDatabasePath(context)   + connectionId + "/snapshot/" + snapshotContentId
				+ "/" + fileName;
		
				// The ".encr" files are copied, while responseparam is set to the path without
				// that suffix.
				SQLiteDBHandler.createDBCopy(dbPath1+".encr", snapshotPath1+".encr");
				
				snapShot.setParentcontentid(onlineContentId);
				snapShot.setResponseparam(snapshotPath1);
					
			}
			// getConnDtl() must be non-null whenever the map has entries.
			BaseConnection connDetail = application.getConnDtl();
			snapShot.setConnid(String.valueOf(connectionId));
			snapShot.setUserid(connDetail.getUserName());
			snapShot.setSnapshotcontentid(snapshotContentId);
			// This stores the four-letter string "null", not a null reference.
			snapShot.setReqinfo("null");
			filterresponseDataMap.put(key, snapShot);
		}
		
		application.setFilterresponseDataMap(filterresponseDataMap);
	}

	/**
	 * This method is responsible for creating folders for Personal view feature.
	 * 
	 * @param connId
	 * @param contId
	 * @param context
	 * @return
	 */
	public static boolean createPersonalViewFolders( long connId,String contId,Context context) {
		// mkdirs() results are ignored, so true is returned even if creation failed; false means
		// only that an exception was thrown.
		try {
			String personalViewPath = Utility.getDatabasePath(context) + connId  + "/snapshot";
			File file = new File(personalViewPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(personalViewPath +"/" + contId);
			if (!file.exists()) {
				file.mkdirs();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * This method deletes all the files under the specified file
	 * 
	 * @param dir
	 * @return
	 */	
	public static boolean deleteAllFiles(File dir) {
		
		// Files are deleted, but dir and every subdirectory are left in place, empty. Delete
		// results are ignored. If dir is not a directory, listFiles() gives null and the method
		// returns false.
		try {
			File[] files = dir.listFiles();
			
			for (File file : files) {
				if(file.isDirectory()) {
					deleteAllFiles(file);
				} else {
					file.delete();
				}
			}
			
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}

    /**
     * This method encrypts the given file into a file with the ".encr" suffix
     * 
     * @param docName
     * @param context
     * @return Length of the encrypted file.
     */

    public static long encriptDataFile(String docName, Context context) {
        FileOutputStream output = null;
        FileInputStream input = null;
        CryptoFile cryptFileInst = new CryptoFile(context.getApplicationContext());

        char[] passwd = null;
        Cipher cpr = null;
        ConnectionDbAdapter mDbConAdapter = new ConnectionDbAdapter(context);
        passwd = mDbConAdapter.getSeed().toCharArray();
        mDbConAdapter.close();
        String str = docName + ".encr";

        // Returns the size of the ".encr" file, or 0 on any failure or when no such file exists.
        try {
            SecretKey pbeUtil = CryptoUtils.derivePBEncryptionKey(passwd,
                    CryptoFile.toByte(((MobiContext) context.getApplicationContext()).getVectorOne()), CryptoUtils.ITERATION_COUNT, CryptoUtils.KEY_LENGTH);
            cpr = Cipher.getInstance("AES/CBC/PKCS5Padding");
            
            input = new FileInputStream(docName);
            output = new FileOutputStream(str);
            
            cryptFileInst.encrypt(input, output, pbeUtil, cpr, context);
            long lenth = 0;
			File encryptedFile = new File(str);
            
            if (encryptedFile.isFile()) {
            	lenth = encryptedFile.length();
            }
            
            return lenth;

        } catch (Exception ex) {
        	MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(ex.getStackTrace()));
        } finally {
            Utility.closeStream(input);
            Utility.closeStream(output);
        }
        return 0l;

    }

	/**
	 * This method will calculate the dataset being used by all the documents in
	 * data structure in bytes
	 * 
	 * @param context
	 * @return
	 */
	public static long getPersonalViewFolderSize(Context context) {
		String contentDBPath = Utility.getDatabasePath(context);
		File dbDir = new File(contentDBPath);
		// The database directory must exist; listFiles() returns null otherwise and the loop
		// throws.
		File[] folders = dbDir.listFiles();
		long size = 0;

		for (File file : folders) {
			if (file.isDirectory()) {
				// java.io.File collapses the doubled separator, giving <dir>/snapshot.
				File dirFile = new File(file.getAbsolutePath() + "//snapshot");
				if (dirFile.exists()) {
					size = size + getFolderSize(dirFile); 
				}
			}
		}
		
		return size;
	}
	
	/**
	 * This method will calculate the dataset being used by all the documents in
	 * all Snapshot data structure in percentage format
	 * 
	 * @param context
	 * @return -1 if no limit is set
	 */
	public static float getPersonViewUsagePercentage(Context context) {

		float percentage = 0f;
		
		// The limit is in megabytes, since the size is divided by 1024 * 1024 before comparison.
		int datasetsnapLimit = PreferenceManager.getDefaultSharedPreferences(context).
								getInt("personalview_dataset_limit", -1);

		if (datasetsnapLimit == -1) {
			percentage = -1;
		} else {
			long size = getPersonalViewFolderSize(context);
			// 10485760 bytes (10 MB) against a limit of 30 gives 33.333..., rounded below to
			// 33.33.
			percentage =  (float) size / (1024 * 1024) / datasetsnapLimit * 100; 
		    // Float.toString gives the shortest decimal form, so the rounding works on that value
		    // rather than on the raw binary float.
		    BigDecimal bd = new BigDecimal(Float.toString(percentage));
	        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
	        percentage = bd.floatValue();
		}
		
		return percentage;
	}

	/**
	 * This method is used to delete Folder and its contents
	 * 
	 * @param dir
	 * @return
	 */
	public static boolean removeDirectory(File dir) {
		// null and plain files give false; a missing path counts as already removed and gives
		// true.
		if (dir == null) {
			return false;
		} else if (!dir.exists()) {
			return true;
		} else if (!dir.isDirectory()) {
			return false;
		}

		// Children go first because File.delete() fails on a non-empty directory. The first
		// failure stops the walk and leaves the remaining entries behind.
		String[] list = dir.list();

		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				File entry = new File(dir, list[i]);

				if (entry.isDirectory()) {
					if (!removeDirectory(entry)) {
						return false;
					}
				} else {
					if (!entry.delete()) {
						return false;
					}
				}
			}
		}

		return dir.delete();
	}
	
	/**
	 * This method will delete the specified file
	 * 
	 * @param fileName
	 */
	public static void deleteFile(String fileName) {
		// A path that does not exist is ignored. Child delete results are not checked, so the
		// final delete of a directory fails if any child remains.
		File fileObj = new File(fileName);
		if (fileObj.isDirectory()) {
			String[] children  = fileObj.list();
			final int size = children.length;
			for (int i = 0; i < size; i++) {
				File childFile = new File(fileObj.getPath() + File.separator + children[i]);
				if (childFile.isFile()) {
					childFile.delete();
				} else if (childFile.isDirectory()) {
					deleteFile(childFile.getPath());
				}
			}
		} else if (!fileObj.isFile()) {
			return;
		}
		
		fileObj.delete();
	}
	
	/**
	 * This method is responsible for getting size of the given folder
	 * 
	 * @param file
	 * @return
	 */
	public static long getFolderSize(File file) {
		// For a plain file, listFiles() is null and the catch returns 0, not the file's length. A
		// failure at this level also reports the whole folder as 0.
		long size = 0;
		try {
			File[] files = file.listFiles();
			for (File f : files) {
				size += f.isDirectory() ? getFolderSize(f) : f.length();
			}
		} catch (Exception e) {
			return 0;
		} 
		return size;
	}

	/**
	 * This method is responsible for writing the InputStream to the given file.
	 * 
	 * @param is
	 * @param path
	 * @param fileName
	 * @return path of the written file, or null on failure
	 */
	public static String writeToFile(InputStream is, String path, String fileName) {
		// Returns the path joined with "/" only after a full copy, else null. The input stream
		// stays open; the caller owns it.
		String filePath = null;
		OutputStream fos = null;
		try {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File file = new File(path, fileName);
			fos = new FileOutputStream(file);

			byte[] buffer = new byte[1024];
			int n = 0;
			while ((n = is.read(buffer)) > 0) {
				fos.write(buffer, 0, n);
			}
			fos.flush();

			filePath = path + "/" + fileName;

		} catch (Exception e) {
			MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
				}
			}
		}

		return filePath;
	}

	/**
	 * This method is responsible for writing the InputStream from Server to the File.
	 * 
	 * @param offLineMode
	 * @param is
	 * @param fileName
	 * @param connId
	 * @param type
	 * @param context
	 */
	public static void writeToFile(boolean offLineMode, InputStream is, String fileName, long connId, int type, Context context) {
		String filePath = null;
        FileOutputStream fos = null;
		try {

			StringBuilder sb = null;

			// With offline mode and type 7, the file goes into a folder named after fileName:
			// <db>/<connId>/offline/<fileName>/<fileName>.zip.
			if (offLineMode) {
				if(type == 7) {
					sb = new StringBuilder();
					sb.append(Utility.getDatabasePath(context)).append(connId).append("/offline").append("/").append(fileName);
				} else {
					sb = new StringBuilder();
					sb.append(Utility.getDatabasePath(context)).append(connId).append("/offline");
				}
			} else {
				sb = new StringBuilder();
                sb.append(Utility.getDatabasePath(context)).append(connId).append("/online");
            }

			filePath = sb.toString();
			final int BUF = 1024;
			File dir = new File(filePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}

            File file;
            // Type 21 is written with a ".pdf" suffix; every other type gets ".zip".
            if(type == 21) {
                file = new File(filePath, fileName + ".pdf");
            }  else {
                file = new File(filePath, fileName + ".zip");
            }
            fos = new FileOutputStream(file);

			byte[] buffer = new byte[BUF];
			int n = 0;
			while ((n = is.read(buffer)) > 0) {
				fos.write(buffer, 0, n);
			}
			fos.flush();

		} catch (Exception e) {
			MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
			if (fos != null) {
				Utility.closeStream(fos);
				new File(filePath, fileName + (type == 21 ? ".pdf" : ".zip")).delete();
			}
		} finally {
			Utility.closeStream(fos);
			// Unlike the other writeToFile, this closes the caller's input stream.
			Utility.closeStream(is);
		}
	}

	/**
	 * This method is responsible for writing the InputStream from Server to the File with Compression using GZIPOutputStream.
	 *
	 * @param is
	 * @param path
	 * @param fileName
	 * @return
	 */
	public static String writeToZipFile(InputStream is, String path,
			String fileName) {
		String filePath = null;

		FileOutputStream fos = null;
		GZIPOutputStream gzos = null;
		try {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File file = new File(path, fileName);
			fos = new FileOutputStream(file);
			gzos = new GZIPOutputStream(fos);

			byte[] buffer = new byte[1024];
			int n = 0;
			while ((n = is.read(buffer)) > 0) {
				gzos.write(buffer, 0, n);
			}
			gzos.flush();

			// The returned path is fileName as given; no ".gz" suffix is added.
			filePath = path + "/" + fileName;

		} catch (Exception e) {
			MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
		} finally {
			try {
				if (gzos != null) {
					// finish() runs even after an error so the gzip trailer is written, and gzos
					// is closed before the underlying fos.
					gzos.finish();
				}
			} catch (IOException e) {
				MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
			}
			Utility.closeStream(gzos);
			Utility.closeStream(fos);
		}

		return filePath;
	}
	/**
	 * This method reads the given GZIP compressed file into a buffer and deletes the file.
	 *
	 * @param filePath
	 * @return
	 */
	public static StringBuffer unZipDataFile(String filePath) {
        File zipFile = new File (filePath);
        StringBuffer unzippeddata = null;
        if(zipFile.exists()){
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(filePath);
                GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
                BufferedReader bf = new BufferedReader(new InputStreamReader(gzipInputStream));
                unzippeddata = new StringBuffer();
                String line;
                while ((line = bf.readLine()) != null) {
                    // readLine() strips line terminators, so the lines are joined with no
                    // separators.
                    unzippeddata.append(line);
                }
                bf.close();
            } catch (Exception ex) {
                // Returns null if the file is missing or cannot be read.
                unzippeddata = null;
            	MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(ex.getStackTrace()));
            } finally {
            	// The file is deleted whether reading succeeded or failed.
            	zipFile.delete();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                    }
                }
            }
        }
        return unzippeddata;
    }
}
