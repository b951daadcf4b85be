package com.sap.mobi.cache;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.ConnectionMetaData;
import com.sap.mobi.data.model.HierColorModel;
import com.sap.mobi.data.model.HierExpandObject;
import com.sap.mobi.data.model.Snapshot;
import com.sap.mobi.data.model.TableAction;
import com.sap.mobi.eventhandlers.ConnectionDeleteEvent;
import com.sap.mobi.eventhandlers.XcelsiusDeleteEvent;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbHelper;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.MobiDbUtilityInstance;
import com.sap.mobi.ui.DocumentStatusChangeObservable;
import com.sap.mobi.ui.DocumentStatusChangeObserver;
import com.sap.mobi.utils.LumxType;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Class used to maintain the application context. Also holds the necessary
 * globally used values.
 * 
 */
public class MobiContext extends Application {
	/**
	 * Created and filled in onCreate; null until then.
	 */
	private ArrayList<ConnectionDeleteEvent> connectionDeleteListeners;
	private BaseConnection connDtl = null;
	private boolean isSwipe = false;
	private MobiDbHelper mobiDbHelper = null;
	private String mFilterText = null;
	public HashMap<String, LumxType> lumxDocsProperties = new HashMap<String, LumxType>();
	private boolean sortOrderAsc = true;
	private boolean showDownloaded = false;
	private int categoryIdForHoneyCombcategoryListView = -1;
	private boolean isClicked = false;
	private boolean isMobiBackPressed = false;
	private boolean isAuthenticationImport = false;
	private boolean isFormAuthentication = false;
	private String jamURL = null;
	private String consumerKey = null;
	private String consumerSecretKey = null;
	private String callbackURL = null;
	private String accessToken = null;
	private String accessTokenSecret = null;
	private boolean isUserLoogedInJam = false;
	private String vectorOne = null;
	private String vectorTwo = null;
	private static String TAG = "MobiContext";
	public static Context mContext;
	private List<ConnectionMetaData> conTypeMetaData = new ArrayList<ConnectionMetaData>();
	private FragmentActivity connectionActivity;
	private Map<String, TreeMap<String, String>> smpEndpoints = new HashMap<String, TreeMap<String, String>>();
	private HashMap<String, String[]> offlineSnapshotDocsMap = new HashMap<String, String[]>();
	private HashMap<String, Snapshot> filterresponseDataMap;
	private String mode;
	private DocumentStatusChangeObserver docObserver = null;
	private DocumentStatusChangeObservable docObservable = null;
	private String lumiraVersion, productVersion;
	private HashMap<String, LinkedHashMap<Integer, TableAction>> tableActionsMap = new HashMap<String, LinkedHashMap<Integer, TableAction>>();
	private HashMap<String, HashMap<String, HierExpandObject>> hierMap = new HashMap<String, HashMap<String, HierExpandObject>>();
	private HashMap<String, String> hierTableMetadataMap = new HashMap<String, String>();
	private HashMap<String, HashMap<Integer, HierColorModel>> colorMap = new HashMap<String, HashMap<Integer, HierColorModel>>();
	private int listIndex = 0;
	private int listTop = 0;
	private Stack<MobiDbUtilityInstance> openDocStack = new Stack<MobiDbUtilityInstance>();
	private ArrayList<String> openDocIdsToBeDeleted = new ArrayList<String>();
	/**
	 * Highest size the open-document stack has reached, not its current size. Pops and clear leave
	 * it unchanged; only setStackSize lowers it.
	 */
	private int stackSize = 0;
	private String pdfDocId = null;
	private boolean isOpenDocumentLink = false;
	private boolean isInboxInitialized = false,
			isInboxInitializationStarted = false;
	private boolean isInboxSynced = false;
	private int inboxUnreadCount = 0;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;
	/** Current server URL */
	private String mURL;
	/**
	 * Null until setCookies or clearCookies is called.
	 */
	private List<String> mCookies;
	private boolean isSnapShot = false;

	/** Password timeout */
	private long pwdTimeout = 0;

	/**
	 * Session state flags
	 */
	private boolean isPaused = false, isDeviceTimeout = false;

