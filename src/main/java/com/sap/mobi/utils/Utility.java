package com.sap.mobi.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sap.mobi.R;
import com.sap.mobi.biviewer.BIView;
import com.sap.mobi.biviewer.TableAdapter;
import com.sap.mobi.biviewer.TableView;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.ConnectionMetaData;
import com.sap.mobi.connections.LUMIRA.PhotonConnection;
import com.sap.mobi.data.ApplicationUpdate;
import com.sap.mobi.data.DataVaultHelper;
import com.sap.mobi.data.model.Cell;
import com.sap.mobi.data.model.HierColorModel;
import com.sap.mobi.data.model.HierExpandObject;
import com.sap.mobi.data.model.Report;
import com.sap.mobi.data.model.Snapshot;
import com.sap.mobi.data.model.Table;
import com.sap.mobi.data.model.TableAction;
import com.sap.mobi.document.models.CategoryInfo;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.document.models.GroupedGridViewItem;
import com.sap.mobi.logger.ISDMLogger;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.providers.DefaultCategoryAdapter;
import com.sap.mobi.providers.DocsCategoryTableAdapter;
import com.sap.mobi.providers.InstanceInfoTableAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.OfflineDocsTableAdapter;
import com.sap.mobi.providers.SnapshotOperationsTableAdapter;
import com.sap.mobi.providers.XCOfflineCacheTableAdapter;
import com.sap.performance.android.lib.PerformanceAgent;
import com.sap.performance.android.lib.PerformanceAgentImpl;
import com.sap.performance.android.lib.intervals.IntervalsType;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Static helpers shared by the whole application: streams and passwords, paths, the cipher keys
 * of the databases, server versions, the grouping of the home screen, personal views and the
 * performance measurement.
 */
public class Utility {

	private static final String TAG = "Utility";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** Format of DocumentDetail.getDownloadedAt, as written by MobiDbUtility.addOfflineDoc. */
	private static final String DOWNLOADED_AT_FORMAT = "hh:mm, d/MM/yyyy";

	/** Keys of the values kept in the data vault. */
	private static final String VAULT_PASSPHRASE = "EncryptedPassphrase";
	private static final String VAULT_SALT = "ciphersalt";
	private static final String VAULT_IV = "cipherivparameter";
	private static final String VAULT_UUID = "uuid";
	private static final String VAULT_CONN_PASSWORD = "ConnPassword_";
	private static final String VAULT_CONN_PASS_HASH = "ConnPassHash_";

	/** Set while a background task may go on; a task that finds it false stops. */
	private static volatile boolean runningRequired = true;

	private static boolean isImport = false;
	private static boolean isCertSelect = false;
	private static Document webDocument = null;

	/** The application password of this session; kept in memory only. */
	private static char[] appPassword = null;

	/** Hash of a password typed for a connection that is not saved yet. */
	private static char[] userEnteredPassHash = null;

	/** Content ids of the reports of the open document that are already downloaded. */
	private static final Set<String> reportsDownloaded = Collections.synchronizedSet(new HashSet<String>());

	private static boolean performanceInstrumentation = false;

	/** Table paddings in dp; BIView holds them in pixels for the display. */
	private static final int TEXT_PADDING_DP = 5;
	private static final int EXTRA_PADDING_DP = 10;
	private static final int GF_PADDING_DP = 4;

	private Utility() {
	}

	// ------------------------------------------------------------------------------------------
	// Streams, characters and text
	// ------------------------------------------------------------------------------------------

	/**
	 * Closes a stream, reader or writer; null and errors are ignored.
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// nothing left to do with a stream that cannot be closed
			}
		}
	}

	/**
	 * UTF-8 bytes of the characters, without going through a String.
	 */
	public static byte[] toBytes(char[] chars) {
		if (chars == null) {
			return null;
		}
		ByteBuffer buffer = UTF8.encode(CharBuffer.wrap(chars));
		byte[] bytes = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
		Arrays.fill(buffer.array(), (byte) 0);
		return bytes;
	}

	/**
	 * Characters of UTF-8 bytes, the reverse of toBytes. Bytes that are no UTF-8 become U+FFFD.
	 */
	public static char[] toChar(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		CharBuffer buffer = UTF8.decode(ByteBuffer.wrap(bytes));
		char[] chars = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
		Arrays.fill(buffer.array(), '\0');
		return chars;
	}

	public static String convertToString(char[] chars) {
		return chars == null ? null : new String(chars);
	}

	public static char[] toCharArray(String text) {
		return text == null ? null : text.toCharArray();
	}

	/**
	 * The text of an edit field as characters, without making a String of it.
	 */
	public static char[] fetchCharArrayFromText(EditText editText) {
		Editable text = editText.getText();
		if (text == null) {
			return new char[0];
		}
		char[] chars = new char[text.length()];
		text.getChars(0, text.length(), chars, 0);
		return chars;
	}

	public static boolean isEmptyCharArray(char[] chars) {
		return chars == null || chars.length == 0;
	}

	/**
	 * Overwrites a password in memory.
	 */
	public static void cleanPwd(char[] pwd) {
		if (pwd != null) {
			Arrays.fill(pwd, '\0');
		}
	}