	private HashMap<String, String> prevConnDetailsMap = null;
	private HashMap<String, String> additionalHeaders = new HashMap<String, String>();
	private String alias = "";
	private boolean isSplashShown = false;
	private boolean isSwitchActivityShown = false;
	private boolean isBackPressed = false;
	private Intent intent = null;
	private boolean isCertificateAvailable = false;
	
	private String selectedCategoryName = null;
	private boolean sapBiURL = false;
	private boolean syncRequired = false;
	private boolean dsBackground = false;
	private boolean connectedReceiver = false;
	
	private boolean networkWorkOffline = false;
    private boolean offlineLogout = false;
    private boolean eulalaunched = false;
    private boolean applaunched = false;
    private ThreadPoolExecutor threadPool;
    
    public ListView notificationView;
    private boolean isLumxInstance = false;

	/**
	 * Sets the private ViewConfiguration field sHasPermanentMenuKey to false through reflection.
	 * The framework then treats the device as having no hardware menu key, so the action bar shows
	 * its overflow menu. If the field cannot be found or written, the exception is caught and only
	 * logged, and the menu behaviour stays as it was.
	 */
	private void enableOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			// The shared logger may not exist yet this early in startup, so it is created here
			// from the application context assigned in onCreate.
			if(MobiDbUtility.sdmLogger==null){
			MobiDbUtility.sdmLogger=SDMLogger.getInstance(getAppContext());
			}
			MobiDbUtility.sdmLogger.e(TAG,Arrays.toString(e.getStackTrace()));
		}
	}

	public static Context getAppContext() {
		return MobiContext.mContext;
	}

	public void addToOpenDocStack(MobiDbUtilityInstance mDbUtils) {

		openDocStack.push(mDbUtils);
		// stackSize only rises to follow a new size, which makes it a high-water mark. For
		// example, push three, pop one and push one: the size is 3 and stackSize is 3. One more
		// push raises both to 4.
		if (stackSize < openDocStack.size()) {
			stackSize++;
		}

	}

	/**
	 * Resets the cookies to an empty list.
	 */
	public void clearCookies() {
		// Leaves a non-null empty list, unlike the initial null.
		this.mCookies = new ArrayList<String>();
	}

	/**
	 * stackSize keeps its previous value.
	 */
	public void clearOpenDocStack() {
		openDocStack.clear();
	}

	/*
	 * this method signals fire events of all connectionDeleteReceiver
	 */
	public void fireConnectionDeleteEvent(Long connectionId,
			String connectionName) {
		// The list is created in onCreate, so calling this earlier throws NullPointerException.
		// Listeners run in the order they were added. The only one added in this class is
		// XcelsiusDeleteEvent.
		for (ConnectionDeleteEvent event : connectionDeleteListeners)
			event.DeleteConnectionReceiver(connectionId, connectionName,
					getApplicationContext());
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getAccessTokenSecret() {
		return accessTokenSecret;
	}

	/**
	 * @return the additionalHeaders
	 */
	public HashMap<String, String> getAdditionalHeaders() {
		return additionalHeaders;
	}

	/**
	 * @return the alias
	 */
	public String getAlias() {
		return alias;
	}

	public char[] getAppPwd() {
		return Utility.getAppPwd(mContext);
	}

	public String getCallbackURL() {
		return callbackURL;
	}

	public int getCategoryIdForHoneyCombCategoryListView() {
		return categoryIdForHoneyCombcategoryListView;
	}

	/**
	 * @return the colorMap
	 */
	public HashMap<String, HashMap<Integer, HierColorModel>> getColorMap() {
		return colorMap;
	}

	public List<ConnectionMetaData> getConTypeMetaData() {
		return conTypeMetaData;
	}

	public BaseConnection getConnDtl() {
		return this.connDtl;
	}

	public FragmentActivity getConnectionActivity() {
		return connectionActivity;
	}

	public String getConsumerKey() {
		return consumerKey;
	}

	public String getConsumerSecretKey() {
		return consumerSecretKey;
	}

	/**
	 * @return the mCookies
	 */
	public List<String> getCookies() {
		return mCookies;
	}

	/**
	 * Builds the per-connection database path in the directory that holds the "cnx" database. The
	 * connection id is followed directly by mode, so id 12 and mode "X" give "<databases
	 * dir>/12X". Requires setConnDtl to have been called, otherwise a NullPointerException is
	 * thrown. A null mode is appended as the text "null".
	 */
	public String getDBPath() {
		return mContext.getDatabasePath("cnx")
				.getParent()
				+ "/" + connDtl.getId() + mode;
	}

	/**
	 * @return the docObservable
	 */
	public DocumentStatusChangeObservable getDocObservable() {
		return docObservable;
	}

	/**
	 * @return the docObserver
	 */
	public DocumentStatusChangeObserver getDocObserver() {
		return docObserver;
	}

	public boolean getEulaLaunch() {
		return eulalaunched;
	}

	/*
	 * Getter & Setter for FilterText, when we if user clicks on filter icon in
	 * list of document screen
	 */
	public String getFilterText() {
		return mFilterText;
	}

	public HashMap<String, Snapshot> getFilterresponseDataMap() {
		return filterresponseDataMap;
	}

	/**
	 * @return the hierMap
	 */
	public HashMap<String, HashMap<String, HierExpandObject>> getHierMap() {
		return hierMap;
	}

	public HashMap<String, String> getHierTableMetadataMap() {
		return hierTableMetadataMap;
	}

	public String getImportServerURL() {
		return importServerURL;
	}

	/**
	 * @return the inboxUnreadCount
	 */
	public int getInboxUnreadCount() {
		return inboxUnreadCount;
	}

	/**
	 * @return the intent
	 */
	public Intent getIntent() {
		return intent;
	}

	/**
	 * Grid (true) or List (false).
	 * 
	 * @returns boolean if the home screen tablet is showing grid view
	 */
	public boolean getIsDisplayGridView() {
		// Only Honeycomb tablets can show the grid; every other device always gets the list.
		if (UIUtility.isHoneycombTablet(mContext)) {
			String value = null;
			// Moves the older boolean "view_type" preference into the "feature.home.view" string.
			// The remove is only pending on the shared editor. It is committed by the commit
			// inside setIsDisplayGridView, so the old key is migrated only once.
			if (mSharedPreferences.contains("view_type")) {
				boolean isDisplayGridView = mSharedPreferences.getBoolean(
						"view_type", false);
				mEditor.remove("view_type");
				setIsDisplayGridView(isDisplayGridView);
			}

			value = DefaultSettingsParser.getInstance(this).getEffectiveValue(
					"feature.home.view", true);
			// A missing or empty effective value falls back to the tablet check, and that result
			// is also saved.
			if (value != null && value.length() > 0) {
				return value.equals("grid");
			} else {
				boolean isHoneycomb = UIUtility.isHoneycombTablet(this);
				setIsDisplayGridView(isHoneycomb);
				return isHoneycomb;
			}
		} else
			return false;
	}

	public String getJamURL() {
		return jamURL;
	}

	public int getListIndex() {
		return listIndex;
	}

	public int getListTop() {
		return listTop;
	}

	/**
	 * 
	 * @return String value
	 */
	public String getLumiraVersion() {
		return lumiraVersion;
	}

	/**
	 * @return the isLumxInstance
	 */
	public boolean getLumxInstance() {
		return isLumxInstance;
	}

	/**
	 * @return the mobiDbHelper
	 */
	public MobiDbHelper getMobiDbHelper() {
		// Fetched lazily. resetData sets it to null, so the next call fetches it again through
		// getInstance.
		if (mobiDbHelper == null)
			mobiDbHelper = MobiDbHelper.getInstance(getAppContext());
		return mobiDbHelper;
	}

	/**
	 * @return the mode
	 */
	public String getMode() {
		return mode;
	}

	/**
	 * @return the notificationView
	 */
	public ListView getNotificationView() {
		return notificationView;
	}

	/**
	 * @return the offlineSnapshotDocsMap
	 */
	public HashMap<String, String[]> getOfflineSnapshotDocsMap() {
		return offlineSnapshotDocsMap;
	}

	/**
	 * @return the openDocIdsToBeDeleted
	 */
	public ArrayList<String> getOpenDocIdsToBeDeleted() {
		return openDocIdsToBeDeleted;
	}

	public Stack<MobiDbUtilityInstance> getOpenDocStack() {
		return openDocStack;
	}

	/**
	 * @return the prevConnDetailsMap
	 */
	public HashMap<String, String> getPrevConnDetailsMap() {
		return prevConnDetailsMap;
	}

	/**
	 * 
	 * @return String value
	 */
	public String getProductVersion() {
		return productVersion;
	}

	public long getPwdTimeout() {
		return pwdTimeout;
	}

	public String getSelectedCategoryName() {
		return selectedCategoryName;
	}

	public boolean getShowDownloaded() {
		return showDownloaded;
	}

	/**
	 * @return the smpEndpoints
	 */
	public Map<String, TreeMap<String, String>> getSmpEndpoints() {
		return smpEndpoints;
	}

	/*
	 * Information about current selected Document Sort Option : mobi
	 */
	public String getSortOption() {
		// Same one-time migration as in getIsDisplayGridView. An old integer "sort_option" is
		// converted by getSortOptionString; if it cannot be read, the default 2 gives "date". Its
		// removal is committed by the commit inside setSortOption.
		String value = null;
		if (mSharedPreferences.contains("sort_option")) {
			int sortoption = mSharedPreferences.getInt("sort_option", 2);
			mEditor.remove("sort_option");
			setSortOption(getSortOptionString(sortoption));
		}

		value = DefaultSettingsParser.getInstance(this).getEffectiveValue(
				"feature.home.sort.option", true);
		// An empty effective value is treated like a missing one: "date" is saved and returned.
		if (value != null && value.length() > 0) {
			return value;
		} else {
			value = "date";
			setSortOption(value);
			return value;
		}
	}

	/**
	 * Integer codes of the older "sort_option" preference: 1 author, 3 title, 4 category. Code 2
	 * and any unknown code give "date".
	 */
	public String getSortOptionString(int opt) {
		switch (opt) {
		case 1:
			return "author";
		case 3:
			return "title";
		case 4:
			return "category";
		case 2:
		default:
			return "date";
		}
	}

	public boolean getSortOrderAsc() {
		return sortOrderAsc;
	}

	/**
	 * @return the stackSize
	 */
	public int getStackSize() {
		return stackSize;
	}

	/**
	 * @return a boolean showing whether we are using a swipe gesture to move
	 *         between activities
	 */
	public boolean getSwipe() {
		return isSwipe;
	}

	public HashMap<String, LinkedHashMap<Integer, TableAction>> getTableActionsMap() {
		return tableActionsMap;
	}

	/**
	 * Single-threaded pool, created on first use.
	 */
	public ThreadPoolExecutor getThreadPool() {
		// Core and maximum sizes are both 1 and the queue is unbounded. Tasks therefore run one at
		// a time in submission order and are never rejected for lack of queue space. Keep-alive
		// only applies to threads above the core size, so with core equal to maximum the single
		// thread is not timed out.
		if (threadPool == null) {
			int NUMBER_OF_CORES = 1;
			int KEEP_ALIVE_TIME = 100;
			TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
			BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();

			threadPool = new ThreadPoolExecutor(NUMBER_OF_CORES,
					NUMBER_OF_CORES, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
					taskQueue);
		}
		return threadPool;
	}

	/**
	 * @return the mURL
	 */
	public String getURL() {
		return mURL;
	}

	public String getVectorOne() {
		return vectorOne;
	}

	public String getVectorTwo() {
		return vectorTwo;
	}

	public boolean isAppInBackgroundFromSplash() {
		return applaunched;
	}

	public boolean isAuthenticationImport() {
		return isAuthenticationImport;
	}

	/**
	 * @return the isBackPressed
	 */
	public boolean isBackPressed() {
		return isBackPressed;
	}

	public boolean isCertificateAvailable() {
		return isCertificateAvailable;
	}

	public boolean isClicked() {
		return isClicked;
	}

	/**
	 * @return the connectedReceiver
	 */
	public boolean isConnectedReceiver() {
		return connectedReceiver;
	}

	/**
	 * @return the isDeviceTimeout
	 */
	public boolean isDeviceTimeout() {
		return isDeviceTimeout;
	}

	/**
	 * @return the dsBackground
	 */
	public boolean isDsBackground() {
		return dsBackground;
	}

	public boolean isFormAuthentication() {
		return isFormAuthentication;
	}

	/* Flag to check if Inbox was initialized once */
	public boolean isInboxInitialized() {
		return isInboxInitialized;
	}

	/**
	 * @return the isInboxSynced
	 */
	public boolean isInboxSynced() {
		return isInboxSynced;
	}

	public boolean isMobiBackPressed() {
		return isMobiBackPressed;
	}

	/**
	 * @return the networkWorkOffline
	 */
	public boolean isNetworkWorkOffline() {
		return networkWorkOffline;
	}

	/**
	 * @return the offlineLogout
	 */
	public boolean isOfflineLogout() {
		return offlineLogout;
	}

	/**
	 * @return the isOpenDocumentLink
	 */
	public boolean isOpenDocumentLink() {
		return isOpenDocumentLink;
	}

	/*
	 * Keeps track of application is in pause state or not.
	 */
	public boolean isPaused() {
		return isPaused;
	}

	public boolean isSapBiURL() {
		return sapBiURL;
	}

	public boolean isSnapShot() {
		return isSnapShot;
	}

	/**
	 * @return the isSplashShown
	 */
	public boolean isSplashShown() {
		return isSplashShown;
	}

	/**
	 * @return the isSwitchActivityShown
	 */
	public boolean isSwitchActivityShown() {
		return isSwitchActivityShown;
	}

	/**
	 * @return the syncRequired
	 */
	public boolean isSyncRequired() {
		return syncRequired;
	}

	public boolean isUserLoogedInJam() {
		return isUserLoogedInJam;
	}

	/*
	 * maps numeric sort option ids to sort option names
	 */
	public String mapSortOption(int opt) {
		// A separate code set from getSortOptionString: 56 author, 57 date, 58 title, 59 type, and
		// any other code gives "date". There is no "category" option here.
		switch (opt) {
		case 59:
			return "type";
		case 56:
			return "author";
		case 58:
			return "title";
		case 57:
		default:
			return "date";
		}
	}

	/**
	 * mContext must be assigned first, because getAppContext, the connection-type parsing and the
	 * logger in enableOverflowMenu all read it. The preferences and the single shared editor set
	 * up here are used by the view and sort methods, so those throw NullPointerException if called
	 * before onCreate.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		mEditor = mSharedPreferences.edit();
		// Default sort is ascending
		this.sortOrderAsc = true;
		this.showDownloaded = false;

		connectionDeleteListeners = new ArrayList<ConnectionDeleteEvent>();

		// Here add custom listener
		this.connectionDeleteListeners.add(new XcelsiusDeleteEvent());

		this.conTypeMetaData = UIUtility.parseConnectionTypeDetails(mContext);
		this.filterresponseDataMap = new HashMap<String, Snapshot>();
		// The reflection on ViewConfiguration is applied only on Honeycomb tablets.
		if (UIUtility.isHoneycombTablet(mContext)) {
			enableOverflowMenu();
		}

	}

	/**
	 * Throws EmptyStackException when the stack is empty; stackSize is not reduced.
	 */
	public MobiDbUtilityInstance removeFromOpenDocStack() {
		return openDocStack.pop();

	}

	/*
	 * to reset all value of mobicontext to ideal values
	 */
	public void resetData() {
		// Restores session state to its initial values. Cookies, URL, the open-document stack,
		// stackSize, the per-document maps, the Jam credentials and the inbox synced flag are left
		// unchanged.
		this.connDtl = null;
		this.isSwipe = false;
		// Holds MobiDbHelper instance across.
		this.mobiDbHelper = null;
		this.mFilterText = null;
		// Default sort is ascending
		this.sortOrderAsc = true;
		this.showDownloaded = false;
		// -1 is also the field's initial value.
		this.categoryIdForHoneyCombcategoryListView = -1;

		this.mode = null;
		this.pwdTimeout = 0;

		this.isPaused = false;
		this.isBackPressed = false;
		this.isSwitchActivityShown = false;
		this.intent = null;
		setInboxInitialized(false);
		this.inboxUnreadCount = 0;
		this.docObservable = null;
		this.docObserver = null;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setAccessTokenSecret(String accessTokenSecret) {
		this.accessTokenSecret = accessTokenSecret;
	}

	/**
	 * @param additionalHeaders
	 *            the additionalHeaders to set
	 */
	public void setAdditionalHeaders(HashMap<String, String> additionalHeaders) {
		this.additionalHeaders = additionalHeaders;
	}

	/**
	 * @param alias
	 *            the alias to set
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setAppInBackgroundFromSplash(boolean applaunched) {
		this.applaunched = applaunched;
	}

	public void setAppPwd(char[] pwd) {
		Utility.setAppPwd(mContext, pwd);
	}

	public void setAuthenticationImport(boolean isAuthenticationImport) {
		this.isAuthenticationImport = isAuthenticationImport;
	}

	/**
	 * @param isBackPressed
	 *            the isBackPressed to set
	 */
	public void setBackPressed(boolean isBackPressed) {
		this.isBackPressed = isBackPressed;
	}

	public void setCallbackURL(String callbackURL) {
		this.callbackURL = callbackURL;
	}

	public void setCategoryIdForHoneyCombCategoryListView(
			int categoryIdForHoneyCombCategoryListView) {
		this.categoryIdForHoneyCombcategoryListView = categoryIdForHoneyCombCategoryListView;
	}

	public void setCertificateAvailable(boolean isCertificateAvailable) {
		this.isCertificateAvailable = isCertificateAvailable;
	}

	public void setClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}

	/**
	 * @param colorMap
	 *            the colorMap to set
	 */
	public void setColorMap(
			HashMap<String, HashMap<Integer, HierColorModel>> colorMap) {
		this.colorMap = colorMap;
	}

	public void setConTypeMetaDa(List<ConnectionMetaData> conTypeMetaData) {
		this.conTypeMetaData = conTypeMetaData;
	}

	/*
	 * used to keep reference of current logged in connection object with
	 * respect to application context
	 */
	public void setConnDtl(BaseConnection connDtl) {
		this.connDtl = connDtl;
	}

	/**
	 * @param connectedReceiver
	 *            the connectedReceiver to set
	 */
	public void setConnectedReceiver(boolean connectedReceiver) {
		this.connectedReceiver = connectedReceiver;
	}

	public void setConnectionActivity(FragmentActivity connectionActivity) {
		this.connectionActivity = connectionActivity;
	}

	public void setConsumerKey(String consumerKey) {
		this.consumerKey = consumerKey;
	}

	public void setConsumerSecretKey(String consumerSecretKey) {
		this.consumerSecretKey = consumerSecretKey;
	}

	/**
	 * @param cookies
	 *            the mCookies to set
	 */
	public void setCookies(List<String> cookies) {
		this.mCookies = cookies;
	}

	/**
	 * @param isDeviceTimeout
	 *            the isDeviceTimeout to set
	 */
	public void setDeviceTimeout(boolean isDeviceTimeout) {
		this.isDeviceTimeout = isDeviceTimeout;
	}

	/**
	 * @param docObservable
	 *            the docObservable to set
	 */
	public void setDocObservable(DocumentStatusChangeObservable docObservable) {
		this.docObservable = docObservable;
	}

	/**
	 * @param docObserver
	 *            the docObserver to set
	 */
	public void setDocObserver(DocumentStatusChangeObserver docObserver) {
		this.docObserver = docObserver;
	}

	/**
	 * @param dsBackground
	 *            the dsBackground to set
	 */
	public void setDsBackground(boolean dsBackground) {
		this.dsBackground = dsBackground;
	}

	public void setEulaLaunch(boolean eulalaunched) {
		this.eulalaunched = eulalaunched;
	}

	/*
	 * Getter & Setter for FilterText, when we if user clicks on filter icon in
	 * list of document screen
	 */
	public void setFilterText(String filterText) {
		this.mFilterText = filterText;
	}

	public void setFilterresponseDataMap(
			HashMap<String, Snapshot> filterresponseDataMap) {
		this.filterresponseDataMap = filterresponseDataMap;
	}

	public void setFormAuthentication(boolean isFormAuthentication) {
		this.isFormAuthentication = isFormAuthentication;
	}

	public void setHierMap(
			HashMap<String, HashMap<String, HierExpandObject>> hierMap) {
		this.hierMap = hierMap;
	}

	public void setHierTableMetadataMap(
			HashMap<String, String> hierTableMetadataMap) {
		this.hierTableMetadataMap = hierTableMetadataMap;
	}

	public void setImportServerURL(String url) {
		this.importServerURL = url;
	}

	/* mark if Inbox was initialized once */
	public void setInboxInitialized(boolean isInboxInitialized) {
		this.isInboxInitialized = isInboxInitialized;
	}

	/**
	 * @param isInboxSynced
	 *            the isInboxSynced to set
	 */
	public void setInboxSynced(boolean isInboxSynced) {
		this.isInboxSynced = isInboxSynced;
	}

	/**
	 * @param inboxUnreadCount
	 *            the inboxUnreadCount to set
	 */
	public void setInboxUnreadCount(int inboxUnreadCount) {
		this.inboxUnreadCount = inboxUnreadCount;
	}

	/**
	 * @param intent
	 *            the intent to set
	 */
	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	/**
	 * 
	 * @param value
	 *            savePreference
	 * 
	 */
	public void setIsDisplayGridView(boolean value) {
		// Stored as "grid" or "list"; getIsDisplayGridView compares the effective value against
		// "grid". commit writes synchronously and also applies any pending removal on the shared
		// editor.
		mEditor.putString("feature.home.view", value ? "grid" : "list");
		mEditor.commit();
	}

	public void setJamURL(String jamURL) {
		this.jamURL = jamURL;
	}

	public void setListIndex(int index) {
		this.listIndex = index;
	}

	public void setListTop(int top) {
		this.listTop = top;
	}

	/**
	 * 
	 * @param version
	 *            String value
	 */
	public void setLumiraVersion(String version) {
		this.lumiraVersion = version;
	}

	/**
	 * @param isLumxInstance
	 *            the isLumxInstance to set
	 */
	public void setLumxInstance(boolean isLumxInstance) {
		this.isLumxInstance = isLumxInstance;
	}

	public void setMobiBackPressed(boolean isMobiBackPressed) {
		this.isMobiBackPressed = isMobiBackPressed;
	}

	/**
	 * @param mode
	 *            the mode to set
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * @param networkWorkOffline
	 *            the networkWorkOffline to set
	 */
	public void setNetworkWorkOffline(boolean networkWorkOffline) {
		this.networkWorkOffline = networkWorkOffline;
	}

	/**
	 * @param notificationView
	 *            the notificationView to set
	 */
	public void setNotificationView(ListView notificationView) {
		this.notificationView = notificationView;
	}

	/**
	 * @param offlineLogout
	 *            the offlineLogout to set
	 */
	public void setOfflineLogout(boolean offlineLogout) {
		this.offlineLogout = offlineLogout;
	}

	/**
	 * @param offlineSnapshotDocsMap
	 *            the offlineSnapshotDocsMap to set
	 */
	public void setOfflineSnapshotDocsMap(
			HashMap<String, String[]> offlineSnapshotDocsMap) {
		this.offlineSnapshotDocsMap = offlineSnapshotDocsMap;
	}

	/**
	 * @param docId
	 *            the document id to add to openDocIdsToBeDeleted
	 */
	public void setOpenDocIdsToBeDeleted(String docId) {
		// Appends rather than replaces; the same id can be added more than once.
		this.openDocIdsToBeDeleted.add(docId);
	}

	/**
	 * @param openDocStack
	 *            the openDocStack to set
	 */
	public void setOpenDocStack(Stack<MobiDbUtilityInstance> openDocStack) {
		this.openDocStack = openDocStack;
	}

	/**
	 * @param isOpenDocumentLink
	 *            the isOpenDocumentLink to set
	 */
	public void setOpenDocumentLink(boolean isOpenDocumentLink) {
		this.isOpenDocumentLink = isOpenDocumentLink;
	}

	/*
	 * setter
	 */
	public void setPaused(boolean val) {
		this.isPaused = val;
	}

	/**
	 * @param prevConnDetailsMap
	 *            the prevConnDetailsMap to set
	 */
	public void setPrevConnDetailsMap(HashMap<String, String> prevConnDetailsMap) {
		this.prevConnDetailsMap = prevConnDetailsMap;
	}

	/**
	 * 
	 * @param version
	 *            String value
	 */
	public void setProductVersion(String version) {
		this.productVersion = version;
	}

	/*
	 * setter
	 */
	public void setPwdTimeout(long val) {
		this.pwdTimeout = val;
	}

	public void setSapBiURL(boolean sapBiURL) {
		this.sapBiURL = sapBiURL;
	}

	public void setSelectedCategoryName(String selectedCategoryName) {
		this.selectedCategoryName = selectedCategoryName;
	}

	/*
	 * Information showDownloaded only : bool, mobi
	 */
	public void setShowDownloaded(boolean showDownloaded) {
		this.showDownloaded = showDownloaded;
	}

	/**
	 * @param smpEndpoints
	 *            the smpEndpoints to set
	 */
	public void setSmpEndpoints(Map<String, TreeMap<String, String>> smpEndpoints) {
		this.smpEndpoints = smpEndpoints;
	}

	public void setSnapShot(boolean isSnapShot) {
		this.isSnapShot = isSnapShot;
	}

	/*
	 * Information about current selected Document Sort Option : mobi
	 */
	public void setSortOption(String sortOption) {
		// commit writes synchronously and also applies any removal pending on the shared editor,
		// such as "sort_option".
		mEditor.putString("feature.home.sort.option", sortOption);
		mEditor.commit();
	}

	/*
	 * Information about current sort order true - asc, false - desc : mobi
	 * boolean which captures sort state
	 */
	public void setSortOrderAsc(boolean sortOrderAsc) {
		this.sortOrderAsc = sortOrderAsc;
	}

	/**
	 * @param isSplashShown
	 *            the isSplashShown to set
	 */
	public void setSplashShown(boolean isSplashShown) {
		this.isSplashShown = isSplashShown;
	}

	/**
	 * @param stackSize
	 *            the stackSize to set
	 */
	public void setStackSize(int stackSize) {
		this.stackSize = stackSize;
	}

	/**
	 * @param useSwipe
	 *            sets whether we use a swipe gesture to make transitions
	 *            between activities
	 */
	public void setSwipe(boolean useSwipe) {
		this.isSwipe = useSwipe;
	}

	/**
	 * @param isSwitchActivityShown
	 *            the isSwitchActivityShown to set
	 */
	public void setSwitchActivityShown(boolean isSwitchActivityShown) {
		this.isSwitchActivityShown = isSwitchActivityShown;
	}

	/**
	 * @param syncRequired
	 *            the syncRequired to set
	 */
	public void setSyncRequired(boolean syncRequired) {
		this.syncRequired = syncRequired;
	}

	/**
	 * @param tableActionsMap
	 *            the tableActionsMap to set
	 */
	public void setTableActionsMap(
			HashMap<String, LinkedHashMap<Integer, TableAction>> tableActionsMap) {
		this.tableActionsMap = tableActionsMap;
	}

	/*
	 * Information about current selected url : mobi
	 */
	public void setURL(String url) {
		this.mURL = url;
	}

	public void setUserLoogedInJam(boolean isUserLoogedInJam) {
		this.isUserLoogedInJam = isUserLoogedInJam;
	}

	public void setVectorOne(String vectorOne) {
		this.vectorOne = vectorOne;
	}

	public void setVectorTwo(String vectorTwo) {
		this.vectorTwo = vectorTwo;
	}

	public int sizeOfOpenDocStack() {
		return openDocStack.size();
	}

	/**
	 * Null until setImportServerURL is called; resetData does not clear it.
	 */
	private String importServerURL = null;

}