	/**
	 * Escapes a value for use inside a double or single quoted XML attribute.
	 */
	public static String encodeXMLAttributeValue(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * A connection field is valid when it holds more than blanks.
	 */
	public static boolean isInputStringValid(String inputString) {
		return inputString != null && inputString.trim().length() > 0;
	}

	/**
	 * The values as a list of quoted SQL literals, for an IN ( ... ) clause.
	 */
	public static String getCommaSeparatedValue(String[] values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (String value : values) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append('\'').append(value == null ? "" : value.replace("'", "''")).append('\'');
			}
		}
		return sb.toString();
	}

	/**
	 * Turns an input control operator such as GREATER_OR_EQUAL into the filter operator
	 * GreaterOrEqual.
	 */
	public static String ChangeOperatorCase(String operator) {
		if (operator == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String word : operator.split("_")) {
			if (word.length() > 0) {
				sb.append(Character.toUpperCase(word.charAt(0)));
				sb.append(word.substring(1).toLowerCase(Locale.ENGLISH));
			}
		}
		return sb.toString();
	}

	/**
	 * Serializes an object, e.g. the client information of a personal view.
	 */
	public static byte[] getStreamFromObject(Object object) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			oos.flush();
			return bos.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			closeStream(oos);
		}
	}

	private static Object getObjectFromStream(byte[] data) {
		if (data == null) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new ByteArrayInputStream(data));
			return ois.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			closeStream(ois);
		}
	}

	// ------------------------------------------------------------------------------------------
	// Dates
	// ------------------------------------------------------------------------------------------

	/**
	 * The day of the given time, at midnight in the default time zone.
	 */
	public static Calendar removeTimeFromDate(long timeInMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	/**
	 * The day a downloaded document expires: its download day plus its time to live in days, at
	 * midnight. Null for a document that is not downloaded or has no time to live (-1).
	 */
	public static Date getExpiryDate(Context context, DocumentDetail document) {
		if (document == null || document.getDownloadedAt() == null || document.getTtlInfo() == -1) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(DOWNLOADED_AT_FORMAT, Locale.getDefault());
		try {
			Date downloaded = format.parse(document.getDownloadedAt());
			Calendar expiry = removeTimeFromDate(downloaded.getTime());
			expiry.add(Calendar.DAY_OF_MONTH, document.getTtlInfo());
			return expiry.getTime();
		} catch (ParseException e) {
			return null;
		}
	}

	// ------------------------------------------------------------------------------------------
	// Paths and files
	// ------------------------------------------------------------------------------------------

	/**
	 * The databases folder of the application, ending with a separator. Each connection keeps
	 * its documents below it in a folder named after the connection id.
	 */
	public static String getDatabasePath(Context context) {
		return context.getDatabasePath("mobidata").getParent() + "/";
	}

	/**
	 * The cache folder of the application, ending with a separator.
	 */
	public static String getCachePath(Context context) {
		return context.getCacheDir().getAbsolutePath() + "/";
	}

	/**
	 * The folder of the downloaded documents of the current connection, ending with a separator.
	 */
	public static String getOfflinePath(Context context) {
		BaseConnection connection = ((MobiContext) context.getApplicationContext()).getConnDtl();
		long connId = connection != null ? connection.getId() : 0;
		return getDatabasePath(context) + connId + "/offline/";
	}

	/**
	 * Removes the downloaded documents of a connection: their files and their rows.
	 */
	public static void deleteOfflineDocuments(long connId, Context context) {
		for (DocumentDetail document : MobiDbUtility.readOfflineDocs(context, connId)) {
			new SnapshotOperationsTableAdapter(context).deleteSnapshotDocument(document.getId(), connId);
		}
		new OfflineDocsTableAdapter(context).deleteOfflinedocsByConnId(connId);
		new InstanceInfoTableAdapter(context).deleteInstanceDocsbyConnId(connId);
		new XCOfflineCacheTableAdapter(context).deleteOfflineCachesByConnId(connId);
		DocsCategoryTableAdapter docsCategoryTableAdapter = new DocsCategoryTableAdapter(context);
		docsCategoryTableAdapter.open();
		docsCategoryTableAdapter.deleteDocCategoryInfoByConnId(connId, -999);
		docsCategoryTableAdapter.close();

		String connPath = getDatabasePath(context) + connId;
		FileUtility.removeDirectory(new File(connPath + "/offline"));
		FileUtility.removeDirectory(new File(connPath + "/snapshot"));
	}

	/**
	 * Removes the document files of every connection. Only files are touched, since this runs
	 * while the application database is being upgraded.
	 */
	public static void clearDownloadedDocs(Context context) {
		File[] connFolders = new File(getDatabasePath(context)).listFiles();
		if (connFolders == null) {
			return;
		}
		for (File connFolder : connFolders) {
			if (connFolder.isDirectory() && TextUtils.isDigitsOnly(connFolder.getName())) {
				for (String folder : new String[] { "offline", "snapshot", "instance", "online" }) {
					FileUtility.removeDirectory(new File(connFolder, folder));
				}
			}
		}
	}

	/**
	 * Wipes all data of the application (databases, documents, files, settings, the vault and
	 * the session held in memory) and sets it up again as on its first start.
	 */
	public static void clearAppData(Context context) {
		Context appContext = context.getApplicationContext();
		MobiContext mobiContext = (MobiContext) appContext;

		// the vault is removed through its API; its own database file stays open and is kept
		try {
			DataVaultHelper.getInstance(appContext);
			DataVaultHelper.deleteVault();
		} catch (RuntimeException e) {
			SDMLogger.getInstance(appContext).e(TAG, "Could not delete the vault: " + e.getMessage());
		}
		mobiContext.getMobiDbHelper().close();

		File databases = appContext.getDatabasePath("mobidata").getParentFile();
		File dataDir = appContext.getFilesDir().getParentFile();
		File[] entries = dataDir != null ? dataDir.listFiles() : null;
		if (entries != null) {
			for (File entry : entries) {
				// the preferences are cleared through their API, so that no cached copy writes them back
				if (entry.getName().equals("lib") || entry.getName().equals("shared_prefs")) {
					continue;
				}
				if (entry.equals(databases)) {
					File[] files = entry.listFiles();
					for (int i = 0; files != null && i < files.length; i++) {
						if (!files[i].getName().startsWith("DataVault")) {
							removeFile(files[i]);
						}
					}
				} else {
					removeFile(entry);
				}
			}
		}
		PreferenceManager.getDefaultSharedPreferences(appContext).edit().clear().commit();

		cleanPwd(appPassword);
		appPassword = null;
		deleteUserEnteredPassHash();
		clearReportDownloadedList();
		clearHierDataCache(appContext);
		mobiContext.getFilterresponseDataMap().clear();
		mobiContext.getTableActionsMap().clear();
		mobiContext.resetData();

		// a new vault and cipher key, as on the first start
		ApplicationUpdate.getInstance(appContext);
		ApplicationUpdate.performUpgrade();
	}

	private static void removeFile(File file) {
		if (file.isDirectory()) {
			FileUtility.removeDirectory(file);
		} else {
			file.delete();
		}
	}

	/**
	 * Drops the expanded hierarchies, their table attributes and colours kept for the open
	 * document.
	 */
	public static void clearHierDataCache(Context context) {
		MobiContext mobiContext = (MobiContext) context.getApplicationContext();
		mobiContext.setHierMap(new HashMap<String, HashMap<String, HierExpandObject>>());
		mobiContext.setHierTableMetadataMap(new HashMap<String, String>());
		mobiContext.setColorMap(new HashMap<String, HashMap<Integer, HierColorModel>>());
	}

	// ------------------------------------------------------------------------------------------
	// Images, HTML and views
	// ------------------------------------------------------------------------------------------

	/**
	 * Decodes an image, sub-sampled so that it is not much larger than the requested size.
	 */
	public static Bitmap decodeNewBitmap(byte[] data, int reqWidth, int reqHeight) {
		if (data == null || data.length == 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		int sampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			int halfWidth = options.outWidth / 2;
			int halfHeight = options.outHeight / 2;
			while ((halfWidth / sampleSize) >= reqWidth && (halfHeight / sampleSize) >= reqHeight) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Reads an HTML page of the assets and sets the page number and the two display flags as
	 * script variables of the page.
	 */
	public static String getHtmlFileAsString(String fileName, int pageNo, boolean getCompleteHeight,
			boolean isFilterAvailable, AssetManager assets) {
		InputStream in = null;
		try {
			in = assets.open(fileName);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bos.write(buffer, 0, n);
			}
			String html = new String(bos.toByteArray(), UTF8);
			String script = "<script type=\"text/javascript\">var pageNo = " + pageNo
					+ "; var getCompleteHeight = " + getCompleteHeight + "; var isFilterAvailable = "
					+ isFilterAvailable + ";</script>";
			int head = html.toLowerCase(Locale.ENGLISH).indexOf("<head>");
			if (head >= 0) {
				return html.substring(0, head + 6) + script + html.substring(head + 6);
			}
			return script + html;
		} catch (IOException e) {
			return "";
		} finally {
			closeStream(in);
		}
	}

	/**
	 * The page shown in a web view whose server certificate was refused.
	 */
	public static String handleSSLError(int primaryError, Context context) {
		int message;
		switch (primaryError) {
		case SslError.SSL_NOTYETVALID:
			message = R.string.ssl_error_not_yet_valid;
			break;
		case SslError.SSL_EXPIRED:
			message = R.string.ssl_error_expired;
			break;
		case SslError.SSL_IDMISMATCH:
			message = R.string.ssl_error_id_mismatch;
			break;
		case SslError.SSL_UNTRUSTED:
			message = R.string.ssl_error_untrusted;
			break;
		case SslError.SSL_DATE_INVALID:
			message = R.string.ssl_error_date_invalid;
			break;
		default:
			message = R.string.ssl_error_invalid;
			break;
		}
		return "<html><body><h3>" + TextUtils.htmlEncode(context.getString(R.string.ssl_error_title))
				+ "</h3><p>" + TextUtils.htmlEncode(context.getString(message)) + "</p></body></html>";
	}

	/**
	 * Gives a list view the height of all its rows, for a list placed inside a scroll view.
	 */
	public static void setListViewHeightBasedOnListItem(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * Sets the cell paddings that tables are measured with for the density of the display.
	 */
	public static void setupTable(Context context, Table table) {
		float density = context.getResources().getDisplayMetrics().density;
		BIView.TEXT_PADDING = Math.round(TEXT_PADDING_DP * density);
		BIView.EXTRA_PADDING = Math.round(EXTRA_PADDING_DP * density);
		BIView.GF_PADDING = Math.round(GF_PADDING_DP * density);
	}

	// ------------------------------------------------------------------------------------------
	// Flags shared between screens and threads
	// ------------------------------------------------------------------------------------------

	/**
	 * False asks the running document task (parsing, downloading) to stop.
	 */
	public static void setRunningRequired(boolean running) {
		runningRequired = running;
	}

	public static boolean getRunningRequired() {
		return runningRequired;
	}

	/** Set while connections are imported from a configuration server. */
	public static void setIsImport(boolean importing) {
		isImport = importing;
	}

	public static boolean getIsImport() {
		return isImport;
	}

	/** Set while a client certificate is chosen for a form login. */
	public static void setCertSelect(boolean certSelect) {
		isCertSelect = certSelect;
	}

	public static boolean getIsCertSelect() {
		return isCertSelect;
	}

	/** The server list received through a form login. */
	public static void setWebDocument(Document document) {
		webDocument = document;
	}

	public static Document getWebDocument() {
		return webDocument;
	}

	/** The activity of the current connection, if one is open. */
	public static FragmentActivity getActivity() {
		Context context = MobiContext.getAppContext();
		return context != null ? ((MobiContext) context).getConnectionActivity() : null;
	}

	/**
	 * Records the downloaded reports of the open document (report by report download).
	 */
	public static void addReportDownloaded(String reportId) {
		reportsDownloaded.add(reportId);
	}

	public static boolean isReportDownloaded(String reportId) {
		return reportsDownloaded.contains(reportId);
	}

	public static int getReportDownloadedCount() {
		return reportsDownloaded.size();
	}

	public static void clearReportDownloadedList() {
		reportsDownloaded.clear();
	}

	// ------------------------------------------------------------------------------------------
	// Application and device state
	// ------------------------------------------------------------------------------------------

	/**
	 * Called when a screen pauses or stops. When no screen of the application is in front any
	 * more, the application is marked paused, so that the password check runs when it comes
	 * back; a switched off screen also counts as a device timeout.
	 */
	public static boolean isAppInBackground(Context context) {
		MobiContext mobiContext = (MobiContext) context.getApplicationContext();
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		boolean screenOff = powerManager != null && !powerManager.isInteractive();

		boolean inFront = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager != null
				? activityManager.getRunningAppProcesses() : null;
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())
						&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					inFront = true;
				}
			}
		}

		boolean inBackground = screenOff || !inFront;
		if (inBackground) {
			mobiContext.setPaused(true);
			mobiContext.setDeviceTimeout(screenOff);
		}
		return inBackground;
	}

	/**
	 * Number of activities in the task of the application.
	 */
	@SuppressWarnings("deprecation")
	public static int getNumActivties(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			return 0;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
			return (tasks == null || tasks.isEmpty()) ? 0 : tasks.get(0).getTaskInfo().numActivities;
		}
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		return (tasks == null || tasks.isEmpty()) ? 0 : tasks.get(0).numActivities;
	}

	public static boolean isGoogleMapsInstalled(FragmentActivity activity) {
		try {
			activity.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// ------------------------------------------------------------------------------------------
	// Connections
	// ------------------------------------------------------------------------------------------

	/**
	 * The SUP/SMP family bit of a connection type: 0x1000 for SUP (4097) and SMP (4098, 4099)
	 * connections, 0 for the others.
	 */
	public static int getSupType(int connectionType) {
		return connectionType & 0x1000;
	}

	/**
	 * Whether a connection of the type may be offered: always when an existing connection is
	 * edited; for a new one only when adding connections and that type are enabled.
	 */
	public static boolean isAddConnectionAllowed(Context context, int connectionType, boolean isEdit) {
		if (isEdit) {
			return true;
		}
		DefaultSettingsParser settings = DefaultSettingsParser.getInstance(context);
		if (!settings.getEffectiveBooleanValue(DefaultSettingsParser.FEAT_ADDCONNECTION_ENABLED)) {
			return false;
		}
		switch (connectionType) {
		case 1:
			return settings.getEffectiveBooleanValue(DefaultSettingsParser.FEAT_BOECONNECTION_ENABLED);
		case 4097:
			return settings.getEffectiveBooleanValue(DefaultSettingsParser.FEAT_SUPCONNECTION_ENABLED);
		case 4098:
		case 4099:
			return settings.getEffectiveBooleanValue(DefaultSettingsParser.FEAT_SMPCONNECTION_ENABLED);
		default:
			return true;
		}
	}

	/**
	 * Number of connection types that can be added.
	 */
	public static int getConnectionTypesCount(Context context) {
		List<ConnectionMetaData> types = ((MobiContext) context.getApplicationContext()).getConTypeMetaData();
		int count = 0;
		if (types != null) {
			for (ConnectionMetaData type : types) {
				if (isAddConnectionAllowed(context, type.getType(), false)) {
					count++;
				}
			}
		}
		return count;
	}

	// ------------------------------------------------------------------------------------------
	// Server versions and content types
	// ------------------------------------------------------------------------------------------

	/**
	 * Whether a dotted version is at least the required one, comparing the parts as numbers
	 * ("14.0.10" is above "14.0.7"); missing parts count as 0. A missing version is never
	 * enough.
	 */
	public static boolean checkVersionIsAtleast(String requiredVersion, String version) {
		if (requiredVersion == null || version == null || version.trim().length() == 0) {
			return false;
		}
		String[] required = requiredVersion.trim().split("\\.");
		String[] actual = version.trim().split("\\.");
		int length = Math.max(required.length, actual.length);
		for (int i = 0; i < length; i++) {
			long r = i < required.length ? versionPart(required[i]) : 0;
			long a = i < actual.length ? versionPart(actual[i]) : 0;
			if (a != r) {
				return a > r;
			}
		}
		return true;
	}

	/** The leading digits of a version part, 0 when there are none. */
	private static long versionPart(String part) {
		int end = 0;
		while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
			end++;
		}
		return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
	}

	/**
	 * Major version of the BI server, e.g. 14.1 for product version 14.1.2.1121; 0 when the
	 * version is not known.
	 */
	public static double getProductMajorVersion(Context context) {
		String version = ((MobiContext) context.getApplicationContext()).getProductVersion();
		if (version == null) {
			return 0.0;
		}
		String[] parts = version.trim().split("\\.");
		return Double.parseDouble(versionPart(parts[0]) + "." + (parts.length > 1 ? versionPart(parts[1]) : 0));
	}

	/**
	 * Patch level of the BI server, e.g. 2 for product version 14.1.2.1121; 0 when not known.
	 */
	public static int getProductPatchVersion(Context context) {
		String version = ((MobiContext) context.getApplicationContext()).getProductVersion();
		if (version == null) {
			return 0;
		}
		String[] parts = version.trim().split("\\.");
		return parts.length > 2 ? (int) versionPart(parts[2]) : 0;
	}

	/**
	 * Whether the server is asked not to transpose horizontal tables (tctt=off) and the client
	 * builds them itself: from 14.0.7 on the 14.0 line, 14.1.1 on the 14.1 line and from 14.2.
	 */
	public static boolean istcttoff(double majorVersion, String productVersion) {
		if (majorVersion >= 14.2) {
			return true;
		}
		if (majorVersion >= 14.1) {
			return checkVersionIsAtleast("14.1.1.0", productVersion);
		}
		if (majorVersion >= 14.0) {
			return checkVersionIsAtleast("14.0.7.0", productVersion);
		}
		return false;
	}

	/**
	 * Whether the server is BI 4.1 (product version 14.1) or later, which offers collaboration.
	 */
	public static boolean isProductVersionAbove41(Context context) {
		return getProductMajorVersion(context) >= 14.1;
	}

	/**
	 * Whether a document type of the listing can be opened: Web Intelligence (1), dashboards
	 * (7), hyperlinks (8) and PDF (21) always; Design Studio (5) from BI 4.1; Lumira (102) when
	 * the server reports a Lumira version, or from a Lumira server connection, which asks none.
	 */
	public static boolean isContentTypeSupported(Context context, Double majorVersion, int patchVersion,
			int contentType) {
		switch (contentType) {
		case 1:
		case 7:
		case 8:
		case 21:
			return true;
		case 5:
			return majorVersion != null && majorVersion >= 14.1;
		case 102:
			return checkVersionIsAtleast("1.0",
					((MobiContext) context.getApplicationContext()).getLumiraVersion())
					|| ((MobiContext) context.getApplicationContext()).getConnDtl() instanceof PhotonConnection;
		default:
			return false;
		}
	}

	/**
	 * Whether a Lumira document cannot be shown here: on phones the Lumira (and mixed) stories of
	 * a Lumira 2.0 server are not supported, only Design Studio ones.
	 */
	public static boolean isUnsupportedLumxDoc(String docId, MobiContext context) {
		if (!checkVersionIsAtleast("2.0", context.getLumiraVersion()) || UIUtility.isHoneycombTablet(context)
				|| context.lumxDocsProperties == null) {
			return false;
		}
		LumxType type = context.lumxDocsProperties.get(docId);
		return type == LumxType.LUMIRA || type == LumxType.MIXED;
	}

	/**
	 * Whether an open document link names no type that this client knows, so that it is opened
	 * with the dashboard viewer, which shows the document when it is found.
	 */
	public static boolean isDocumentNotFoundInAndroid(String type) {
		return type == null || type.trim().length() == 0;
	}

	/**
	 * Whether a document can be stored on the device by the download task: Web Intelligence,
	 * dashboards and PDF.
	 */
	public static boolean isDoctoBeDownloaded(DocumentDetail document) {
		Integer type = document.getType();
		return type != null && (type == 1 || type == 7 || type == 21);
	}

	/**
	 * Whether documents of the current connection may be updated automatically: they must be
	 * allowed on the device and the automatic update of documents be enabled.
	 */
	public static boolean isAutoUpdateAllowed(MobiContext context) {
		BaseConnection connection = context.getConnDtl();
		return connection != null && connection.isOfflineStorage() && DefaultSettingsParser
				.getInstance(context).getEffectiveBooleanValue(DefaultSettingsParser.FEAT_AUTOUPDATE_DCOUMENTS_ENABLED);
	}

	// ------------------------------------------------------------------------------------------
	// Privacy statement (CCSL)
	// ------------------------------------------------------------------------------------------

	/**
	 * Records that the privacy statement of the given version was accepted.
	 */
	public static void setCCSLPreferences(Context context, String ccslVersionKey) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(ccslVersionKey, true)
				.putBoolean("ccslReject", false).commit();
	}

	/**
	 * Whether the current privacy statement was accepted.
	 */
	public static boolean hasUserAgreedtoCCSL(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(context.getString(R.string.ccslVersionNumber), false);
	}

	/**
	 * Whether the privacy statement must be shown: it is not accepted yet and not already shown
	 * on the activity.
	 */
	public static boolean shouldShowCCSL(Context context, FragmentActivity activity) {
		return !hasUserAgreedtoCCSL(context)
				&& (activity == null || activity.getSupportFragmentManager().findFragmentByTag("CCSL") == null);
	}

	// ------------------------------------------------------------------------------------------
	// Application password and connection passwords
	// ------------------------------------------------------------------------------------------

	/**
	 * The application password of this session (the one the user typed, or the device id when
	 * none is set).
	 */
	public static char[] getAppPwd(Context context) {
		return appPassword == null ? null : appPassword.clone();
	}

	public static void setAppPwd(Context context, char[] pwd) {
		cleanPwd(appPassword);
		appPassword = pwd == null ? null : pwd.clone();
	}

	/**
	 * The stored (encrypted) password of a connection, empty when none is stored.
	 */
	public static char[] getPasswordForConnection(Context context, long connId) {
		String value = DataVaultHelper.getInstance(context).getKey(VAULT_CONN_PASSWORD + connId);
		return value == null ? new char[0] : value.toCharArray();
	}

	/**
	 * Stores the (encrypted) password of a connection in the vault.
	 */
	public static void updatePasswordForConnection(Context context, long connId, char[] encryptedPwd) {
		DataVaultHelper.getInstance(context).setKey(VAULT_CONN_PASSWORD + connId,
				encryptedPwd == null ? "" : new String(encryptedPwd));
	}

	public static void removePasswordForConnection(Context context, long connId) {
		DataVaultHelper.getInstance(context).deleteKey(VAULT_CONN_PASSWORD + connId);
	}

	/**
	 * Stores the hash of the password of a connection, which offline logins are checked against.
	 */
	public static void setPassHashForConnection(Context context, long connId, char[] hash) {
		DataVaultHelper.getInstance(context).setKey(VAULT_CONN_PASS_HASH + connId,
				hash == null ? "" : new String(hash));
	}

	public static char[] getPassHashForConnection(Context context, long connId) {
		String value = DataVaultHelper.getInstance(context).getKey(VAULT_CONN_PASS_HASH + connId);
		return value == null ? null : value.toCharArray();
	}

	/**
	 * Keeps the hash of a password typed for a connection that has no id yet; the login that
	 * succeeds makes it the hash of the connection.
	 */
	public static void setUserEnteredPassHash(Context context, char[] hash) {
		cleanPwd(userEnteredPassHash);
		userEnteredPassHash = hash == null ? null : hash.clone();
	}

	public static void makeUserEnteredPassHashAsConnHash(long connId) {
		if (userEnteredPassHash != null) {
			setPassHashForConnection(MobiContext.getAppContext(), connId, userEnteredPassHash);
			deleteUserEnteredPassHash();
		}
	}

	public static void deleteUserEnteredPassHash() {
		cleanPwd(userEnteredPassHash);
		userEnteredPassHash = null;
	}

	// ------------------------------------------------------------------------------------------
	// Cipher keys of the databases
	//
	// A random passphrase is the SQLCipher key of the databases. It is kept in the data vault,
	// encrypted under a random uuid that is kept in the vault as well, so the vault password
	// (the application password) protects both.
	// ------------------------------------------------------------------------------------------

	/**
	 * Creates the salt, the IV, the uuid and the passphrase on the first start of the
	 * application. The vault must be open.
	 */
	public static void generateCipherKey(Context context) {
		DataVaultHelper vault = DataVaultHelper.getInstance(context);
		if (TextUtils.isEmpty(vault.getKey(VAULT_SALT))) {
			vault.setKey(VAULT_SALT, CryptoFile.toHex(CryptoUtils.generateRandomBytes(CryptoUtils.SALT_LENGTH)));
		}
		if (TextUtils.isEmpty(vault.getKey(VAULT_IV))) {
			vault.setKey(VAULT_IV, CryptoFile.toHex(CryptoUtils.generateRandomBytes(CryptoUtils.IV_LENGTH)));
		}
		encryptCipherKey(context, CryptoFile.toHex(CryptoUtils.generateRandomBytes(32)));
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("RandomKeyGenerated", true).commit();
	}

	/**
	 * Stores the passphrase encrypted under the uuid, which is created when there is none.
	 */
	public static void encryptCipherKey(Context context, String passphrase) {
		if (passphrase == null) {
			return;
		}
		DataVaultHelper vault = DataVaultHelper.getInstance(context);
		String uuid = getUUID(context);
		if (uuid == null) {
			uuid = CryptoFile.toHex(CryptoUtils.generateRandomBytes(16));
			vault.setKey(VAULT_UUID, uuid);
		}
		vault.setKey(VAULT_PASSPHRASE, new CryptoFile(context).encryptInformationForCK(uuid.toCharArray(), passphrase));
	}

	public static String getUUID(Context context) {
		String uuid = DataVaultHelper.getInstance(context).getKey(VAULT_UUID);
		return TextUtils.isEmpty(uuid) ? null : uuid;
	}

	/**
	 * The passphrase of the application database, or null when the vault is locked or holds
	 * none.
	 */
	public static String fetchMobidbKey(Context context) {
		char[] key = decryptPassphrase(context);
		return key == null ? null : new String(key);
	}

	/**
	 * The SQLCipher key of a database. The passphrase is created when the open vault holds none
	 * yet (after the application data was cleared).
	 */
	public static char[] fetchCipherKey(Context context, Constants.Cipherkeytype keyType, long connId) {
		char[] key = decryptPassphrase(context);
		if (key == null && TextUtils.isEmpty(DataVaultHelper.getInstance(context).getKey(VAULT_PASSPHRASE))
				&& !DataVaultHelper.getInstance(context).isLocked()) {
			generateCipherKey(context);
			key = decryptPassphrase(context);
		}
		return key;
	}

	private static char[] decryptPassphrase(Context context) {
		DataVaultHelper vault = DataVaultHelper.getInstance(context);
		String uuid = getUUID(context);
		String encrypted = vault.getKey(VAULT_PASSPHRASE);
		if (uuid == null || TextUtils.isEmpty(encrypted)) {
			return null;
		}
		return trimPassphrase(new CryptoFile(context).decryptInformationForCKToChar(uuid.toCharArray(),
				encrypted.toCharArray()));
	}

	/** A failed decryption leaves zeros; a passphrase is hex text. */
	private static char[] trimPassphrase(char[] passphrase) {
		if (passphrase == null || passphrase.length == 0 || passphrase[0] == '\0') {
			return null;
		}
		return passphrase;
	}

	/**
	 * Moves a passphrase that an earlier version stored encrypted under the application
	 * password to encryption under a new uuid.
	 */
	public static void reEncryptPassPhrase(Context context) {
		String encrypted = DataVaultHelper.getInstance(context).getKey(VAULT_PASSPHRASE);
		char[] appPwd = getAppPwd(context);
		if (TextUtils.isEmpty(encrypted) || appPwd == null) {
			return;
		}
		char[] passphrase = trimPassphrase(new CryptoFile(context).decryptInformationForCKToChar(appPwd,
				encrypted.toCharArray()));
		cleanPwd(appPwd);
		if (passphrase != null) {
			encryptCipherKey(context, new String(passphrase));
			cleanPwd(passphrase);
		}
	}

	/**
	 * Checks the password typed at start: it is right when it opens the vault that holds the
	 * cipher key.
	 */
	public static boolean validatePasswordForCipheyKey(char[] password, Context context) {
		if (isEmptyCharArray(password) || !DataVaultHelper.getInstance(context).unlockVault(password)) {
			return false;
		}
		return decryptPassphrase(context) != null;
	}

	/**
	 * Encrypts a plain SQLite database in place with the cipher key.
	 */
	public static void cipherDatabase(String dbName, Context context, Constants.Cipherkeytype keyType, long connId) {
		File plain = new File(dbName).isAbsolute() ? new File(dbName) : context.getDatabasePath(dbName);
		File encrypted = new File(plain.getPath() + ".encrypting");
		char[] key = fetchCipherKey(context, keyType, connId);
		if (key == null || !plain.exists()) {
			return;
		}
		encrypted.delete();
		SQLiteDatabase database = null;
		try {
			database = SQLiteDatabase.openDatabase(plain.getPath(), new char[0], null, SQLiteDatabase.OPEN_READWRITE);
			runStatement(database, "ATTACH DATABASE ? AS encrypted KEY ?",
					new String[] { encrypted.getPath(), new String(key) });
			runStatement(database, "SELECT sqlcipher_export('encrypted')", null);
			database.execSQL("DETACH DATABASE encrypted");
			database.close();
			database = null;
			if (plain.delete()) {
				encrypted.renameTo(plain);
			}
		} catch (Exception e) {
			SDMLogger.getInstance(context).e(TAG, "Could not encrypt " + dbName + ": " + e.getMessage());
			encrypted.delete();
		} finally {
			if (database != null) {
				database.close();
			}
			cleanPwd(key);
		}
	}

	/** Runs a statement through a cursor, so that its values can be bound. */
	private static void runStatement(SQLiteDatabase database, String sql, String[] args) {
		Cursor cursor = database.rawQuery(sql, args);
		if (cursor != null) {
			cursor.moveToFirst();
			cursor.close();
		}
	}

	// ------------------------------------------------------------------------------------------
	// Document files
	//
	// Web Intelligence documents are SQLCipher databases and need no file encryption. Downloaded
	// dashboards (.zip) and PDF files are kept encrypted as <id>.encr, the dashboard in a folder
	// of its own: offline/<id>/<id>.encr and offline/<id>.encr.
	// ------------------------------------------------------------------------------------------

	/**
	 * Encrypts the plain file of a downloaded document into its .encr file and removes the plain
	 * file.
	 */
	public static void encriptDocumentFile(Context context, int action, String docId, Integer docType,
			boolean isOpenDoc) {
		String base = documentFileBase(context, docId, docType);
		if (base == null) {
			return;
		}
		File plain = new File(base + plainExtension(docType));
		if (!plain.exists()) {
			return;
		}
		File bare = new File(base);
		bare.delete();
		if (plain.renameTo(bare)) {
			FileUtility.encriptDataFile(bare.getPath(), context);
			bare.delete();
		}
	}

	/**
	 * Decrypts the .encr file of a downloaded document into its plain file (.zip or .pdf).
	 */
	public static void decriptDocumentFile(Context context, int action, String docId, Integer docType) {
		String base = documentFileBase(context, docId, docType);
		if (base == null || !new File(base + ".encr").exists()) {
			return;
		}
		File bare = new File(base);
		FileUtility.decriptDataFile(bare.getPath(), context);
		File plain = new File(base + plainExtension(docType));
		plain.delete();
		bare.renameTo(plain);
	}

	/** Path of a dashboard or PDF document without extension, null for other types. */
	private static String documentFileBase(Context context, String docId, Integer docType) {
		if (docType == null || (docType != 7 && docType != 21)) {
			return null;
		}
		String offline = getOfflinePath(context);
		return docType == 7 ? offline + docId + "/" + docId : offline + docId;
	}

	private static String plainExtension(Integer docType) {
		return docType == 21 ? ".pdf" : ".zip";
	}

	/**
	 * Converts a Web Intelligence document that an earlier version kept as an encrypted file
	 * (path ending in .encr) into a SQLCipher database next to it.
	 */
	public static void decriptWebiDocs(Context context, String encryptedFilePath, long connId) {
		if (encryptedFilePath == null || !encryptedFilePath.endsWith(".encr")) {
			return;
		}
		String plainPath = encryptedFilePath.substring(0, encryptedFilePath.length() - ".encr".length());
		ConnectionDbAdapter connectionDbAdapter = new ConnectionDbAdapter(context);
		String seed = connectionDbAdapter.getSeed(connId);
		connectionDbAdapter.close();
		if (seed == null) {
			return;
		}
		// the same cipher as FileUtility.decriptDataFile, with the seed of the given connection
		FileInputStream input = null;
		FileOutputStream output = null;
		try {
			SecretKey key = CryptoUtils.derivePBEncryptionKey(seed.toCharArray(),
					CryptoFile.toByte(((MobiContext) context.getApplicationContext()).getVectorOne()), CryptoUtils.ITERATION_COUNT, CryptoUtils.KEY_LENGTH);
			input = new FileInputStream(encryptedFilePath);
			output = new FileOutputStream(plainPath);
			new CryptoFile(context.getApplicationContext()).decrypt(input, output, key,
					Cipher.getInstance(CryptoUtils.AES_CBC_PKCS5PADDING), context);
		} catch (Exception e) {
			SDMLogger.getInstance(context).e(TAG, "Could not decrypt " + encryptedFilePath + ": " + e.getMessage());
			return;
		} finally {
			closeStream(input);
			closeStream(output);
		}
		if (new File(plainPath).length() > 0) {
			cipherDatabase(plainPath, context, Constants.Cipherkeytype.WEBIDB_CIPHERKEY, -1L);
			new File(encryptedFilePath).delete();
		}
	}

	// ------------------------------------------------------------------------------------------
	// Default category of a connection
	// ------------------------------------------------------------------------------------------

	/**
	 * The stored default categories of a connection, each with its origin ("server" or
	 * "client") as DefCatType.
	 */
	public static ArrayList<CategoryInfo> getSelectedCategories(FragmentActivity activity, long connId) {
		ArrayList<CategoryInfo> categories = new ArrayList<CategoryInfo>();
		DefaultCategoryAdapter adapter = new DefaultCategoryAdapter(activity);
		adapter.open();
		android.database.Cursor cursor = adapter.getDefaultCategory(connId);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CategoryInfo category = new CategoryInfo();
				category.setName(cursor.getString(cursor.getColumnIndex(DefaultCategoryAdapter.KEY_NAME)));
				category.setCuid(cursor.getString(cursor.getColumnIndex(DefaultCategoryAdapter.KEY_CUID)));
				category.setId(cursor.getInt(cursor.getColumnIndex(DefaultCategoryAdapter.KEY_ID)));
				category.setDefCatType(cursor.getString(cursor.getColumnIndex(DefaultCategoryAdapter.KEY_TYPE)));
				categories.add(category);
			}
			cursor.close();
		}
		return categories;
	}

	/**
	 * The category of the connection with that name, or null.
	 */
	public static CategoryInfo isCategoryExists(FragmentActivity activity, long connId, String categoryName) {
		if (categoryName == null) {
			return null;
		}
		ArrayList<CategoryInfo> categories = MobiDbUtility.readParentCategoryInfo(activity,
				"ConnectionId = ? AND Name = ?", null, new String[] { String.valueOf(connId), categoryName });
		return categories.isEmpty() ? null : categories.get(0);
	}

	/**
	 * Makes the category the default category of the connection.
	 */
	public static void updateCaetgory(CategoryInfo category, long connId, FragmentActivity activity) {
		MobiDbUtility.updateDefaultCategory(activity, category, connId);
	}

	public static void deleteDefaultCategoryInfoByConnId(long connId, FragmentActivity activity) {
		DefaultCategoryAdapter adapter = new DefaultCategoryAdapter(activity);
		adapter.open();
		adapter.deleteDefaultCategoryInfoByConnId(connId);
	}

	// ------------------------------------------------------------------------------------------
	// Personal views
	// ------------------------------------------------------------------------------------------

	/**
	 * Saves the open document as a personal view: a copy of its database in the snapshot folder,
	 * a downloaded document in the personal view category (-999) and the operations that made
	 * the view.
	 *
	 * @param isInstanceDoc the open document is an instance, whose database carries the instance id
	 * @param docId id of the open document
	 * @param pvTime time stamp that makes the id of the view unique
	 * @param document the open document
	 * @param reportIndex report the view opens on
	 * @param docName name of the open document
	 */
	public static void savePersonalView(Context context, String pvName, String pvDesc, boolean isInstanceDoc,
			String docId, String pvTime, DocumentDetail document, int reportIndex, String docName) {
		Context appContext = context.getApplicationContext();
		MobiContext mobiContext = (MobiContext) appContext;
		BaseConnection connection = mobiContext.getConnDtl();
		if (connection == null) {
			return;
		}
		long connId = connection.getId();
		String pvId = docId + "_PersonalView_" + pvTime;
		String instanceId = MobiDbUtility.getInstanceId();
		String sourceId = isInstanceDoc && instanceId != null ? docId + "_" + instanceId : docId;

		FileUtility.copyDBtoSnapShotFolder(pvId, sourceId, connId, appContext);

		DocumentDetail pv = document != null ? document : new DocumentDetail();
		if (pv.getType() == null) {
			pv.setType(1);
		}
		pv.setId(pvId);
		pv.setName(pvName);
		pv.setDesc(pvDesc);
		pv.setUpdateFlag(null);
		pv.setSnapshotArtifact(true);
		pv.setSnapshotParentUniqueId(docId);
		pv.setParent(docId);
		pv.setSnapshotParentDocName(docName);
		pv.setReportIndex(reportIndex);
		pv.setSnapshotCreateFromInstance(isInstanceDoc);
		if (isInstanceDoc) {
			pv.setInstanceSnapshotParentUniqueId(instanceId);
		}
		try {
			pv.setAppVersionCode(String.valueOf(appContext.getPackageManager()
					.getPackageInfo(appContext.getPackageName(), 0).versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			SDMLogger.getInstance(appContext).e(TAG, e.getLocalizedMessage());
		}
		pv.setCatId("-999");
		MobiDbUtility.addOfflineDoc(appContext, pv, connId);

		CategoryInfo personalViews = new CategoryInfo();
		personalViews.setId(-999);
		personalViews.setCuid("PersonalView");
		personalViews.setUpdateAt("");
		MobiDbUtility.insertCategoryDocRelationshipForCategory(appContext, personalViews, pvId, false,
				pv.getType(), connId);

		// the operations that made the view; copyDBtoSnapShotFolder has put the view id in them
		ArrayList<Snapshot> serverOperations = new ArrayList<Snapshot>();
		ArrayList<Snapshot> clientOperations = new ArrayList<Snapshot>();
		for (Map.Entry<String, Snapshot> operation : mobiContext.getFilterresponseDataMap().entrySet()) {
			if (operation.getKey().contains("CLIENT_OP")) {
				clientOperations.add(operation.getValue());
			} else {
				serverOperations.add(operation.getValue());
			}
		}
		SnapshotOperationsTableAdapter snapshotAdapter = new SnapshotOperationsTableAdapter(appContext);
		snapshotAdapter.insertSnapshotOperations(serverOperations);
		snapshotAdapter.insertSnapshotClientOperations(clientOperations);
	}

	// ------------------------------------------------------------------------------------------
	// Table actions (freeze, hide, wrap, sort) kept across redraws and in personal views
	// ------------------------------------------------------------------------------------------

	private static final String TABLE_ACTIONS_OPERATION = "CLIENT_OP_TABLE_ACTIONS_";

	/**
	 * Records a table action the user applied. The actions are kept per table (block and
	 * report) and column as their net effect, so that they can be applied again when the table
	 * is built anew, and they go into a personal view saved from the document.
	 */
	public static void recordTableActionsMap(FragmentActivity activity, int blockId, Report report, int columnIndex,
			int actionId, Cell cell, Object actionValue) {
		MobiContext mobiContext = (MobiContext) activity.getApplicationContext();
		String key = blockId + ":" + report.getContentid();
		HashMap<String, LinkedHashMap<Integer, TableAction>> tableActionsMap = mobiContext.getTableActionsMap();
		LinkedHashMap<Integer, TableAction> columns = tableActionsMap.get(key);
		if (columns == null) {
			columns = new LinkedHashMap<Integer, TableAction>();
		}
		TableAction column = columns.get(columnIndex);
		if (column == null) {
			column = new TableAction();
			column.setColName(cell != null ? cell.getText() : null);
			column.setRepId(report.getContentid());
			column.setActions(new ArrayList<Integer>());
		}
		List<Integer> actions = column.getActions();
		switch (actionId) {
		case 11: // freeze
			actions.remove((Integer) 11);
			actions.add(11);
			break;
		case 14: // unfreeze
			actions.remove((Integer) 11);
			break;
		case 12: // hide
			actions.remove((Integer) 12);
			actions.add(12);
			break;
		case 15: // unhide all columns
			for (TableAction other : columns.values()) {
				other.getActions().remove((Integer) 12);
			}
			break;
		case 13: // wrap
			actions.remove((Integer) 13);
			actions.add(13);
			break;
		case 16: // unwrap
			actions.remove((Integer) 13);
			break;
		case 21: // sort ascending
		case 22: // sort descending
			actions.remove((Integer) 21);
			actions.remove((Integer) 22);
			actions.add(actionId);
			break;
		case 23: // remove sort
			actions.remove((Integer) 21);
			actions.remove((Integer) 22);
			break;
		default:
			// dialogs, filters and hierarchy requests are not table state kept here
			return;
		}
		columns.put(columnIndex, column);
		tableActionsMap.put(key, columns);
		mobiContext.setTableActionsMap(tableActionsMap);

		Snapshot operation = new Snapshot();
		operation.setReportid(String.valueOf(report.getContentid()));
		operation.setBlockid(String.valueOf(blockId));
		operation.setClientInfo(getStreamFromObject(columns));
		mobiContext.getFilterresponseDataMap().put(TABLE_ACTIONS_OPERATION + key, operation);
	}

	/**
	 * Applies the recorded actions of a table to its new adapter: those of this session, or for
	 * a personal view those saved with it.
	 */
	@SuppressWarnings("unchecked")
	public static void fetchandApplytableActions(FragmentActivity activity, String docId, Report report, int blockId,
			TableAdapter adapter, TableView tableView, Table table, boolean isSnapshot) {
		MobiContext mobiContext = (MobiContext) activity.getApplicationContext();
		LinkedHashMap<Integer, TableAction> columns = null;
		if (isSnapshot) {
			BaseConnection connection = mobiContext.getConnDtl();
			long connId = connection != null ? connection.getId() : 0;
			android.database.Cursor cursor = new SnapshotOperationsTableAdapter(mobiContext).getAdditionalInfo(docId,
					String.valueOf(report.getContentid()), String.valueOf(blockId), connId,
					SnapshotOperationsTableAdapter.CLIENT_TABLE_NAME);
			if (cursor != null) {
				for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) {
					Object stored = getObjectFromStream(cursor.getBlob(0));
					if (stored instanceof LinkedHashMap) {
						columns = (LinkedHashMap<Integer, TableAction>) stored;
					}
				}
				cursor.close();
			}
		} else {
			columns = mobiContext.getTableActionsMap().get(blockId + ":" + report.getContentid());
		}
		if (columns == null || columns.isEmpty()) {
			return;
		}
		boolean applied = false;
		for (Map.Entry<Integer, TableAction> column : columns.entrySet()) {
			int columnIndex = column.getKey();
			for (int action : column.getValue().getActions()) {
				switch (action) {
				case 11:
					adapter.applyActions(columnIndex, false, true);
					break;
				case 12:
					adapter.applyActions(columnIndex, true, false);
					break;
				case 13:
					adapter.setWrapColumn(true, columnIndex);
					break;
				case 21:
				case 22:
					// hierarchy sorts are made by the server and come back sorted
					if (!adapter.isHierarchy()) {
						adapter.sortRows(columnIndex, action);
					}
					break;
				default:
					continue;
				}
				applied = true;
			}
		}
		if (applied) {
			tableView.onRedraw();
		}
	}

	// ------------------------------------------------------------------------------------------
	// Performance measurement (on when the log level is PERFORMANCE)
	// ------------------------------------------------------------------------------------------

	/**
	 * Starts the performance agent when the log level asks for performance measurement.
	 */
	public static void startPerformaceAgent(Context context) {
		performanceInstrumentation = SDMLogger.getInstance(context).getLogLevel() == ISDMLogger.PERFORMANCE;
		if (!performanceInstrumentation) {
			return;
		}
		PerformanceAgent agent = PerformanceAgentImpl.getInstance();
		agent.setContext(context);
		agent.setApplicationName(context.getPackageName());
		agent.setReportingBehaviour(true, true, new File(context.getFilesDir(), "performanceRecords.").getPath());
		agent.enableIntervalMeasurement();
	}

	public static boolean getPerformanceInstrumentationFlag() {
		return performanceInstrumentation;
	}

	/**
	 * Starts a user interaction step and its end to end interval.
	 */
	public static void recordEndToEndTime(String stepName, String totalIntervalName) {
		if (performanceInstrumentation) {
			PerformanceAgent agent = PerformanceAgentImpl.getInstance();
			agent.startInteractionStep(stepName);
			agent.startInterval(totalIntervalName, IntervalsType.EndToEnd);
		}
	}

	/**
	 * Ends the end to end interval and the interaction step, which reports its intervals.
	 */
	public static void stopTimeRecording(String totalIntervalName) {
		if (performanceInstrumentation) {
			PerformanceAgent agent = PerformanceAgentImpl.getInstance();
			agent.stopInterval(totalIntervalName);
			agent.stopInteractionStep();
		}
	}

	public static void startInterval(String intervalName, String intervalType) {
		if (performanceInstrumentation) {
			PerformanceAgentImpl.getInstance().startInterval(intervalName, intervalType);
		}
	}

	public static void stopInterval(String intervalName) {
		if (performanceInstrumentation) {
			PerformanceAgentImpl.getInstance().stopInterval(intervalName);
		}
	}

	/**
	 * The name of the current interaction step, "" when none runs.
	 */
	public static String getCurrentInteractionStep() {
		if (!performanceInstrumentation) {
			return "";
		}
		String step = PerformanceAgentImpl.getInstance().getCurrentInteractionStep();
		return step == null ? "" : step;
	}

	// ------------------------------------------------------------------------------------------
	// Grouping of the documents on the home screen
	//
	// Each builder reads the documents to show (server documents of the connection, or only the
	// downloaded ones, or the samples when no connection is open), filtered by the category
	// (-1 for all) and by the search text, and groups them. The result holds a header item per
	// group followed by rows of documents: one document a row in the list view, as many as the
	// grid shows in a row in the grid view. Ascending order puts the groups and the documents in
	// a group A to Z; for dates it starts with the newest.
	// ------------------------------------------------------------------------------------------

	public static ArrayList<GroupedGridViewItem> buildGroupGridViewItemListByTitle(ViewGroup container,
			boolean showDownloaded, boolean ascending, int categoryId, String filter, FragmentActivity activity) {
		Context context = groupingContext(container, activity);
		TreeMap<String, List<DocumentDetail>> groups = new TreeMap<String, List<DocumentDetail>>();
		for (DocumentDetail document : readDocuments(context, showDownloaded, categoryId, filter)) {
			String name = document.getName() == null ? "" : document.getName().trim();
			String initial = name.length() > 0 && Character.isLetter(name.charAt(0))
					? name.substring(0, 1).toUpperCase(Locale.getDefault())
					: context.getString(R.string.group_other_title);
			addToGroup(groups, initial, document);
		}
		return toGridItems(context, groups, ascending, NAME_ORDER);
	}

	public static ArrayList<GroupedGridViewItem> buildGroupGridViewItemListByAuthor(ViewGroup container,
			boolean showDownloaded, boolean ascending, int categoryId, String filter) {
		Context context = groupingContext(container, null);
		TreeMap<String, List<DocumentDetail>> groups = new TreeMap<String, List<DocumentDetail>>(
				String.CASE_INSENSITIVE_ORDER);
		for (DocumentDetail document : readDocuments(context, showDownloaded, categoryId, filter)) {
			String owner = document.getOwner() == null ? "" : document.getOwner().trim();
			addToGroup(groups, owner.length() > 0 ? owner : context.getString(R.string.group_unknown_author), document);
		}
		return toGridItems(context, groups, ascending, NAME_ORDER);
	}

	public static ArrayList<GroupedGridViewItem> buildGroupGridViewItemListByType(ViewGroup container,
			boolean showDownloaded, boolean ascending, int categoryId, String filter) {
		Context context = groupingContext(container, null);
		TreeMap<String, List<DocumentDetail>> groups = new TreeMap<String, List<DocumentDetail>>(
				String.CASE_INSENSITIVE_ORDER);
		for (DocumentDetail document : readDocuments(context, showDownloaded, categoryId, filter)) {
			addToGroup(groups, typeLabel(context, document.getType()), document);
		}
		return toGridItems(context, groups, ascending, NAME_ORDER);
	}

	public static ArrayList<GroupedGridViewItem> buildGroupGridViewItemListByDate(ViewGroup container,
			boolean showDownloaded, boolean ascending, int categoryId, String filter) {
		Context context = groupingContext(container, null);
		long today = removeTimeFromDate(System.currentTimeMillis()).getTimeInMillis();
		Calendar calendar = removeTimeFromDate(today);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		long yesterday = calendar.getTimeInMillis();
		calendar = removeTimeFromDate(today);
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		if (calendar.getTimeInMillis() > today) {
			calendar.add(Calendar.WEEK_OF_YEAR, -1);
		}
		long thisWeek = calendar.getTimeInMillis();
		calendar.add(Calendar.WEEK_OF_YEAR, -1);
		long lastWeek = calendar.getTimeInMillis();
		calendar = removeTimeFromDate(today);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		long thisMonth = calendar.getTimeInMillis();

		// the groups from the newest to the oldest
		long[] starts = { today, yesterday, thisWeek, lastWeek, thisMonth, Long.MIN_VALUE };
		int[] headers = { R.string.group_date_today, R.string.group_date_yesterday, R.string.group_date_this_week,
				R.string.group_date_last_week, R.string.group_date_this_month, R.string.group_date_older };
		LinkedHashMap<String, List<DocumentDetail>> groups = new LinkedHashMap<String, List<DocumentDetail>>();
		for (int header : headers) {
			groups.put(context.getString(header), new ArrayList<DocumentDetail>());
		}
		for (DocumentDetail document : readDocuments(context, showDownloaded, categoryId, filter)) {
			// updatedAt is in seconds
			long updated = document.getUpdateAt() == null ? 0 : (long) (document.getUpdateAt() * 1000);
			for (int i = 0; i < starts.length; i++) {
				if (updated >= starts[i]) {
					groups.get(context.getString(headers[i])).add(document);
					break;
				}
			}
		}
		// ascending starts with the newest group and the newest document
		return toGridItems(context, groups, ascending, DATE_ORDER_NEWEST_FIRST);
	}

	/**
	 * Groups the documents of the category (-1 for all) by the top level categories of the
	 * connection, with the documents of their sub-categories; a document shows under each of its
	 * categories. The inbox's items and the personal views, in no such category, group under
	 * their own title.
	 */
	public static ArrayList<GroupedGridViewItem> buildGroupGridViewItemListByCategory(ViewGroup container,
			boolean showDownloaded, boolean ascending, int categoryId, String filter, FragmentActivity activity) {
		Context context = groupingContext(container, activity);
		BaseConnection connection = ((MobiContext) context.getApplicationContext()).getConnDtl();
		TreeMap<String, List<DocumentDetail>> groups = new TreeMap<String, List<DocumentDetail>>(
				String.CASE_INSENSITIVE_ORDER);
		if (connection == null) {
			// samples have no categories
			for (DocumentDetail document : readDocuments(context, showDownloaded, -1, filter)) {
				addToGroup(groups, context.getString(R.string.sampledoc_header), document);
			}
		} else if (categoryId == -777 || categoryId == -999) {
			for (DocumentDetail document : readDocuments(context, showDownloaded, categoryId, filter)) {
				addToGroup(groups, context.getString(categoryId == -777 ? R.string.BIInbox
						: R.string.personal_view_category), document);
			}
		} else {
			List<String> chosen = new ArrayList<String>();
			for (DocumentDetail document : readDocuments(context, showDownloaded, categoryId, filter)) {
				chosen.add(document.getId());
			}
			ArrayList<CategoryInfo> categories = MobiDbUtility.readParentCategoryInfo(context,
					"ConnectionId = ? AND Parent IS NULL", "Name ASC",
					new String[] { String.valueOf(connection.getId()) });
			for (CategoryInfo category : categories) {
				if (category.getId() <= 0) {
					continue;
				}
				for (DocumentDetail document : readDocuments(context, showDownloaded, category.getId(), filter)) {
					if (chosen.contains(document.getId())) {
						addToGroup(groups, category.getName(), document);
					}
				}
			}
		}
		return toGridItems(context, groups, ascending, NAME_ORDER);
	}

	private static final Comparator<DocumentDetail> NAME_ORDER = new Comparator<DocumentDetail>() {
		@Override
		public int compare(DocumentDetail first, DocumentDetail second) {
			String a = first.getName() == null ? "" : first.getName();
			String b = second.getName() == null ? "" : second.getName();
			return a.compareToIgnoreCase(b);
		}
	};

	private static final Comparator<DocumentDetail> DATE_ORDER_NEWEST_FIRST = new Comparator<DocumentDetail>() {
		@Override
		public int compare(DocumentDetail first, DocumentDetail second) {
			double a = first.getUpdateAt() == null ? 0 : first.getUpdateAt();
			double b = second.getUpdateAt() == null ? 0 : second.getUpdateAt();
			return Double.compare(b, a);
		}
	};

	private static Context groupingContext(ViewGroup container, FragmentActivity activity) {
		if (activity != null) {
			return activity.getApplicationContext();
		}
		return container != null ? container.getContext().getApplicationContext() : MobiContext.getAppContext();
	}

	private static void addToGroup(Map<String, List<DocumentDetail>> groups, String header, DocumentDetail document) {
		List<DocumentDetail> group = groups.get(header);
		if (group == null) {
			group = new ArrayList<DocumentDetail>();
			groups.put(header, group);
		}
		group.add(document);
	}

	private static String typeLabel(Context context, Integer type) {
		int label;
		switch (type == null ? 0 : type) {
		case 1:
			label = R.string.webi_type;
			break;
		case 5:
			label = R.string.designstudio_type;
			break;
		case 7:
			label = R.string.dashboard_type;
			break;
		case 8:
			label = R.string.hyperlink_type;
			break;
		case 21:
			label = R.string.pdf_type;
			break;
		case 102:
			label = R.string.lumx_type;
			break;
		default:
			label = R.string.group_other_type;
			break;
		}
		return context.getString(label);
	}

	/**
	 * The documents to group: the samples without a connection, else the downloaded documents of
	 * the connection or its server documents, in the category (-1 for all) and whose name holds
	 * the filter text.
	 */
	private static ArrayList<DocumentDetail> readDocuments(Context context, boolean showDownloaded, int categoryId,
			String filter) {
		BaseConnection connection = ((MobiContext) context.getApplicationContext()).getConnDtl();
		boolean filtered = filter != null && filter.trim().length() > 0;
		String like = filtered ? "%" + filter.trim() + "%" : null;
		ArrayList<DocumentDetail> documents;
		if (connection == null) {
			return MobiDbUtility.readSampleDocs(context, filtered ? "name LIKE ?" : null, null,
					filtered ? new String[] { like } : null);
		}
		long connId = connection.getId();
		if (showDownloaded) {
			String where = "OfflineContent.connectionId = ?" + (filtered ? " AND OfflineContent.name LIKE ?" : "");
			String[] args = filtered ? new String[] { String.valueOf(connId), like }
					: new String[] { String.valueOf(connId) };
			documents = MobiDbUtility.readOfflineDocs(context, where, null, categoryId, args);
		} else {
			documents = MobiDbUtility.readAvailableDocs(context, filtered ? "OnlineContent.name LIKE ?" : null, null,
					categoryId, filtered ? new String[] { like } : new String[0]);
		}
		DocsCategoryTableAdapter docsCategoryTableAdapter = new DocsCategoryTableAdapter(context);
		docsCategoryTableAdapter.open();
		for (DocumentDetail document : documents) {
			document.setFavorite(docsCategoryTableAdapter.isFavoriteDoc(document.getId(), connId));
		}
		docsCategoryTableAdapter.close();
		return documents;
	}

	/**
	 * The header and document rows of the groups, empty groups left out.
	 */
	private static ArrayList<GroupedGridViewItem> toGridItems(Context context, Map<String, List<DocumentDetail>> groups,
			boolean ascending, Comparator<DocumentDetail> order) {
		MobiContext mobiContext = (MobiContext) context.getApplicationContext();
		int perRow = 1;
		if (mobiContext.getIsDisplayGridView()) {
			perRow = Math.max(1, context.getResources().getInteger(R.integer.gridview_item_count));
		}
		List<String> headers = new ArrayList<String>(groups.keySet());
		if (!ascending) {
			Collections.reverse(headers);
		}
		ArrayList<GroupedGridViewItem> items = new ArrayList<GroupedGridViewItem>();
		for (String header : headers) {
			List<DocumentDetail> documents = groups.get(header);
			if (documents == null || documents.isEmpty()) {
				continue;
			}
			Collections.sort(documents, ascending ? order : Collections.reverseOrder(order));
			GroupedGridViewItem headerItem = new GroupedGridViewItem();
			headerItem.setType(GroupedGridViewItem.TYPE_HEADER);
			headerItem.setHeader(header);
			items.add(headerItem);
			GroupedGridViewItem row = null;
			for (DocumentDetail document : documents) {
				if (row == null || row.getDocCount() == perRow) {
					row = new GroupedGridViewItem();
					row.setType(GroupedGridViewItem.TYPE_NORMAL);
					items.add(row);
				}
				row.addDocDetail(document);
			}
		}
		return items;
	}
}
