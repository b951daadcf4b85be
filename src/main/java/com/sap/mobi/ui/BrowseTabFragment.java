/*
 * Drives the home document browser. onCreateView inflates a drawer layout holding the document
 * list, a category drawer and a notifications panel, and bindNewData rebuilds the list whenever
 * the category, filter, sort or offline state changes. Taps reach a viewer activity chosen by
 * document type, either through invokeAppropriateIntent or through the instance helpers. Info
 * buttons build a quick-action popup whose action ids dispatch to the add, remove, update, inbox,
 * category and favorite actions. Long jobs run on worker threads that answer through Handler
 * message codes, under a progress dialog tagged DocDownload or DocUpdate. Shared state lives in
 * the MobiContext application object and in the default SharedPreferences, so methods reread it
 * instead of caching it.
 */
package com.sap.mobi.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.SMP.SMPConnection;
import com.sap.mobi.data.provider.SQLiteDBHandler;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.document.models.CategoryInfo;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.document.models.GroupedGridViewAdapter;
import com.sap.mobi.document.models.GroupedGridViewItem;
import com.sap.mobi.document.models.InstanceInfo;
import com.sap.mobi.document.models.NotificationsAdapter;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.notifications.NotificationAlert;
import com.sap.mobi.notifications.NotificationAlertTableAdapter;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.providers.DocsCategoryTableAdapter;
import com.sap.mobi.providers.InstanceInfoTableAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.OfflineDocsTableAdapter;
import com.sap.mobi.providers.ServerDocsTableAdapter;
import com.sap.mobi.providers.SnapshotOperationsTableAdapter;
import com.sap.mobi.threads.BIInboxListThread;
import com.sap.mobi.threads.BIInboxSyncThread;
import com.sap.mobi.threads.DocumentDataThread;
import com.sap.mobi.threads.PersonalViewUpdateThread;
import com.sap.mobi.utils.FileUtility;
import com.sap.mobi.utils.MobiDocQuickActions;
import com.sap.mobi.utils.MobiQuickActionsItem;
import com.sap.mobi.utils.OperationManagement;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.SortQuickActions;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.BaseViewerActivity;
import com.sap.mobi.viewer.hyperlink.HyperlinkViewerActivity;
import com.sap.mobi.viewer.lumx.GetDocumentMessageHandler;
import com.sap.mobi.viewer.lumx.GetDocumentMessageThread;
import com.sap.mobi.viewer.lumx.LumxViewerActivity;
import com.sap.mobi.viewer.pdf.PdfViewerActivity;
import com.sap.mobi.viewer.xcelsius.XCConstants;
import com.sap.mobi.viewer.xcelsius.XCDViewerActivity;
import com.sap.mobi.viewer.xcelsius.XCHandler;
import com.sap.mobi.viewer.xcelsius.XCThread;
import com.sap.mobi.viewer.zen.ZenViewerActivity;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;
import com.sap.xml.biviewer.parsing.XMLParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Provides the UI for Home functionality
 */
public class BrowseTabFragment extends Fragment implements
		NotificationsAdapter.NotificationsAdapterCallback {

	private static boolean isFirstTime;
	/**
	 * Number of offline documents stored for connId. It is refreshed from
	 * MobiDbUtility.readOfflineDocs in onActivityCreated, and again in onCreateView once a
	 * connection id is known.
	 */
	private int documentlist_size = 0;
	/**
	 * Static, so all instances share it through getOnScrollState. onScrollStateChanged stores the
	 * list's real scroll state only while the document observable has queued operations, and
	 * forces SCROLL_STATE_IDLE otherwise, so readers see idle whenever nothing is queued.
	 */
	private static int onScrollState;

	/**
	 * Thread for a type 7 re-download, created in redownloadInCaseOfUpgrade. cancelThread and
	 * clearXcDocumentFiles read its document id and running flag, so they expect that path to have
	 * run first.
	 */
	private XCThread xcThread;
	/**
	 * Most recent DocumentDataThread started by an update, a re-download or a personal-view
	 * replay. Handlers read its getErrMsg for the failure text, and threadHandlingForCancel stops
	 * it only while currentRunningThread is 3.
	 */
	private DocumentDataThread docDataThread = null;

	/**
	 * Thread started by syncBiInboxStatus to push one document's read or unread state.
	 * syncAllToBeSyncedInboxDocuments uses a local thread of the same type instead of this field.
	 */
	private BIInboxSyncThread biInboxSyncThread = null;
	/**
	 * Inbox list thread started by fetchInboxDocuments. Its cancel listener interrupts it while it
	 * is still alive.
	 */
	private BIInboxListThread biInboxListThread = null;

	/**
	 * Progress dialog last shown, or last looked up by tag. showProgessDialog and each clearDialog
	 * call overwrite it, and handlers fetch it again by tag before changing its text.
	 */
	private CustomProgressDialogFragment dialogFragment;

	/**
	 * Id of the active connection, or 0 in sample mode. It names the per-connection folder in
	 * paths such as <db dir>/<connId>/offline, and it is the first selection argument of the
	 * category query.
	 */
	private Long connId = 0L;

	private GroupedGridViewAdapter mGroupedGvAdapter;

	/**
	 * Search text in effect. bindNewData stores its argument here, so drawer taps and favorite
	 * removals rebind with the same filter, and updateSearchCriteria shows the search bar only
	 * while it is non-null.
	 */
	private String mFilter = null;

	/**
	 * Parent passed to onCreateView. The inflater uses it for layout parameters, and bindNewData
	 * hands it to the Utility group builders each time it rebuilds the document groups.
	 */
	private ViewGroup mContainer = null;
	/**
	 * Root DrawerLayout inflated from documents_grouped_grid_view and returned by onCreateView.
	 * Every view lookup in this class searches it, so it must be set before bindNewData or any
	 * drawer helper runs.
	 */
	private ViewGroup browseView = null;

	/**
	 * Marker of the background job in progress, set just before each worker thread starts.
	 * threadHandlingForCancel acts only when it is 3; the inbox paths set 62 and the type 7
	 * re-download sets 7.
	 */
	private int currentRunningThread;

	/**
	 * List whose adapter bindNewData replaces on every rebind. invokeAppropriateIntent saves its
	 * first visible row and that row's offset into MobiContext, so that onCreateView can restore
	 * the scroll position.
	 */
	private ListView lv = null;
	/**
	 * Quick-action popup for the document whose info button was tapped. Each quickAction method
	 * dismisses it after acting. onCreateView and onDestroyView dismiss any popup left from an
	 * earlier view, because the fragment instance is retained.
	 */
	private MobiDocQuickActions qa = null;
	/**
	 * Sort popup, built anew on each tap of the sort icon. It is dismissed together with the
	 * quick-action popup when the view is rebuilt or destroyed.
	 */
	private SortQuickActions sqa = null;
	/**
	 * Category id that was selected when the view was created, taken from MobiContext.
	 * setCategoryTitle titles -1, -777, -888 and -999 as all reports, BI inbox, favorites and
	 * personal views; positive ids are real categories from the drawer list.
	 */
	private int mPreviousCategoryIdForHoneyCombListView = 0;

	/**
	 * Drawer list of real categories. It stays null in sample mode, which is why bindNewData and
	 * displayDocsByCategory test it before checking a row.
	 */
	private ListView categoryListView = null;

	/**
	 * Notifications panel list, filled by populateNotificationsList and stored on MobiContext.
	 * manageNotification invalidates its views after clearing alerts, so the rows redraw from the
	 * table.
	 */
	private ListView notificationsList = null;

	private ConnectionDbAdapter dbHelper = null;

	/**
	 * Bar coloured home_actionbar_connected when online, and home_actionbar_notconnected in sample
	 * or work-offline mode.
	 */
	View connectedBlueBar = null;
	/**
	 * Action-bar icon, shown only when online with a connection whose offline storage is off.
	 * bindNewData recomputes its visibility on every rebind.
	 */
	ImageView secureConnIcon = null;

	/**
	 * Application object cast to MobiContext. It holds the state shared with other screens: mode,
	 * selected category and name, sort options, grid flag, saved list position and the document
	 * observable.
	 */
	private MobiContext appContext = null;
	/**
	 * Real categories listed in the drawer, rebuilt by populateCategoryListForHoneyComb. Index i
	 * is row i of categoryListView. displayDocsByCategory and getHoneyCombCategoryListViewPosition
	 * depend on that match, so the list and the adapter rows must keep the same order.
	 */
	private ArrayList<CategoryInfo> categoryListForHoneyCombCategoryListView = new ArrayList<CategoryInfo>();

	/**
	 * Raw screen coordinates of the last touch on the sort icon, -1 until the first touch.
	 * onTouchListenerSort records them before the click fires, so the sort popup opens where the
	 * finger was.
	 */
	private float lastXX = -1;
	private float lastYY = -1;

	/**
	 * Groups built by the last bindNewData. itemClickListenerInfo searches this list to find the
	 * document behind a list row's info button.
	 */
	private ArrayList<GroupedGridViewItem> mGridItems = new ArrayList<GroupedGridViewItem>();
	/**
	 * Log tag. onAttach replaces it with the package name followed by the class name.
	 */
	private String TAG = "BrowseTabFragment";

	/**
	 * Set by alerterEnabling just before a quick-action popup is built, and read when choosing the
	 * popup's update entry. Both info listeners reset them to false first, because alerterEnabling
	 * only ever sets them to true.
	 */
	private boolean showUpdateAction = false;
	private boolean showInstanceAction = false;
	/**
	 * Value of the work_offline preference. It is reread in onCreateView, in bindNewData and when
	 * a grid popup entry is picked. Update actions check it and show the offline dialog instead of
	 * starting a download.
	 */
	private boolean isWorkOffline = false;

	private TextView categoryTitle = null;
	private LinearLayout inboxLayout = null;
	private ImageView inboxImgView = null;
	private TextView inboxTitle = null;
	private LinearLayout favoritesLayout = null;
	private ImageView favImgView = null;
	private TextView favTitle = null;
	private LinearLayout personalViewLayout = null;
	private ImageView personalViewImgView = null;
	private TextView personalViewTitle = null;
	private LinearLayout allReportsLayout = null;
	private ImageView allReportsImgView = null;
	private TextView allReportsTitle = null;
	/**
	 * True when onCreateView found no connection. Sample mode skips the inbox fetch and the
	 * server-only popup entries, and it marks the adapter as not the browse tab.
	 */
	private boolean isSample = false;
	/**
	 * Handler last taken by performPersonalViewUpdate or closeOpenDB, kept so that its document
	 * database can be closed and reset.
	 */
	private SQLiteDBHandler sqLiteDBHandler;
	/**
	 * Thread that replays one saved operation of a personal view. performPersonalViewUpdate's
	 * handler creates a new one for each row of pvCursor.
	 */
	private PersonalViewUpdateThread pvUpdateThread = null;
	private SDMLogger sdmLogger;
	/**
	 * Set through setFromLogin before the view is created. onCreateView uses it once to apply the
	 * default landing category and then clears it, so later rebuilds keep the user's own choice.
	 */
	private boolean isFromLogin = false;
	/**
	 * Cursor over the saved snapshot operations that performPersonalViewUpdate replays. It
	 * advances one row per finished PersonalViewUpdateThread, and it is closed by
	 * handlePersonalViewUpdate or by the cancel listener.
	 */
	private Cursor pvCursor;

	/**
	 * Web view kept in the layout but used only for background loads. It stays null in sample
	 * mode, and LoadDSThread checks for that before building a request.
	 */
	private WebView hiddenWebview = null;

	/**
	 * Public no-argument constructor, which the framework needs in order to re-create the
	 * fragment.
	 */
	public BrowseTabFragment() {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * Refreshes the offline document count once the host activity exists. It uses whatever connId
	 * onCreateView left, which is 0 in sample mode.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		documentlist_size = MobiDbUtility
				.readOfflineDocs(getActivity(), connId).size();

	}

	/**
	 * Caches the application object cast to MobiContext, so the app's Application class must be
	 * MobiContext. The logger obtained here is replaced in onCreateView by one built from the
	 * application context.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		appContext = (MobiContext) getActivity().getApplicationContext();
		TAG = getActivity().getPackageName() + "." + this.getClass().getName()
				+ " :::: ";
		sdmLogger = SDMLogger.getInstance(getActivity());
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// Retaining the instance keeps connId, the popups and the drawer view fields across
		// configuration changes. That is why popups left from an earlier view are dismissed
		// further down.
		setRetainInstance(true);
		this.appContext = (MobiContext) getActivity().getApplicationContext();
		// Entries are popped from the open-document stack and passed to
		// MobiDbUtility.updateDBForOpenDoc until the stack is empty. The clear, the link flag and
		// the size reset that follow leave the stack in a known empty state for the next document
		// opened.
		if (((MobiContext) getActivity().getApplicationContext())
				.sizeOfOpenDocStack() > 0) {
			while (((MobiContext) getActivity().getApplicationContext())
					.sizeOfOpenDocStack() > 0) {
				MobiDbUtility.updateDBForOpenDoc(
						((MobiContext) getActivity().getApplicationContext())
								.removeFromOpenDocStack(),
						getActivity().getApplicationContext());
			}
		}
		appContext.clearOpenDocStack();
		appContext.setOpenDocumentLink(false);
		appContext.setStackSize(0);

		this.mContainer = container;
		sdmLogger = SDMLogger
				.getInstance(getActivity().getApplicationContext());
		sdmLogger.i("onCreateView()", "BrowseTabFragment started");

		// Restores the drawer selection and the filter kept in MobiContext, so a re-created view
		// shows the same category and search as before.
		mPreviousCategoryIdForHoneyCombListView = appContext
				.getCategoryIdForHoneyCombCategoryListView();

		mFilter = ((MobiContext) getActivity().getApplicationContext())
				.getFilterText();

		// Reset first, so that sample mode, which has no connection, queries with id 0. A
		// connection overwrites it just below, and cleanOfflineFolder sets it again.
		connId = 0L;
		BaseConnection currentConnection = ((MobiContext) getActivity()
				.getApplicationContext()).getConnDtl();

		// Provisional mode only. The sample branch and the work_offline branch below overwrite it,
		// and bindNewData sets it once more.
		appContext.setMode("/online");

		if (currentConnection != null) {
			connId = Long.valueOf(currentConnection.getId());

			documentlist_size = MobiDbUtility
					.readOfflineDocs(getActivity(), connId).size();

		}
		// Popups from an earlier view still point at that view's anchors, so they are dismissed
		// before the new view is built.
		if (qa != null) {
			qa.dismiss();
		}

		if (sqa != null) {
			sqa.dismiss();
		}
		SharedPreferences defPrefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		isWorkOffline = defPrefs.getBoolean("work_offline", false);

		// Upload the BI inbox read states still waiting to be synced
		if (!isWorkOffline) {
			// Once the MobiContext flag is raised here, later view rebuilds skip this upload. The
			// flag is raised right after the thread starts, not when the thread finishes.
			if (!appContext.isInboxSynced()) {
				syncAllToBeSyncedInboxDocuments();
				appContext.setInboxSynced(true);
			}
		}

		BaseConnection cdtl = ((MobiContext) getActivity()
				.getApplicationContext()).getConnDtl();
		// cleanOfflineFolder reads the connection id, so it runs only when a connection exists.
		if (cdtl != null) {
			cleanOfflineFolder();
		}

		// The icon belongs to the action bar's custom view, not to browseView, so it can be looked
		// up before the layout is inflated.
		secureConnIcon = (ImageView) getActivity().getActionBar()
				.getCustomView().findViewById(R.id.menu_secureconn);

		// Sample mode. The mode becomes offline, the bar shows not connected, pull-to-refresh and
		// the up button are disabled, and the drawer is locked closed. Notifications, categories
		// and the web view are not set up.
		if (cdtl == null) {

			isSample = true;

			appContext.setMode("/offline");

			browseView = (DrawerLayout) inflater.inflate(
					R.layout.documents_grouped_grid_view, this.mContainer,
					false);

			categoryTitle = (TextView) browseView
					.findViewById(R.id.category_title);
			categoryTitle.setText(getActivity().getResources().getString(
					R.string.sampledoc_header));

			secureConnIcon.setVisibility(View.GONE);
			connectedBlueBar = browseView.findViewById(R.id.connected_blue_bar);
			connectedBlueBar
					.setBackgroundColor(getResources().getColor(
							R.color.home_actionbar_notconnected));
			((HomeActionBarActivity) getActivity()).getSwipeView()
					.setEnabled(false);

			((HomeActionBarActivity) getActivity()).getActionBar()
					.setDisplayHomeAsUpEnabled(false);
			((DrawerLayout) browseView)
					.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

			lv = (ListView) browseView.findViewById(R.id.mainlv);
			// A cache colour hint of 0 makes the list draw a transparent background while
			// scrolling.
			lv.setCacheColorHint(0);

		} else {
			isSample = false;
			browseView = (DrawerLayout) inflater.inflate(
					R.layout.documents_grouped_grid_view, this.mContainer,
					false);
			// Needs browseView inflated and a connection, because it reads the connection's
			// auto-update setting.
			populateNotificationsList();

			connectedBlueBar = browseView.findViewById(R.id.connected_blue_bar);
			// Hidden web view used to load Design Studio documents in the background
			hiddenWebview = (WebView) browseView
					.findViewById(R.id.hidden_webview_ds);

			// Settings for the page that LoadDSThread later posts into this view: scripts, DOM
			// storage and databases on, default caching, an overview-width viewport starting from
			// scale 1, and zoom allowed with its on-screen controls hidden.
			hiddenWebview.getSettings().setJavaScriptEnabled(true);

			hiddenWebview.getSettings().setLoadsImagesAutomatically(true);
			hiddenWebview.getSettings().setDomStorageEnabled(true);
			hiddenWebview.getSettings().setCacheMode(
					WebSettings.LOAD_DEFAULT);
			hiddenWebview.getSettings().setDatabaseEnabled(true);
			hiddenWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(
					true);
			hiddenWebview.setLongClickable(false);
			hiddenWebview.getSettings().setRenderPriority(
					WebSettings.RenderPriority.NORMAL);

			hiddenWebview.setInitialScale(1);
			hiddenWebview.getSettings().setMinimumFontSize(1);
			hiddenWebview.getSettings().setUseWideViewPort(true);
			hiddenWebview.getSettings().setLoadWithOverviewMode(true);
			hiddenWebview.getSettings().setBuiltInZoomControls(true);
			hiddenWebview.getSettings().setDisplayZoomControls(false);
			hiddenWebview.setVerticalScrollBarEnabled(true);
			hiddenWebview.setHorizontalScrollBarEnabled(true);
			hiddenWebview.getSettings().setSupportZoom(true);

			// From KitKat on, the view renders in a hardware layer; older versions use a software
			// layer.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				hiddenWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} else {
				hiddenWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			// Connected but working offline looks like sample mode in the bar and the icon, yet
			// the documents still come from this connection.
			if (isWorkOffline) {
				appContext.setMode("/offline");
				secureConnIcon.setVisibility(View.GONE);
				connectedBlueBar.setBackgroundColor(getResources().getColor(
						R.color.home_actionbar_notconnected));
			} else {
				appContext.setMode("/online");
				connectedBlueBar.setBackgroundColor(getResources().getColor(
						R.color.home_actionbar_connected));

				// The secure icon appears only when the connection does not allow offline storage.
				if (!cdtl.isOfflineStorage()) {
					secureConnIcon.setVisibility(View.VISIBLE);
				} else {
					secureConnIcon.setVisibility(View.GONE);
				}
			}
			lv = (ListView) browseView.findViewById(R.id.mainlv);
			lv.setCacheColorHint(0);
			// Grid mode uses no divider between list rows and list mode uses a 2 pixel divider.
			// bindNewData makes the same grid or list split for padding and click listeners.
			if (appContext.getIsDisplayGridView()) {
				lv.setDividerHeight(0);
			} else {
				lv.setDividerHeight(2);
			}
			// Must run before populateCategoryListForHoneyComb. That method reassigns the layout
			// fields and then calls setCategorySelection, which uses the icon and title fields
			// directly whenever a layout field is already set; only this method fills those icon
			// and title fields.
			initialiseNavigationLayouts();
			populateCategoryListForHoneyComb();
		}

		// The first bind uses the category restored from MobiContext. In sample mode
		// categoryListView is still null, so no drawer row gets checked.
		bindNewData(mFilter, mPreviousCategoryIdForHoneyCombListView);

		// Phones pad the toolbar by 22 dp on each side. Tablets use getlayoutPadding, so the
		// toolbar lines up with the outer gaps of the grid.
		if (!UIUtility.isHoneycombTablet(appContext)) {
			RelativeLayout toolbarLayout = (RelativeLayout) browseView
					.findViewById(R.id.static_toolbar_layout);
			// 22 dp converted to pixels with the display density; for example, 33 px at density
			// 1.5.
			int dp = (int) TypedValue
					.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							22,
							appContext.getResources().getDisplayMetrics());
			toolbarLayout.setPadding(dp, 0, dp, 0);
		} else {
			int padding = getlayoutPadding();
			RelativeLayout toolbarLayout = (RelativeLayout) browseView
					.findViewById(R.id.static_toolbar_layout);
			toolbarLayout.setPadding(padding, 0, padding, 0);
		}

		// The icon shows the mode a tap switches to: the list drawable while in grid mode and the
		// grid drawable in list mode. Phones hide it, so only tablets can switch.
		ImageView iv = (ImageView) browseView.findViewById(R.id.grid_list_icon);
		iv.setImageResource(((MobiContext) getActivity()
				.getApplicationContext()).getIsDisplayGridView() ? R.drawable.home_menu_listview
				: R.drawable.home_menu_grid);
		if (!UIUtility.isHoneycombTablet(appContext)) {
			iv.setVisibility(View.GONE);
		}
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
                // Flips the shared grid flag, redraws this icon, and asks
                // HomeActionBarActivity.updateTabView to rebuild the tab in the new layout. The
                // whole switch is timed between the two recording calls.
                Utility.recordEndToEndTime("SwitchViewStep", "SwitchViewStepTotal");
				appContext.setIsDisplayGridView(!appContext
						.getIsDisplayGridView());
				ImageView iv = (ImageView) browseView
						.findViewById(R.id.grid_list_icon);
				iv.setImageResource(appContext.getIsDisplayGridView() ? R.drawable.home_menu_listview
						: R.drawable.home_menu_grid);
				((HomeActionBarActivity) getActivity()).updateTabView();
				Utility.stopTimeRecording("SwitchViewStepTotal");
			}
		});

		// Four icons cover the combinations of sort order and the show-downloaded option. For
		// example, descending with show-downloaded on picks
		// home_toolbar_sort_descending_downloaded.
		ImageView sort = (ImageView) browseView.findViewById(R.id.menu_sort);

		Boolean sortOrderAsc = appContext.getSortOrderAsc();

		sort.setImageResource(!(Boolean.valueOf(appContext.getShowDownloaded())) ? (sortOrderAsc ? R.drawable.home_toolbar_sort_ascending
				: R.drawable.home_toolbar_sort_descending)
				: (sortOrderAsc ? R.drawable.home_toolbar_sort_ascending_downloaded
						: R.drawable.home_toolbar_sort_descending_downloaded));

		// Records the touch point. onTouch returns false, so the click below is still delivered
		// and can use that point.
		sort.setOnTouchListener(onTouchListenerSort);

		sort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// A new popup is built on every tap. Items 62 and 63 carry no icon, 56 to 61 use
				// the radio drawable and 64 the checkbox. Item 56, labelled author, is added only
				// when feature.home.doc.person.enabled is true in the effective default settings.
				sqa = new SortQuickActions(getActivity()
						.getApplicationContext(), 1);

				MobiQuickActionsItem itemGroup = new MobiQuickActionsItem(62,
						getResources().getString(R.string.group_reports_by),
						null);
				sqa.addActionItem(itemGroup, getActivity());

				if (DefaultSettingsParser.getInstance(appContext)
						.getEffectiveBooleanValue(
								"feature.home.doc.person.enabled")) {
					MobiQuickActionsItem itemGroupByAuthor = new MobiQuickActionsItem(
							56, getResources().getString(R.string.author1),
							getResources().getDrawable(
									R.drawable.button_radio));
					sqa.addActionItem(itemGroupByAuthor, getActivity());
				}

				MobiQuickActionsItem itemGroupByDate = new MobiQuickActionsItem(
						57, getResources().getString(R.string.date_modified),
						getResources().getDrawable(R.drawable.button_radio));
				sqa.addActionItem(itemGroupByDate, getActivity());

				MobiQuickActionsItem itemGroupByTitle = new MobiQuickActionsItem(
						58,
						getResources().getString(R.string.document_title),
						getResources().getDrawable(R.drawable.button_radio));
				sqa.addActionItem(itemGroupByTitle, getActivity());

				MobiQuickActionsItem itemGroupByType = new MobiQuickActionsItem(
						59, getResources().getString(R.string.type),
						getResources().getDrawable(R.drawable.button_radio));
				sqa.addActionItem(itemGroupByType, getActivity());

				final MobiQuickActionsItem itemCBAsc = new MobiQuickActionsItem(
						63, getResources().getString(R.string.sorting_order),
						null);
				sqa.addActionItem(itemCBAsc, getActivity());

				MobiQuickActionsItem itemCSWAsc = new MobiQuickActionsItem(60,
						getResources().getString(R.string.sort_asc),
						getResources().getDrawable(R.drawable.button_radio));
				sqa.addActionItem(itemCSWAsc, getActivity());

				MobiQuickActionsItem itemCSWDesc = new MobiQuickActionsItem(
						61, getResources().getString(R.string.sort_desc),
						getResources().getDrawable(R.drawable.button_radio));
				sqa.addActionItem(itemCSWDesc, getActivity());

				final MobiQuickActionsItem itemCBDown = new MobiQuickActionsItem(
						64,
						getResources().getString(R.string.show_downloaded),
						getResources().getDrawable(R.drawable.checkbox));
				sqa.addActionItem(itemCBDown, getActivity());

				sqa.setOnActionItemClickListener(new SortQuickActions.OnActionItemClickListener() {
					@Override
					public void onItemClick(
							final SortQuickActions source, final int pos,
							final int actionId) {
						// For either sort-order entry, the toolbar icon is redrawn from the order
						// now stored in MobiContext, using the plain icons without the downloaded
						// variants. Every pick, including the group and downloaded entries, then
						// reopens the home activity through openHomeActivity so the list is
						// rebuilt.
						if (actionId == 60 | actionId == 61) {
							Boolean sortOrderAsc = appContext
									.getSortOrderAsc();
							ImageView sort = (ImageView) browseView
									.findViewById(R.id.menu_sort);
							sort.setImageResource(sortOrderAsc ? R.drawable.home_toolbar_sort_ascending
									: R.drawable.home_toolbar_sort_descending);
						}
						openHomeActivity();
					}
				});

				// Anchored at the raw coordinates that onTouchListenerSort recorded for this tap.
				sqa.show(v, lastXX, lastYY);

			}
		});

		BaseConnection currentConn = ((MobiContext) getActivity()
				.getApplicationContext()).getConnDtl();

		// Default landing category. The first stored default for this connection is checked
		// against the categories that still exist. A surviving category keeps its client or server
		// tag. A category that is gone and was tagged server is removed as the default.
		ArrayList<CategoryInfo> deafultCats = Utility.getSelectedCategories(
				getActivity(), connId);

		String serverCategory = null;
		String clientCategory = null;
		CategoryInfo curCat = null;
		if (deafultCats.size() > 0) {
			CategoryInfo catInfo = deafultCats.get(0);
			clientCategory = catInfo.getDefCatType();
			curCat = Utility.isCategoryExists(getActivity(), connId,
					catInfo.getName());
			if (curCat != null) {
				curCat.setDefCatType(clientCategory);
			}
			if (curCat == null && clientCategory.equals("server")) {
				Utility.deleteDefaultCategoryInfoByConnId(connId, getActivity());
			}
		}
		// This runs only right after login, and only when there is no default, the default came
		// from the server, or a client default has vanished. The server setting
		// feature.webi.default.landing.category then decides: a known name becomes the server
		// default, an unknown name clears the default, and no setting clears a server-tagged
		// default.
		if (isFromLogin
				&& (deafultCats.size() == 0
						|| (curCat != null && curCat.getDefCatType().equals(
								"server")) || (curCat == null
						&& clientCategory != null && clientCategory
							.equals("client")))) {
			if (connId != 0 && currentConn != null) {
				HashMap<String, String> map = currentConn.getServerSettings();

				// Scans the server settings for the landing-category key; serverCategory stays
				// null when the key is absent.
				for (String key : map.keySet()) {
					if (key.equals("feature.webi.default.landing.category")) {
						serverCategory = map.get(key);
					}
				}

				if (serverCategory != null) {
					CategoryInfo categoryInfo = Utility.isCategoryExists(
							getActivity(), connId, serverCategory);
					if (categoryInfo != null) {
						categoryInfo.setDefCatType("server");
						Utility.updateCaetgory(categoryInfo, connId,
								getActivity());
					} else {
						Utility.deleteDefaultCategoryInfoByConnId(connId,
								getActivity());
					}
				} else if (serverCategory == null
						&& curCat != null
						&& curCat.getDefCatType().equals("server")) {
					Utility.deleteDefaultCategoryInfoByConnId(connId,
							getActivity());
				}
			}
		}
		// Reread after the updates above. On login the first default category is shown and
		// isFromLogin is cleared, so later rebuilds keep whatever category the user picked.
		ArrayList<CategoryInfo> defCategories = Utility.getSelectedCategories(
				getActivity(), connId);
		if (defCategories.size() > 0 && isFromLogin) {
			int defCatId = defCategories.get(0).getId();
			String defCatName = defCategories.get(0).getName();
			displayDocsByDefaultCategory(defCatId, defCatName);
			isFromLogin = false;
		}

		// Restores the scroll position that invokeAppropriateIntent stored before opening a
		// viewer. For example, index 4 with top -30 puts row 4 thirty pixels above the list's top
		// edge.
		int listIndex = ((MobiContext) getActivity()
				.getApplicationContext()).getListIndex();
		int listTop = ((MobiContext) getActivity().getApplicationContext())
				.getListTop();
		lv.setSelectionFromTop(listIndex, listTop);

		return browseView;
	}

	/**
	 * Looks up each drawer entry's layout, icon and title once. A group whose layout field is
	 * already set is left alone, so repeated calls keep the views found first.
	 */
	private void initialiseNavigationLayouts() {

		if (favoritesLayout == null) {
			favoritesLayout = (LinearLayout) browseView
					.findViewById(R.id.favorites_header);
			favImgView = (ImageView) browseView
					.findViewById(R.id.favorites_icon);
			favTitle = (TextView) browseView.findViewById(R.id.favorites);
		}
		if (inboxLayout == null) {
			inboxLayout = (LinearLayout) browseView
					.findViewById(R.id.inbox_listview_header);
			inboxImgView = (ImageView) browseView.findViewById(R.id.inbox_icon);
			inboxTitle = (TextView) browseView.findViewById(R.id.inbox_header);
		}
		if (personalViewLayout == null) {
			personalViewLayout = (LinearLayout) browseView
					.findViewById(R.id.personalview_header);
			personalViewTitle = (TextView) browseView
					.findViewById(R.id.personal_view);
			personalViewImgView = (ImageView) browseView
					.findViewById(R.id.personalview_icon);
		}
		if (allReportsLayout == null) {
			allReportsLayout = (LinearLayout) browseView
					.findViewById(R.id.categories_header);
			allReportsImgView = (ImageView) browseView
					.findViewById(R.id.all_reports);
			allReportsTitle = (TextView) browseView
					.findViewById(R.id.category_header);
		}
	}

	/**
	 * Reads pending inbox states from the bi_inbox_docs_to_be_synced preference as comma-separated
	 * key=value pairs; for example, docA=1,docB=0 becomes a map of docA to 1 and docB to 0. Pairs
	 * without an equals sign are skipped, and a non-numeric value is logged and skipped.
	 */
	private void syncAllToBeSyncedInboxDocuments() {

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		String mapString = sharedPrefs.getString("bi_inbox_docs_to_be_synced",
				null);
		HashMap<String, Integer> map = new HashMap<String, Integer>();

		if (mapString != null) {
			String[] mapSet = mapString.split(",");

			if (mapSet != null) {
				for (String keyValue : mapSet) {
					String[] keysValue = keyValue.split("=");
					if (keysValue != null) {
						if (keysValue.length > 1) {
							try {
								map.put(keysValue[0],
										Integer.parseInt(keysValue[1]));
							} catch (NumberFormatException e) {
								sdmLogger.e(TAG, Arrays.toString(e
										.getStackTrace()));
							}
						}
					}

				}

				// The thread starts even when no pair parsed, with an empty map. It gets no
				// handler, so nothing reports back to this fragment.
				BIInboxSyncThread biInboxSyncThread = new BIInboxSyncThread(map,
						getActivity(), null);
				MobiDbUtility.setDocFromOffline(true);
				Utility.setRunningRequired(true);
				biInboxSyncThread.start();
			}
		}

		// The key is removed as soon as the thread has started, whatever was parsed, so each saved
		// set is handed over from here only once.
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.remove("bi_inbox_docs_to_be_synced");
		editor.commit();
	}

	/**
	 * Deletes leftover working files, meaning any name containing .tmp or _temp, from three
	 * folders under <db dir>/<connId>: offline, instance and offline/instance. It also refreshes
	 * connId from the current connection, so a connection is required.
	 */
	private void cleanOfflineFolder() {
		connId = ((MobiContext) getActivity().getApplicationContext())
				.getConnDtl().getId();

		File f = new File(getActivity().getDatabasePath("cnx").getParent() + "/"
				+ connId + "/" + "offline");

		File fInsance = new File(getActivity().getDatabasePath("cnx")
				.getParent() + "/" + connId + "/" + "instance");
		File fOfflineInsance = new File(getActivity().getDatabasePath("cnx")
				.getParent() + "/" + connId + "/" + "offline/instance");

		// In the offline folder, a file is deleted only while the observable is absent or has no
		// queued operation, so downloads in progress keep their working copies. The two instance
		// folders are cleaned without that check.
		if (f.exists()) {
			File[] offlineFiles = f.listFiles();
			for (File mInfileOffline : offlineFiles) {
				if (mInfileOffline.getName().contains(".tmp")
						|| mInfileOffline.getName().contains("_temp")) {
					DocumentStatusChangeObservable docObservable = appContext
							.getDocObservable();
					if (docObservable == null
							|| docObservable.getDocCountInQueue() <= 0) {
						mInfileOffline.delete();
					}
				}
			}
		}
		if (fInsance.exists()) {
			File[] instanceFiles = fInsance.listFiles();
			for (File mInfileInstance : instanceFiles) {
				if (mInfileInstance.getName().contains(".tmp")
						|| mInfileInstance.getName().contains("_temp")) {
					mInfileInstance.delete();
				}
			}
		}

		if (fOfflineInsance.exists()) {
			File[] offlineInstanceFiles = fOfflineInsance.listFiles();
			for (File mInfileOfflineInstance : offlineInstanceFiles) {
				if (mInfileOfflineInstance.getName().contains(".tmp")
						|| mInfileOfflineInstance.getName().contains("_temp")) {
					mInfileOfflineInstance.delete();
				}
			}
		}

	}

	/**
	 * Returns the same live list as getCategoryListForHoneyCombCategoryListView, not a copy.
	 */
	public ArrayList<CategoryInfo> getCatArrayList() {
		return categoryListForHoneyCombCategoryListView;
	}

	public ArrayList<CategoryInfo> getCategoryListForHoneyCombCategoryListView() {
		return categoryListForHoneyCombCategoryListView;
	}

	public ListView getCategoryListView() {
		return categoryListView;
	}

	/**
	 * Linear search for the row position of a category id. The last match wins and -1 means not
	 * found. Fixed negative ids are never added to the list, so they always give -1. For example,
	 * ids [12, 40, 7] give 1 for 40 and -1 for -888.
	 */
	private int getHoneyCombCategoryListViewPosition(int catId) {
		int mCategoryCount = -1;
		for (int i = 0; i < categoryListForHoneyCombCategoryListView.size(); i++) {
			if (categoryListForHoneyCombCategoryListView.get(i).getId() == catId) {
				mCategoryCount = i;
			}
		}

		return mCategoryCount;
	}

	/**
	 * Recursively removes the offline folder named after xcThread's document id, then deletes the
	 * connection's online entry. xcThread must already have been created by
	 * redownloadInCaseOfUpgrade.
	 */
	protected void clearXcDocumentFiles() {

		String offlinePath = Utility.getOfflinePath(getActivity()
				.getApplicationContext()) + xcThread.getDocId();
		File xcOfflineFile = new File(offlinePath);
		FileUtility.removeDirectory(xcOfflineFile);

		String xcOnLine = Utility.getDatabasePath(getActivity()
				.getApplicationContext()) + connId + "/" + "online";
		File xcOnlineFile = new File(xcOnLine);

		xcOnlineFile.delete();
	}

	/**
	 * Display the docs corresponding to the category position and/or name
	 * 
	 * @param position
	 *            position in the category list
	 * @param catNm
	 *            name
	 */
	public void displayDocsByCategory(final int position, String catNm) {
		updateCategorySelectionCriteria(appContext
				.getCategoryIdForHoneyCombCategoryListView());
		final int catId = categoryListForHoneyCombCategoryListView.get(position)
				.getId();

		appContext.setCategoryIdForHoneyCombCategoryListView(catId);
		appContext.setSelectedCategoryName(catNm);
		categoryTitle.setText(catNm);
		bindNewData(mFilter, catId);
		if (categoryListView != null) {
			categoryListView.setItemChecked(position, true);
		}
	}

	/**
	 * Same flow as displayDocsByCategory, but starting from an id, which is what onCreateView has
	 * after login. No drawer row is checked here.
	 */
	public void displayDocsByDefaultCategory(final int catId, String catNm) {

		updateCategorySelectionCriteria(appContext
				.getCategoryIdForHoneyCombCategoryListView());
		appContext.setCategoryIdForHoneyCombCategoryListView(catId);
		appContext.setSelectedCategoryName(catNm);
		categoryTitle.setText(catNm);
		bindNewData(mFilter, catId);
	}

	/**
	 * Rebinds the category currently stored in MobiContext with a new filter.
	 */
	public void bindNewData(String filter) {
		bindNewData(filter, appContext.getCategoryIdForHoneyCombCategoryListView());
	}

	/**
	 * Bind the data required for the UI binding and sorting of the documents
	 */
	public void bindNewData(String filter, int selCatId) {
		// The mode and the secure icon are recomputed on every bind, because work_offline or the
		// connection may have changed since the view was built.
		SharedPreferences sprefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		isWorkOffline = sprefs.getBoolean("work_offline", false);

		if (!isWorkOffline && appContext.getConnDtl() != null) {
			appContext.setMode("/online");
			if (!appContext.getConnDtl().isOfflineStorage()) {
				secureConnIcon.setVisibility(View.VISIBLE);
			} else {
				secureConnIcon.setVisibility(View.GONE);
			}
		} else {
			appContext.setMode("/offline");
			secureConnIcon.setVisibility(View.GONE);
		}

		this.mFilter = filter;

		if (!isSample) {

			// BI inbox outside sample mode. Unless alerts and the bi_auto_update preference are
			// both on, the first online visit fetches the inbox and returns. The fetch handler's
			// success case marks the inbox initialized and calls bindNewData again, which then
			// falls through to the normal bind.
			if (selCatId == -777) {
				Boolean alertsEnabled = ((MobiContext) getActivity()
						.getApplicationContext()).getConnDtl().isAutoUpdateEnabled(
						getActivity());
				Boolean biAutoUpdate = sprefs.getBoolean("bi_auto_update", false);
				if (!alertsEnabled || !biAutoUpdate) {
					if (!appContext.isInboxInitialized() && !isWorkOffline) {
						fetchInboxDocuments(filter, selCatId);
						return;
					}
				}
			}
		}

		// Checks the matching drawer row, which is row -1 for fixed ids. Fixed ids also set their
		// own title; a real category's stored name is applied here only when working offline.
		int curSelectedIndex = getHoneyCombCategoryListViewPosition(selCatId);

		if (categoryListView != null) {
			categoryListView.setItemChecked(curSelectedIndex, true);

			if (selCatId <= -1) {
				setCategoryTitle(selCatId);
			} else if (isWorkOffline) {
				categoryTitle.setText(appContext.getSelectedCategoryName());
			}
		}

		// The empty-list view is hidden first, and it is shown again at the end only if no group
		// was built.
		browseView.findViewById(R.id.nodocview).setVisibility(View.GONE);

		// Only downloaded documents are listed when the user asked for that or the mode is
		// offline. Personal views (-999) always list only downloaded documents.
		boolean showDownloaded = (appContext.getShowDownloaded()
				|| appContext.getMode().equals("/offline") ? true : false);
		if (selCatId == -999) {
			showDownloaded = true;
		}

		// Sort logic
		if (appContext.getSortOption().equals("author")) {
			// Each sort option has its own builder, and any value other than author, category,
			// title or type falls through to date. Only the category and title builders also
			// receive the activity.
			sdmLogger.i("bindNewData()", "Sort by author");
			mGridItems = Utility.buildGroupGridViewItemListByAuthor(mContainer,
					showDownloaded, appContext.getSortOrderAsc(), selCatId,
					filter);
		} else if (appContext.getSortOption().equals("category")) {
			sdmLogger.i("bindNewData()", "Sort by category");
			mGridItems = Utility.buildGroupGridViewItemListByCategory(
					mContainer, showDownloaded, appContext.getSortOrderAsc(),
					selCatId, filter, getActivity());
		} else if (appContext.getSortOption().equals("title")) {
			sdmLogger.i("bindNewData()", "Sort by title");
			mGridItems = Utility.buildGroupGridViewItemListByTitle(mContainer,
					showDownloaded, appContext.getSortOrderAsc(), selCatId,
					filter, getActivity());
		} else if (appContext.getSortOption().equals("type")) {
			sdmLogger.i("bindNewData()", "Sort by type");
			mGridItems = Utility.buildGroupGridViewItemListByType(mContainer,
					showDownloaded, appContext.getSortOrderAsc(), selCatId,
					filter);
		} else {
			sdmLogger.i("bindNewData()", "Sort by date");
			mGridItems = Utility.buildGroupGridViewItemListByDate(mContainer,
					showDownloaded, appContext.getSortOrderAsc(), selCatId,
					filter);
		}

		/*
		 * method to trigger DS Download for unavailble DS in background
		 */
		if (((MobiContext) getActivity().getApplicationContext())
				.isDsBackground() && !isWorkOffline
				&& appContext.getConnDtl() != null) {
			// The background load starts at most once per raised flag. The MobiContext flag is
			// cleared before the task launches, so later binds do not start another one. The load
			// also needs online mode, a connection, and that connection's permission for
			// background loading.
			if (appContext.getConnDtl().isDesignStudioDownloadinBackgroundEnabled(appContext)) {
				((MobiContext) getActivity().getApplicationContext())
						.setDsBackground(false);

				// The task receives every available document and picks the one to load itself.
				new LoadDSThread().execute(
						MobiDbUtility.readAvailableDocs(appContext));

			}
		}

		// A new adapter is created on every bind, limited to gridview_item_count items per row
		// from resources. Sample mode marks it as not the browse tab.
		mGroupedGvAdapter = new GroupedGridViewAdapter(getActivity()
				.getApplicationContext(), lv.getId(), mGridItems);
		mGroupedGvAdapter.setMaxViewCount(getActivity()
				.getApplicationContext().getResources()
				.getInteger(R.integer.gridview_item_count));

		if (isSample) {
			mGroupedGvAdapter.setBrowseTab(false);
		} else {
			mGroupedGvAdapter.setBrowseTab(true);
		}

		// Grid listeners find the document through a view's plain tag several parents up, and list
		// listeners through the singleboxlayout tag, so each mode gets its own set of listeners.
		if (appContext.getIsDisplayGridView()) {
			mGroupedGvAdapter.setItemClickListener(onClickListener);
			mGroupedGvAdapter.setItemClickListenerInfo(onClickListenerInfo);
			mGroupedGvAdapter.setItemClickListenerDownload(onClickListenerDownload);
			lv.setPadding(0, 0, 0, 0);
		} else {
			mGroupedGvAdapter.setListItemClickListener(itemClickListener);
			mGroupedGvAdapter.setListItemClickListenerDownload(itemClickListenerDownload);
			mGroupedGvAdapter.setListItemClickListenerinfo(itemClickListenerInfo);

			// List mode on tablets uses the same side padding as the toolbar, from
			// getlayoutPadding.
			if (UIUtility.isHoneycombTablet(appContext)) {
				int padding = getlayoutPadding();
				lv.setPadding(padding, 0, padding, 0);
			} else {
				lv.setPadding(0, 0, 0, 0);
			}
		}

		lv.setOnScrollListener(onScrollListener);
		lv.setAdapter(mGroupedGvAdapter);

		// The document observable is created on first use and kept in MobiContext, so download
		// status outlives this view. On each bind the shared observer is pointed at the current
		// activity and added to the observable.
		DocumentStatusChangeObservable docObservable = ((MobiContext) getActivity()
				.getApplicationContext()).getDocObservable();
		if (docObservable == null) {
			docObservable = new DocumentStatusChangeObservable();
			appContext.setDocObservable(docObservable);
		}

		DocumentStatusChangeObserver docObserver = appContext.getDocObserver();
		if (docObserver != null) {
			docObserver.setActivity(getActivity());
		}

		if (appContext.getDocObserver() != null) {
			docObservable.addObserver(appContext.getDocObserver());
		}

		if (mGridItems.size() == 0) {
			browseView.findViewById(R.id.nodocview).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * This method will stop the XC document download thread
	 * 
	 */
	public void cancelThread() {
		xcThread.setRunningThread(false);
		clearXcDocumentFiles();
	}

	/**
	 * Grid tap. A document whose operation status is anything other than 100 only gets the
	 * in-progress toast. Instance documents that are not snapshots open through
	 * getLatestInstanceFromServer; everything else opens through invokeAppropriateIntent.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {

			DocumentDetail tag = (DocumentDetail) v.getTag();
			if (tag != null) {
				DocumentStatusChangeObservable docObservable = ((MobiContext) getActivity()
						.getApplicationContext()).getDocObservable();
				if (docObservable != null
						&& docObservable.getDocOperationStatus(tag.getId()) != null
						&& docObservable.getDocOperationStatus(tag.getId())
								.intValue() != 100) {

					Toast.makeText(
							getActivity().getApplicationContext(),
							getString(R.string.mesg_download_in_progress),
							Toast.LENGTH_LONG).show();
				} else {

					if (tag.getInstanceId() != null
							&& !tag.isSnapshotArtifact()) {

						getLatestInstanceFromServer(tag.getId(), tag);
						// Marked after the instance request starts. quickActionInstance marks the
						// same route false.
						MobiDbUtility.setViewOnTap(true);

					} else {

						invokeAppropriateIntent(tag);

					}
				}
			}
		}
	};

	/**
	 * List-row tap with the same routing as the grid, except that the instance route is skipped
	 * while MobiDbUtility.isPdfInstance is set.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {

			DocumentDetail tag = (DocumentDetail) v.getTag(R.id.singleboxlayout);
			if (tag != null) {
				DocumentStatusChangeObservable docObservable = appContext
						.getDocObservable();
				if (docObservable != null
						&& docObservable.getDocOperationStatus(tag.getId()) != null
						&& docObservable.getDocOperationStatus(tag.getId())
								.intValue() != 100) {

					Toast.makeText(
							getActivity().getApplicationContext(),
							getString(R.string.mesg_download_in_progress),
							Toast.LENGTH_LONG).show();
				} else {

					if (tag.getInstanceId() != null
							&& !tag.isSnapshotArtifact()
							&& !MobiDbUtility.isPdfInstance) {

						getLatestInstanceFromServer(tag.getId(), tag);
						MobiDbUtility.setViewOnTap(true);

					} else {

						invokeAppropriateIntent(tag);

					}
				}
			}
		}
	};

	/**
	 * Grid download button. The document is stored on the view six parents up, so this depends on
	 * how deeply the grid item layout is nested. A pending update flag leads to an update (a
	 * personal-view update for snapshots, or the offline dialog under work_offline); no flag means
	 * add to device.
	 */
	private View.OnClickListener onClickListenerDownload = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			DocumentDetail tag = (DocumentDetail) ((View) v.getParent()
					.getParent().getParent().getParent().getParent().getParent())
					.getTag();
			if (tag.getUpdateFlag() != null) {
				if (isWorkOffline) {
					showOfflineDialog();
				} else {

					if (tag.isSnapshotArtifact()) {
						performPersonalViewUpdate(tag);
					} else {
						quickActionUpdate(tag);
					}
				}

			} else {
				quickActionAddToHome(tag);
			}

		}
	};

	/**
	 * List-row version of the download button; here the tagged row is three parents up.
	 */
	private View.OnClickListener itemClickListenerDownload = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {

			DocumentDetail tag = (DocumentDetail) ((View) v.getParent()
					.getParent().getParent()).getTag(R.id.singleboxlayout);
			if (tag.getUpdateFlag() != null) {
				if (isWorkOffline) {
					showOfflineDialog();
				} else {

					if (tag.isSnapshotArtifact()) {
						performPersonalViewUpdate(tag);
					} else {
						quickActionUpdate(tag);
					}
				}

			} else {
				quickActionAddToHome(tag);
			}

		}
	};



    /**
     * Open the selected document from Inbox notification
     * @param nadetail
     *          Object for Notification Alert
     */
    public void openDocFromNotificationPanel(NotificationAlert nadetail) {
        // Opens the document behind a notification. An instance document whose updateAt is not
        // later than the stored instance time opens that stored instance. Otherwise, for example
        // updateAt 200 against a stored time of 150, it opens normally. The stored instance id is
        // passed as both the current and the old id, so getLatestInstance sees no update.
        DocumentDetail tag = MobiDbUtility.readOfflineDocsByDocId(appContext, nadetail.getDocId());
        if (tag.getInstanceId() != null) {
            Double documentUpdateAt = tag.getUpdateAt();
            InstanceInfoTableAdapter instanceInfoTableAdapter = new InstanceInfoTableAdapter(appContext);
            final Double oldInstanceTimeFromDb = instanceInfoTableAdapter.getOldInstanceTimeFromDb(tag.getId());
            // Open the stored instance unless the document was updated after it
            if (!(documentUpdateAt > oldInstanceTimeFromDb)) {
                String oldInstanceId = getOldInstanceId(tag.getId());
                String mTitle = tag.getName();
                ArrayList<InstanceInfo> instanceInfoList = new ArrayList<InstanceInfo>();
                instanceInfoList.add(new InstanceInfo(tag.getId(), oldInstanceId, tag.getUpdateAt()));
                getLatestInstance(tag, mTitle, false, instanceInfoList, oldInstanceId, oldInstanceId);
                return;
            }
        }
        invokeAppropriateIntent(tag);
    }

	/**
	 * Invoke the selected item based on document type
	 */
	private void invokeAppropriateIntent(DocumentDetail tag) {

		Utility.clearHierDataCache(getActivity().getApplicationContext());
		// Saves the first visible row and its offset, so onCreateView can restore the scroll
		// position after the viewer closes.
		int index = lv.getFirstVisiblePosition();
		View v = lv.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		((MobiContext) getActivity().getApplicationContext())
				.setListIndex(index);
		((MobiContext) getActivity().getApplicationContext()).setListTop(top);

		DocumentStatusChangeObservable docObservable = appContext
				.getDocObservable();
		// After a finished operation (status 100), the offline record is read again, so the fields
		// below come from the database rather than from the on-screen tag.
		if (docObservable != null
				&& docObservable.getDocOperationStatus(tag.getId()) != null
				&& docObservable.getDocOperationStatus(tag.getId()).intValue() == 100) {
			tag = MobiDbUtility.readOfflineDocsByDocId(appContext, tag.getId());
		}

		// Cleared before anything else, so an early exit does not leave the previous document's
		// snapshot flag set. It is set again just before the viewer starts.
		MobiDbUtility.setSnapShotArtifact(false);

		String docId = tag.getId();
		String docName = tag.getName();
		int docType = tag.getType();

		BaseConnection currentConn = appContext.getConnDtl();

		((MobiContext) getActivity().getApplicationContext()).getMode();

		boolean isDownloaded = MobiDbUtility.idDocDownloaded(getActivity()
				.getApplicationContext(), tag.getId());
		String folderPath = null;
		File databaseFile = null;
		// Folder choice: snapshots live under <db dir>/<connId>/snapshot/<docId>; other documents
		// live under the offline or online folder, depending on whether they are downloaded.
		if (tag.isSnapshotArtifact()) {
			databaseFile = new File(appContext.getDatabasePath(docId)
					.getParent()
					+ "/"
					+ connId
					+ "/snapshot/"
					+ tag.getId());
		} else {
			folderPath = appContext.getDatabasePath(docId).getParent() + "/"
					+ connId
					+ (isDownloaded ? "/offline" : "/online");
			databaseFile = new File(folderPath);
		}

		String filePath = null;
		// File name by type: type 7 uses <docId>/<docId>.encr, type 21 uses <docId>.encr, and
		// other types a file named <docId>. For example, connection 3 and a downloaded type 21
		// document D give <db dir>/3/offline/D.encr.
		if (docType == 7) {
			filePath = databaseFile.getAbsolutePath() + "/" + docId + "/"
					+ docId + ".encr";
		} else if (docType == 21) {
			filePath = databaseFile.getAbsolutePath() + "/" + docId + ".encr";
		} else {
			filePath = databaseFile.getAbsolutePath() + "/" + docId;
		}

		File fichier = new File(filePath);
		// Types 5 and 8 skip the file check. A downloaded document whose file is gone is fetched
		// again by redownloadInCaseOfUpgrade, unless work_offline is set, in which case only the
		// offline dialog appears.
		if (isDownloaded && !fichier.exists()
				&& docType != 5
				&& docType != 8) {
			boolean isWorkOffline = PreferenceManager
					.getDefaultSharedPreferences(getActivity()).getBoolean(
							"work_offline", false);

			if (isWorkOffline) {
				showOfflineDialog();
			} else {

				redownloadInCaseOfUpgrade(tag);
			}

		} else {
			Intent iReporting = null;

			switch (docType) {

			// Unread type 1 inbox documents first push the read state. handleBIInboxSync opens the
			// document when that sync succeeds, so this path returns without opening anything.
			case 1: {

				if (tag.getInboxDocViewed() != null
						&& tag.getInboxDocViewed().equalsIgnoreCase("false")) {
					syncBiInboxStatus(tag, true);
					return;
				}

				iReporting = new Intent(getActivity(), MobiReportHolder.class);

				break;
			}

			case 8: {
				iReporting = new Intent(getActivity(), HyperlinkViewerActivity.class);
				break;
			}

			case 5: {
				iReporting = new Intent(getActivity(), ZenViewerActivity.class);
				break;
			}

			case 102: {
				iReporting = new Intent(getActivity(), LumxViewerActivity.class);
				break;
			}

			case 21: {
				iReporting = new Intent(getActivity(), PdfViewerActivity.class);
				break;
			}

			case 7: {
				iReporting = new Intent(getActivity(), XCDViewerActivity.class);
				break;
			}

			// Types not listed leave the intent null, so no viewer starts.
			default:
				break;
			}

			if (iReporting != null) {
				// isSampleDocIdSelected is true only without a connection. reportIndex and
				// snapshotParentDocId are passed for every type, even when the document is not a
				// snapshot.
				iReporting.putExtra("isSampleDocIdSelected",
						(currentConn == null) ? true : false);
				iReporting.putExtra("docIdSelected", docId);
				iReporting.putExtra("docNameSelected", docName);
				iReporting.putExtra("isDocumentDownloaded", isDownloaded);
				iReporting.putExtra("isSnapShotArtifact",
						tag.isSnapshotArtifact());
				iReporting.putExtra("snapshotParentDocId", tag.getParent());
				iReporting.putExtra("reportIndex", tag.getReportIndex());

				// is_pv_instance is true only for a document that has an instance id and was
				// created from an instance.
				if (tag.getInstanceId() != null
						&& tag.isSnapshotCreateFromInstance()) {
					iReporting.putExtra("is_pv_instance", true);
				} else {

					iReporting.putExtra("is_pv_instance", false);
				}

				if (docType == 7) {
					long xcSelectedCanvasWidth = tag.getCanvasWidth();
					long xcSelectedCanvasHeight = tag.getCanvasHeight();

					// A canvas size of 0 falls back to the XCConstants default width or height.
					if (xcSelectedCanvasWidth == 0) {
						xcSelectedCanvasWidth = XCConstants.XC_DEFAULT_CANVASWIDTH;
					}
					if (xcSelectedCanvasHeight == 0) {
						xcSelectedCanvasHeight = XCConstants.XC_DEFAULT_CANVASHEIGHT;
					}
					iReporting.putExtra("xcSelectedCanvasWidth",
							xcSelectedCanvasWidth);
					iReporting.putExtra("xcSelectedCanvasHeight",
							xcSelectedCanvasHeight);
					iReporting.putExtra("xcFlashVars", tag.getFlashVars());

					iReporting.putExtra("is opened in home browser", true);

				}

				if (docType == 8) {
					iReporting.putExtra("hyperlink", tag.getHyperlinkURL());
				}

				// Sample mode raises the sample flag and, for type 1, builds the sample report
				// database. Otherwise the offline flag follows whether the document is downloaded.
				if (currentConn == null) {
					MobiDbUtility.setSample(true);
					if (docType == 1) {
						prepareSampleReport(docId);
					}
				} else {
					MobiDbUtility.setDocFromOffline(isDownloaded);
				}

				MobiDbUtility.setSnapShotArtifact(tag.isSnapshotArtifact());
				startActivity(iReporting);

			}
		}
		// Called directly on every path that reaches this point, including the re-download and
		// offline-dialog branches. It dismisses the popups and detaches the observer's views and
		// activity before the next screen comes up.
		onDestroyView();

	}

	/**
	 * The sample reports come with the app as report XML (assets/sample/<docId>.xml). The viewer
	 * reads a sample from its database in <db dir>/sample, which is built from that XML when it is
	 * missing, e.g. at the first open or after SplashActivity removed the old ones.
	 */
	private void prepareSampleReport(String docId) {
		// Skips the parse when the sample database already exists. An IOException from opening the
		// asset is only logged.
		if (new File(Utility.getDatabasePath(appContext) + "sample/" + docId).exists()) {
			return;
		}
		try {
			new XMLParser(appContext).parseXML(appContext.getAssets().open("sample/" + docId + ".xml"), false,
					docId, 0);
		} catch (java.io.IOException e) {
			sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
		}
	}

	/**
	 * Moves, rather than copies, <db dir>/<connId><folderType>/<docId> to the same path plus
	 * _temp, so folderType must start with a slash, for example /snapshot.
	 * cancelhandleForPersonalView moves it back on failure, and handlePersonalViewUpdate deletes
	 * it on success. Any exception is logged.
	 */
	public void makeFolderTempCopy(String docId, String folderType) {
		try {
			File tempFolderPath = getActivity().getDatabasePath(docId)
					.getParentFile();
			long connectionId = appContext.getConnDtl().getId();
			String persistentFolderPath = tempFolderPath.getAbsolutePath()
					+ "/" + connectionId + folderType + "/" + docId;
			File persistentTempDocObj = new File(persistentFolderPath);

			if (persistentTempDocObj.exists()) {

				persistentTempDocObj.renameTo(new File(persistentFolderPath
						+ "_temp"));
			}
		} catch (Exception e) {
			sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));

		}

	}

	/**
	 * Show the assign category dialog
	 * 
	 */
	public void quickActionAssignCategories(DocumentDetail tag) {
		// The categories dialog receives this fragment and the document, and the popup is
		// dismissed once the dialog is shown.
		sdmLogger.i(TAG, "QuickAction: assign categories");
		new CategoriesListDialogFragment(getActivity(), this, false, tag).show(
				getActivity().getSupportFragmentManager(), "categories");
		qa.dismiss();
	}

	/**
	 * Open the instance of the document
	 * 
	 * @param tag
	 *            Document Detail
	 */
	public void quickActionInstance(DocumentDetail tag) {
	    String mTitle = null;

	    boolean isDownloaded = (tag.getDownloadedAt() != null ? true : false);

	    if (!isDownloaded) {
	        getLatestInstanceFromServer(tag.getId(), tag);
	        MobiDbUtility.setViewOnTap(false);
	    } else {
	        String oldInstanceId = getOldInstanceId(tag.getId());
	        mTitle = tag.getName();
	        sdmLogger.i(TAG, "QuickAction: Open Instance of offline document with docId=" + tag.getId());
	        String updateFlag = tag.getUpdateFlag();
	        String instanceId = tag.getInstanceId();
	        boolean isUpdate = (updateFlag != null && (updateFlag.equals("16") || updateFlag
	                .equals("17")))
	                && (oldInstanceId != null && instanceId != null && !oldInstanceId.equals(instanceId));

	        ArrayList<InstanceInfo> instanceInfoList = new ArrayList<InstanceInfo>();
	        instanceInfoList.add(new InstanceInfo(tag.getId(), instanceId,
	                tag.getUpdateAt()));
	        getLatestInstance(tag, mTitle, isUpdate, instanceInfoList, instanceId, oldInstanceId);
	    }
	    qa.dismiss();
	}

	/**
	 * Show the quick action dialog with different actions for the perticular
	 * document
	 * 
	 */
	private View.OnClickListener onClickListenerInfo = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			v.setBackgroundResource(R.drawable.home_more_selected);
			final View anchor = (View) v.getParent().getParent()
					.getParent().getParent().getParent();
			DocumentDetail tag = (DocumentDetail) anchor.getTag();

			DocumentStatusChangeObservable docObservable = ((MobiContext) getActivity()
					.getApplicationContext()).getDocObservable();
			// After a finished operation, the document and its favorite state are read again from
			// the database, so the popup reflects the stored record.
			if (docObservable != null
					&& docObservable.getDocOperationStatus(tag.getId()) != null
					&& docObservable.getDocOperationStatus(tag.getId())
							.intValue() == 100) {
				tag = MobiDbUtility.readOfflineDocsByDocId(
						appContext, tag.getId());
				DocsCategoryTableAdapter adapter = new DocsCategoryTableAdapter(
						appContext);
				adapter.open();
				tag.setFavorite(adapter.isFavoriteDoc(tag.getId(), appContext
						.getConnDtl().getId()));
				adapter.close();
			}

			// alerterEnabling only ever sets these to true, so both are cleared first for this
			// document.
			showInstanceAction = false;
			showUpdateAction = false;
			dismissSoftKeyBoard();
			if (!isSample) {
				alerterEnabling(tag);
			}

			BaseConnection currentConnection = ((MobiContext) getActivity()
					.getApplicationContext()).getConnDtl();
			int docType = tag.getType().intValue();
			final String inboxFlag = tag.getInboxDocViewed();

			// A busy document gets the toast and the button's normal background back, instead of a
			// popup.
			if (docObservable != null
					&& docObservable.getDocOperationStatus(tag.getId()) != null
					&& docObservable.getDocOperationStatus(tag.getId())
							.intValue() != 100) {

				Toast.makeText(getActivity().getApplicationContext(),
						getString(R.string.mesg_download_in_progress),
						Toast.LENGTH_LONG).show();
				v.setBackgroundResource(R.drawable.home_more_selector);
			} else {

				boolean isDownloaded = (tag.getDownloadedAt() != null ? true
						: false);

				qa = new MobiDocQuickActions(getActivity()
						.getApplicationContext(), 1);

				qa.setOnDismissListener(new MobiDocQuickActions.OnDismissListener() {

					@Override
					public void onDismiss() {
						qa.dismiss();
					}
				});

				// Entry 46, labelled view, is always present; the remaining entries are added only
				// outside sample mode.
				MobiQuickActionsItem item = new MobiQuickActionsItem(
						46,
						getResources().getString(R.string.view), getResources()
								.getDrawable(R.drawable.home_quickaction_view));
				qa.addActionItem(item, getActivity());
				qa.setdocDetails(tag);

				if (!isSample) {
					// Inbox documents get a single toggle: mark as unread when already read, and
					// mark as read otherwise.
					if (inboxFlag != null && !tag.isSnapshotArtifact()) {
						if ("true".equalsIgnoreCase(inboxFlag)) {
							String title = getResources().getString(
									R.string.mark_as_unread);
							item = new MobiQuickActionsItem(50, title,
									getResources().getDrawable(
											R.drawable.inbox_mark_as_unread));
						} else {
							String title = getResources().getString(
									R.string.mark_as_read);
							item = new MobiQuickActionsItem(50, title,
									getResources().getDrawable(
											R.drawable.inbox_mark_as_read));
						}

						qa.addActionItem(item, getActivity());
					}

					if (tag.getInstanceId() != null
							&& !tag.isSnapshotArtifact()) {
						item = new MobiQuickActionsItem(45, getResources()
								.getString(R.string.view_instance), getResources()
								.getDrawable(R.drawable.home_quickaction_viewinstance));
						qa.addActionItem(item, getActivity());
					}

					// Add to device needs a document that is not downloaded, not secure, not a
					// snapshot and not type 102, on a connection that allows offline storage.
					if (!isDownloaded && currentConnection.isOfflineStorage()
							&& !tag.isSecure()
							&& docType != 102
							&& !tag.isSnapshotArtifact()) {
						item = new MobiQuickActionsItem(43, getResources()
								.getString(R.string.add_to_device), getResources()
								.getDrawable(R.drawable.home_quickaction_download));
						qa.addActionItem(item, getActivity());
					}

					if (isDownloaded) {
						item = new MobiQuickActionsItem(47,
								getResources().getString(
										R.string.remove_document),
								getResources().getDrawable(
										R.drawable.home_document_remove));
						qa.addActionItem(item, getActivity());

					}

					// Snapshots get update entry 55 when either flag is set, which goes to
					// performPersonalViewUpdate. Other documents get entry 48 when
					// showUpdateAction is set, which goes to quickActionUpdate.
					if (tag.isSnapshotArtifact()) {
						if (showUpdateAction || showInstanceAction) {
							item = new MobiQuickActionsItem(55, getResources()
									.getString(R.string.update), getResources()
									.getDrawable(R.drawable.home_document_update));
							qa.addActionItem(item, getActivity());
						}
					} else {
						if (showUpdateAction && !tag.isSnapshotArtifact()) {
							item = new MobiQuickActionsItem(48, getResources()
									.getString(R.string.update), getResources()
									.getDrawable(R.drawable.home_document_update));
							qa.addActionItem(item, getActivity());
						}
					}

					// Category assignment needs an editable connection and a downloaded document
					// that is not a snapshot.
					if (currentConnection.isEditable()
							&& tag.getDownloadedAt() != null
							&& !tag.isSnapshotArtifact()) {
						item = new MobiQuickActionsItem(52,
								getResources().getString(
										R.string.assign_categories),
								getResources().getDrawable(
										R.drawable.home_quickaction_add_category));
						qa.addActionItem(item, getActivity());
					}

					// Snapshots that are not favorites get neither favorite entry.
					if (tag.isFavorite() == false
							&& !tag.isSnapshotArtifact()) {
						item = new MobiQuickActionsItem(53,
								getResources().getString(
										R.string.add_to_favorites),
								getResources().getDrawable(
										R.drawable.home_quickaction_add_favorities));
						qa.addActionItem(item, getActivity());
					} else if (tag.isFavorite()) {
						item = new MobiQuickActionsItem(54,
								getResources().getString(
										R.string.remove_from_favorites),
								getResources().getDrawable(
										R.drawable.home_quickaction_remove_favorities));
						qa.addActionItem(item, getActivity());
					}
				}
				final DocumentDetail selectedDoc = tag;

				qa.setOnActionItemClickListener(new MobiDocQuickActions.OnActionItemClickListener() {
					@Override
					public void onItemClick(final MobiDocQuickActions source,
							final int pos, final int actionId) {

						// work_offline is read when the entry is picked, not when the popup was
						// built.
						SharedPreferences sprefs = PreferenceManager
								.getDefaultSharedPreferences(getActivity());
						isWorkOffline = sprefs.getBoolean("work_offline", false);

						if (qa.getActionItem(pos).getActionId() == 46) {
							quickActionOpen(selectedDoc);
						} else if (qa.getActionItem(pos).getActionId() == 43) {
							quickActionAddToHome(selectedDoc);
						} else if (qa.getActionItem(pos).getActionId() == 55) {
							performPersonalViewUpdate(selectedDoc);

						} else if (qa.getActionItem(pos).getActionId() == 48) {
							if (isWorkOffline) {
								showOfflineDialog();
							} else {
								quickActionUpdate(selectedDoc);
							}
						} else if (qa.getActionItem(pos).getActionId() == 50) {
							syncBiInboxStatus(selectedDoc, false);
						} else if (qa.getActionItem(pos).getActionId() == 47) {
							quickActionRemove(selectedDoc);
						} else if (qa.getActionItem(pos).getActionId() == 45) {
							quickActionInstance(selectedDoc);
						} else if (qa.getActionItem(pos).getActionId() == 52) {
							quickActionAssignCategories(selectedDoc);
						} else if (qa.getActionItem(pos).getActionId() == 53) {
							quickActionAddToFavorites(selectedDoc, anchor);
						} else if (qa.getActionItem(pos).getActionId() == 54) {
							quickActionRemoveFromFavorites(selectedDoc, anchor);
						}

					}
				});

				// The last argument is true here and false in the list version; otherwise both
				// popups are shown the same way.
				qa.show(anchor, v, true);
			}
		}

	};

	/**
	 * Show the quick action dialog for a document of the list view
	 */
	private View.OnClickListener itemClickListenerInfo = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			v.setBackgroundResource(R.drawable.home_more_selected);
			// List info button. It finds the group whose first document id equals the button's
			// tag, the last match winning. The tag must match some group, otherwise position stays
			// -1 when the list is indexed.
			final View anchor = (View) v.getParent().getParent();
			int position = -1;
			for (int i = 0; i < mGridItems.size(); i++) {
				ArrayList<DocumentDetail> docDetailList = mGridItems.get(i)
						.getDocDetailList();
				if (docDetailList.size() > 0
						&& docDetailList.get(0).getId().equals(v.getTag())) {
					position = i;
				}
			}
			DocumentDetail tag = mGridItems.get(position)
					.getDocDetailList().get(0);

			DocumentStatusChangeObservable docObservable = appContext
					.getDocObservable();
			if (docObservable != null
					&& docObservable.getDocOperationStatus(tag.getId()) != null
					&& docObservable.getDocOperationStatus(tag.getId())
							.intValue() == 100) {
				tag = MobiDbUtility.readOfflineDocsByDocId(appContext,
						tag.getId());
				DocsCategoryTableAdapter adapter = new DocsCategoryTableAdapter(
						appContext);
				adapter.open();
				tag.setFavorite(adapter.isFavoriteDoc(tag.getId(), appContext
						.getConnDtl().getId()));
				adapter.close();
			} else {
				// For documents without a finished operation, only the TTL is copied from the
				// offline record, when such a record exists.
				DocumentDetail offlineDoc = MobiDbUtility
						.readOfflineDocsByDocId(appContext, tag.getId());
				if (offlineDoc != null) {
					tag.setTtlInfo(offlineDoc.getTtlInfo());
				}
			}

			if (docObservable != null
					&& docObservable.getDocOperationStatus(tag.getId()) != null
					&& docObservable.getDocOperationStatus(tag.getId())
							.intValue() != 100) {
				Toast.makeText(getActivity().getApplicationContext(),
						getString(R.string.mesg_download_in_progress),
						Toast.LENGTH_LONG).show();
				v.setBackgroundResource(R.drawable.home_more_selector);
				return;
			}

			boolean isDownloaded = (tag.getDownloadedAt() != null ? true
					: false);

			showInstanceAction = false;
			showUpdateAction = false;
			dismissSoftKeyBoard();
			if (!isSample) {
				alerterEnabling(tag);
			}

			BaseConnection currentConnection = appContext.getConnDtl();
			final String inboxFlag = tag.getInboxDocViewed();

			qa = new MobiDocQuickActions(getActivity()
					.getApplicationContext(), 1);

			qa.setOnDismissListener(new MobiDocQuickActions.OnDismissListener() {

				@Override
				public void onDismiss() {
					qa.dismiss();
				}
			});

			MobiQuickActionsItem item = new MobiQuickActionsItem(46,
					getResources().getString(R.string.view), getResources()
							.getDrawable(R.drawable.home_quickaction_view));
			qa.addActionItem(item, getActivity());

			// Unlike the grid popup, this inbox toggle is added even in sample mode.
			if (inboxFlag != null && !tag.isSnapshotArtifact()) {
				if ("true".equalsIgnoreCase(inboxFlag)) {
					String title = getResources().getString(
							R.string.mark_as_unread);
					item = new MobiQuickActionsItem(50, title,
							getResources().getDrawable(
									R.drawable.inbox_mark_as_unread));
				} else {
					String title = getResources().getString(
							R.string.mark_as_read);
					item = new MobiQuickActionsItem(50, title,
							getResources().getDrawable(
									R.drawable.inbox_mark_as_read));
				}

				qa.addActionItem(item, getActivity());
			}

			qa.setdocDetails(tag);

			if (!isSample) {
				if (tag.getInstanceId() != null && !tag.isSnapshotArtifact()) {
					item = new MobiQuickActionsItem(45, getResources()
							.getString(R.string.view_instance), getResources()
							.getDrawable(R.drawable.home_quickaction_viewinstance));
					qa.addActionItem(item, getActivity());
				}

				if (!isDownloaded && currentConnection.isOfflineStorage()
						&& !tag.isSecure() && tag.getType().intValue() != 102
						&& !tag.isSnapshotArtifact()) {
					item = new MobiQuickActionsItem(43, getResources()
							.getString(R.string.add_to_device), getResources()
							.getDrawable(R.drawable.home_quickaction_download));
					qa.addActionItem(item, getActivity());
				}

				if (isDownloaded) {
					item = new MobiQuickActionsItem(47, getResources()
							.getString(R.string.remove_document), getResources()
							.getDrawable(R.drawable.home_document_remove));
					qa.addActionItem(item, getActivity());
				}

				if (tag.isSnapshotArtifact()) {
					if (showUpdateAction || showInstanceAction) {
						item = new MobiQuickActionsItem(55, getResources()
								.getString(R.string.update), getResources()
								.getDrawable(R.drawable.home_document_update));
						qa.addActionItem(item, getActivity());
					}
				} else {
					if (showUpdateAction && !tag.isSnapshotArtifact()) {
						item = new MobiQuickActionsItem(48, getResources()
								.getString(R.string.update), getResources()
								.getDrawable(R.drawable.home_document_update));
						qa.addActionItem(item, getActivity());
					}
				}

				if (currentConnection.isEditable()
						&& tag.getDownloadedAt() != null
						&& !tag.isSnapshotArtifact()) {
					item = new MobiQuickActionsItem(52, getResources()
							.getString(R.string.assign_categories), getResources()
							.getDrawable(R.drawable.home_quickaction_add_category));
					qa.addActionItem(item, getActivity());
				}

				if (tag.isFavorite() == false && !tag.isSnapshotArtifact()) {
					item = new MobiQuickActionsItem(53, getResources()
							.getString(R.string.add_to_favorites), getResources()
							.getDrawable(R.drawable.home_quickaction_add_favorities));
					qa.addActionItem(item, getActivity());
				} else if (tag.isFavorite()) {
					item = new MobiQuickActionsItem(54, getResources()
							.getString(R.string.remove_from_favorites), getResources()
							.getDrawable(R.drawable.home_quickaction_remove_favorities));
					qa.addActionItem(item, getActivity());
				}
			}
			final DocumentDetail selectedDoc = tag;

			qa.setOnActionItemClickListener(new MobiDocQuickActions.OnActionItemClickListener() {
				@Override
				public void onItemClick(final MobiDocQuickActions source,
						final int pos, final int actionId) {

					// Same dispatch as the grid popup, except that isWorkOffline keeps its last
					// value instead of being reread here.
					if (qa.getActionItem(pos).getActionId() == 46) {
						quickActionOpen(selectedDoc);
					} else if (qa.getActionItem(pos).getActionId() == 43) {
						quickActionAddToHome(selectedDoc);
					} else if (qa.getActionItem(pos).getActionId() == 47) {
						quickActionRemove(selectedDoc);
					} else if (qa.getActionItem(pos).getActionId() == 55) {
						performPersonalViewUpdate(selectedDoc);
					} else if (qa.getActionItem(pos).getActionId() == 48) {
						if (isWorkOffline) {
							showOfflineDialog();
						} else {
							quickActionUpdate(selectedDoc);
						}
					} else if (qa.getActionItem(pos).getActionId() == 50) {
						syncBiInboxStatus(selectedDoc, false);
					} else if (qa.getActionItem(pos).getActionId() == 45) {
						quickActionInstance(selectedDoc);
					} else if (qa.getActionItem(pos).getActionId() == 52) {
						quickActionAssignCategories(selectedDoc);
					} else if (qa.getActionItem(pos).getActionId() == 53) {
						quickActionAddToFavorites(selectedDoc, anchor);
					} else if (qa.getActionItem(pos).getActionId() == 54) {
						quickActionRemoveFromFavorites(selectedDoc, anchor);
					}

				}
			});

			qa.show(anchor, v, false);
		}
	};

	@Override
	public void onDestroyView() {
		// Called by the framework and also directly by invokeAppropriateIntent. The shared
		// observer drops its document-to-view mappings and its activity, because those views
		// belong to this view hierarchy.
		super.onDestroyView();
		// Dismiss the quick actions view if it is displayed
		if (qa != null) {
			qa.dismiss();
		}

		// Dismiss the sort and filter actions view if it is being displayed
		if (sqa != null) {
			sqa.dismiss();
		}

		// Release the document status observer
		DocumentStatusChangeObserver docObserver = appContext
				.getDocObserver();

		if (docObserver != null) {
			docObserver.clearDocIdtoViewMapping();
			docObserver.clearDocIdtoNotificationViewMapping();
			docObserver.setActivity(null);
		}

	}

	private View.OnTouchListener onTouchListenerSort = new View.OnTouchListener() {

		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			// Returns false, so the touch still produces the click handled in onCreateView.
			lastXX = event.getRawX();
			lastYY = event.getRawY();
			return false;
		}
	};

	/**
	 * Obtain the InstanceID of the document for the Selected DocId from DB.
	 */
	private String getOldInstanceId(String docId) {
		// Reads the instance id stored for the document in the instance table; callers treat null
		// as no old instance.
		String oldInstanceId = null;
		InstanceInfoTableAdapter instanceTableAdapter = new InstanceInfoTableAdapter(
				getActivity());
		oldInstanceId = instanceTableAdapter.getOldInstanceIdFromDb(docId);
		return oldInstanceId;
	}

	public static int getOnScrollState() {
		return onScrollState;
	}

	public void setOnScrollState(int onScrollState) {
		// An instance setter that writes a static field, so every instance sees the value.
		BrowseTabFragment.onScrollState = onScrollState;
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(final AbsListView view,
							 final int firstVisibleItem,
							 final int visibleItemCount,
							 final int totalItemCount) {

            // Pull-to-refresh is enabled only when the list shows its first row, a connection
            // exists, manual_work_offline is off and both drawers are closed. API 17 and later
            // check START and END gravity; older versions check LEFT and RIGHT.
            DrawerLayout mDrawerLayout = ((HomeActionBarActivity) getActivity()).getmDrawerLayout();

                Boolean isManualWorkOffline = PreferenceManager
                        .getDefaultSharedPreferences(getActivity()).getBoolean("manual_work_offline",
                                                                               false);
                if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (firstVisibleItem == 0 &&
                        appContext.getConnDtl() != null &&
                        !isManualWorkOffline && mDrawerLayout != null &&
                        !mDrawerLayout.isDrawerOpen(Gravity.START) &&
                        !mDrawerLayout.isDrawerOpen(Gravity.END)) {
                        ((HomeActionBarActivity) getActivity()).getSwipeView().setEnabled(true);
                    } else {
                        ((HomeActionBarActivity) getActivity()).getSwipeView().setEnabled(false);
                    }
                } else {
                    if (firstVisibleItem == 0 &&
                        appContext.getConnDtl() != null &&
                        !isManualWorkOffline && mDrawerLayout != null &&
                        !mDrawerLayout.isDrawerOpen(Gravity.LEFT) &&
                        !mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        ((HomeActionBarActivity) getActivity()).getSwipeView().setEnabled(true);
                    } else {
                        ((HomeActionBarActivity) getActivity()).getSwipeView().setEnabled(false);
                    }
                }
		}

		@Override
		public void onScrollStateChanged(final AbsListView view,
				final int scrollState) {

			DocumentStatusChangeObservable docObservable = ((MobiContext) getActivity()
					.getApplicationContext()).getDocObservable();

			if (docObservable != null && docObservable.getDocCountInQueue() > 0) {
				setOnScrollState(scrollState);
			} else {
				setOnScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			}

		}
	};

	/**
	 * Rolls back a cancelled or failed personal-view update. It closes the document's database and
	 * deletes the parent's offline database. Then, if the _temp backup from makeFolderTempCopy
	 * exists, it removes the partial snapshot folder and moves the backup back; for example, <db
	 * dir>/3/snapshot/S_temp becomes <db dir>/3/snapshot/S.
	 */
	private void cancelhandleForPersonalView(String docId, String parentDocId) {
		closeOpenDB(docId);
		long connectionId = ((MobiContext) getActivity()
				.getApplicationContext()).getConnDtl().getId();
		String xclDocDbPath = new File(getActivity().getDatabasePath(docId)
				.getParent()
				+ "/"
				+ connectionId
				+ "/offline").getAbsolutePath()
				+ "/"
				+ parentDocId;
		getActivity().deleteDatabase(xclDocDbPath);
		try {

			File tempFolderPath = getActivity().getDatabasePath(docId)
					.getParentFile();
			String persistentFolderPath = tempFolderPath.getAbsolutePath()
					+ "/" + connectionId + "/" + "snapshot" + "/" + docId;
			String snapshotTempFolderPath = persistentFolderPath + "_temp";
			File persistentTempDocObj = new File(snapshotTempFolderPath);
			if (persistentTempDocObj.exists()) {
				File persistentDocObj = new File(persistentFolderPath);
				// When removeDirectory fails, a plain delete is tried before the backup is
				// renamed.
				if (!FileUtility.removeDirectory(persistentDocObj)) {

					persistentDocObj.delete();
				}
				persistentTempDocObj.renameTo(persistentDocObj);
			}
		} catch (Exception e) {
			sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
		}
	}

	/**
	 * Rolls back a normal document update: it closes the document's database, then deletes both
	 * <offline>/<docId> and the working copy <offline>/<docId>.tmp.
	 */
	private void cancelhandle(String docId) {
		closeOpenDB(docId);
		long connectionId = ((MobiContext) getActivity()
				.getApplicationContext()).getConnDtl().getId();
		String xclDocDbPath = new File(getActivity().getDatabasePath(docId)
				.getParent()
				+ "/"
				+ connectionId
				+ "/offline").getAbsolutePath()
				+ "/"
				+ docId;
		getActivity().deleteDatabase(xclDocDbPath);
		String xcTempDocDbPath = new File(getActivity().getDatabasePath(
				docId + "_temp").getParent()
				+ "/"
				+ connectionId
				+ "/offline").getAbsolutePath()
				+ "/"
				+ docId + ".tmp";

		getActivity().deleteDatabase(xcTempDocDbPath);
	}
	/**
	 * Quick Action Add to Favorites
	 */
	public void quickActionAddToFavorites(DocumentDetail tag, View anchor) {
		String docId = tag.getId();

		CategoryInfo favorites = MobiDbUtility.getFavoriteCategory();
		MobiDbUtility.insertCategoryDocRelationshipForCategory(
				getActivity().getApplicationContext(), favorites, docId, false,
				-888, connId);

		ImageView favView = (ImageView) anchor.findViewById(R.id.img_fav);
		favView.setVisibility(View.VISIBLE);
		tag.setFavorite(true);
		qa.dismiss();

	}

	/**
	 * Quick Action Add to Home
	 */
	public void quickActionAddToHome(DocumentDetail tag) {

		Utility.recordEndToEndTime("AddToHome", "AddToHomeTotal");
		sdmLogger.i("onLongClick()", "Add document to Home");
		String docId = tag.getId();

		BaseConnection currentConnection = (((MobiContext) getActivity()
				.getApplicationContext()).getConnDtl());

		DocumentStatusChangeObservable docObservable = ((MobiContext) getActivity()
				.getApplicationContext()).getDocObservable();

		if (docObservable != null
				&& docObservable.getDocOperationStatus(docId) != null
				&& docObservable.getDocOperationStatus(docId).intValue() != 100) {
			Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.mesg_download_in_progress),
					Toast.LENGTH_LONG).show();
		}
		// A document without a download time gets the current local time in the pattern hh:mm,
		// d/MM/yyyy.
		if (tag.getDownloadedAt() == null) {
			Date theDate = new Date();
			TimeZone tz = TimeZone.getDefault();
			SimpleDateFormat dateformat = new SimpleDateFormat(
					"hh:mm, d/MM/yyyy", Locale.getDefault());
			dateformat.setTimeZone(tz);
			tag.setDownloadedAt(dateformat.format(theDate));
		}

		if (currentConnection != null) {
			// TTL: the document's own TTL is kept when it is not -1 and is at most the
			// connection's; otherwise the connection's TTL is used, and no connection gives 0. For
			// example, with a connection TTL of 30, a document TTL of 10 stays 10, while 45 or -1
			// becomes 30.
			if (currentConnection.getOfflineStorageTTL() >= tag.getTtlInfo()
					&& tag.getTtlInfo() != -1) {
				tag.setTtlInfo(tag.getTtlInfo());
			} else {
				tag.setTtlInfo(currentConnection.getOfflineStorageTTL());
			}

		} else {

			tag.setTtlInfo(0);
		}

		// Checked in order. An expiry date before today shows the not-saved dialog. A connection
		// without offline storage, or a secure document, shows a toast. A document that is not
		// downloaded is queued. Anything else shows the already-downloaded toast.
		Date expiryDt = Utility.getExpiryDate(getActivity(), tag);
		Date currentDate = new Date(Utility.removeTimeFromDate(
				System.currentTimeMillis()).getTimeInMillis());
		if (expiryDt != null && expiryDt.compareTo(currentDate) < 0) {
			UIUtility.showDocNotSavedDialog(getActivity());
		} else if (currentConnection != null
				&& (!currentConnection.isOfflineStorage() || tag.isSecure() == true)) {
			Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.cannot_save_doc),
					Toast.LENGTH_LONG).show();
		} else if (MobiDbUtility.idDocDownloaded(getActivity(), docId) == false) {
			if (currentConnection != null) {
				addDocumentToHome(tag, currentConnection.getId());
			}
		} else {
			Toast.makeText(
					getActivity().getApplicationContext(),
					getResources().getString(
							R.string.mesg_already_downloaded),
					Toast.LENGTH_LONG).show();
		}

		// Set on every outcome, including the refusals above.
		MobiDbUtility.setDocFromOffline(true);

		if (qa != null) {
			qa.dismiss();
		}
	}

	/**
	 * Quick Action BI Inbox Mark as Read / Unread. After updating the read /
	 * unread status on server, update the same in local db.
	 * 
	 */
	private void syncBiInboxStatus(final DocumentDetail tag, final boolean isOpenDoc) {
		// Pushes one document's read or unread state to the server on a BIInboxSyncThread, with
		// rotation locked until the handler finishes. A current value of true sends 51 and
		// anything else sends 50. On success, handleBIInboxSync flips the flag locally.
		UIUtility.lockScreenRotation(getActivity());
		final String docId = tag.getId();
		String instanceId = tag.getIid();
		final String flagsToUpdate = tag.getInboxDocViewed();

		sdmLogger
				.i(TAG,
						"Sync BI Inbox: Update Inbox document with read/unread statis for docId="
								+ docId);
			Handler handler = new Handler() {
				@Override
				public void handleMessage(final Message msg) {
					// Case 938 is the success path. Cases 10 and 41 show an error and run
					// handleUpdate(false), which rolls back and reopens home. Case 29 only changes
					// the dialog text.
					switch (msg.what) {
					case 10:
						getActivity().setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						clearDialog();
						showErrorDialog(getResources().getString(
								R.string.download_failed));
						handleUpdate(false, tag.getId(), tag.getType());
						break;
					case 29:
						dialogFragment = (CustomProgressDialogFragment) getActivity()
								.getSupportFragmentManager().findFragmentByTag(
										"DocDownload");
						if (dialogFragment != null) {
							dialogFragment.updateUI(getResources().getString(
									R.string.pg_show_update));
						}
						break;
					case 33:
						clearDialog();
						showSessionTimeoutDialog();
						break;
					case 938:
						clearDialog();
						getActivity().setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						handleBIInboxSync(true, tag, flagsToUpdate, isOpenDoc);
						break;
					case 41:
						getActivity().setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						clearDialog();
						if (docDataThread != null) {
							String err = docDataThread.getErrMsg();
							if (err != null) {

								showErrorDialog(err);
							} else {
								showErrorDialog(getResources().getString(
										R.string.download_failed));
							}
						}
						handleUpdate(false, tag.getId(), tag.getType());
						break;

					default:
						break;
					}
				}

			};

			if (flagsToUpdate != null
					&& flagsToUpdate.equalsIgnoreCase("true")) {
				// Update the mark as read status to unread status to the server
				biInboxSyncThread = new BIInboxSyncThread(instanceId,
						51,
						getActivity(), handler);
			} else {
				// Update the mark as unread status to the mark as read status
				// and to the server while opening the doc
				biInboxSyncThread = new BIInboxSyncThread(instanceId,
						50,
						getActivity(), handler);
			}

			// currentRunningThread is 62 on this path, so threadHandlingForCancel leaves
			// docDataThread alone. Cancelling clears the running flag, unlocks rotation and
			// removes the dialog.
			View.OnClickListener cancelListener = new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					Utility.setRunningRequired(false);
					threadHandlingForCancel();

					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					clearDialog();

				}
			};

			// Shown under the DocDownload tag, which the argument-less clearDialog calls in the
			// handler remove.
			showProgessDialog(
					getResources().getString(R.string.mesg_syncing_with_server),
					cancelListener);
			setCurrentRunningThread(62);
			MobiDbUtility.setDocFromOffline(true);
			Utility.setRunningRequired(true);
			biInboxSyncThread.start();

	}

	/**
	 * Handling of Inbox operations
	 * 
	 * @param success
	 * @param tag
	 * @param flagsToUpdate
	 * @param isOpenDoc
	 * 
	 */
	private void handleBIInboxSync(boolean success, DocumentDetail tag,
			String flagsToUpdate, boolean isOpenDoc) {
		// Flips the inbox flag: true becomes false, and anything else, null included, becomes
		// true. The new value is written to both the server and the offline property tables. A
		// popup toggle then reopens home to redraw; an open request continues into
		// invokeAppropriateIntent, whose unread check now sees the new value.
		OfflineDocsTableAdapter offTblAdapter = null;
		ServerDocsTableAdapter serTblAdapter = null;
		serTblAdapter = new ServerDocsTableAdapter(getActivity());
		offTblAdapter = new OfflineDocsTableAdapter(getActivity());
		tag.setInboxDocViewed((flagsToUpdate != null && flagsToUpdate
				.equalsIgnoreCase("true")) ? "false" : "true");
		// update mark as read status into server doc add prop table
		serTblAdapter.updateDocAddtnlProps(tag);

		// update mark as read status into offline doc add prop table
		offTblAdapter.updateDocAddtnlProps(tag);
		if (!isOpenDoc) {
			Intent intent = new Intent(getActivity(),
					HomeActionBarActivity.class);
			intent.putExtra("is_sample_home", false);
			intent.putExtra("is_retrieve_server_doc", false);
			getActivity().startActivity(intent);
		} else {
			invokeAppropriateIntent(tag);
		}

	}

	/**
	 * Finish a personal view update and reopen the home screen
	 */
	private void handlePersonalViewUpdate(boolean success, String docId,
			String parentDocId, int docType) {
		// Ends a personal-view replay. On success it deletes the _temp backup, copies the parent's
		// database into the snapshot folder, copies the parent's latestInstanceId and updatedAt
		// onto the snapshot's offline row and clears its update flag. On failure it restores the
		// backup. Either way, personal views (-999) become the selected category and home reopens.
		if (pvCursor != null) {
			pvCursor.close();
		}
		if (success) {
			ServerDocsTableAdapter serTblAdapter = new ServerDocsTableAdapter(
					getActivity());
			OfflineDocsTableAdapter offTblAdapter = new OfflineDocsTableAdapter(
					getActivity());
			long connectionId = appContext.getConnDtl().getId();
			File snapshotFolder = new File(getActivity().getDatabasePath(docId)
					.getParent() + "/" + connectionId + "/snapshot");
			File tempFolder = new File(snapshotFolder.getAbsolutePath() + "/"
					+ docId + "_temp");
			if (tempFolder.exists()) {
				FileUtility.deleteAllFiles(tempFolder);
			}
			tempFolder.delete();
			FileUtility.copyDBtoSnapShotFolder(docId, parentDocId,
					connectionId, appContext);
			// Values are read without moving the cursors, so both fetch methods must return
			// cursors already positioned on their row.
			Cursor docCursor = serTblAdapter
					.fetchAllServerDocsByDocId(parentDocId);
			Cursor mCursor = offTblAdapter.fetchAllOfflineDocsByDocId(docId);
			String updateFlgFromDB = mCursor.getString(mCursor
					.getColumnIndex("updateFlag"));
			offTblAdapter.updateOfflineDoc(docId, docCursor
					.getString(docCursor.getColumnIndex("latestInstanceId")),
					"latestInstanceId");
			offTblAdapter.updateOfflineDoc(docId, docCursor
					.getDouble(docCursor.getColumnIndex("updatedAt")),
					"updatedAt");
			if (updateFlgFromDB != null) {
				offTblAdapter.updateOfflineDoc(docId, null, "updateFlag");
			}
			docCursor.close();
			mCursor.close();
		} else {
			cancelhandleForPersonalView(docId, parentDocId);
		}
		appContext.setCategoryIdForHoneyCombCategoryListView(-999);
		// Tablets also pass is_retrieve_server_doc false, and they highlight the drawer entry that
		// was selected when the view was created.
		if (!UIUtility.isHoneycombTablet(getActivity())) {
			Intent intent = new Intent(getActivity(),
					HomeActionBarActivity.class);
			intent.putExtra("is_sample_home", false);
			getActivity().startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(),
					HomeActionBarActivity.class);
			intent.putExtra("is_sample_home", false);
			intent.putExtra("is_retrieve_server_doc", false);
			getActivity().startActivity(intent);
			setCategorySelection(mPreviousCategoryIdForHoneyCombListView);
		}
	}

	/**
	 * Finish a document update and reopen the home screen
	 */
	private void handleUpdate(boolean success, String docId, int docType) {
		// Ends a document update. On success it deletes the _temp database and the old one
		// (<docId> for type 1, <docId>.encr otherwise), re-encrypts through
		// Utility.encriptDocumentFile with code 9, and copies the server's updatedAt. A stored
		// flag of 1 becomes null and any other flag becomes 16, for example 17 becomes 16. On
		// failure, cancelhandle runs. Home reopens in both cases.
		if (success) {
			ServerDocsTableAdapter serTblAdapter = new ServerDocsTableAdapter(
					getActivity());
			OfflineDocsTableAdapter offTblAdapter = new OfflineDocsTableAdapter(
					getActivity());
			long connectionId = appContext.getConnDtl().getId();
			File offlineFolder = new File(getActivity().getDatabasePath(docId)
					.getParent() + "/" + connectionId + "/offline");
			String tempDocDbPath = offlineFolder.getAbsolutePath() + "/"
					+ docId + "_temp";
			getActivity().deleteDatabase(tempDocDbPath);
			String docDbPath;
			if (docType == 1) {
				docDbPath = offlineFolder.getAbsolutePath() + "/" + docId;
			} else {
				docDbPath = offlineFolder.getAbsolutePath() + "/" + docId
						+ ".encr";
			}
			getActivity().deleteDatabase(docDbPath);
			Utility.encriptDocumentFile(getActivity(), 9, docId, docType, false);
			Cursor docCursor = serTblAdapter.fetchAllServerDocsByDocId(docId);
			Cursor mCursor = offTblAdapter.fetchAllOfflineDocsByDocId(docId);
			String updateFlgFromDB = mCursor.getString(mCursor
					.getColumnIndex("updateFlag"));
			offTblAdapter.updateOfflineDoc(docId, docCursor
					.getDouble(docCursor.getColumnIndex("updatedAt")),
					"updatedAt");
			if (updateFlgFromDB != null) {
				offTblAdapter.updateOfflineDoc(docId,
						updateFlgFromDB.equals("1") ? null : "16",
						"updateFlag");
			}
			docCursor.close();
			mCursor.close();
		} else {
			cancelhandle(docId);
		}
		Intent intent = new Intent(getActivity(), HomeActionBarActivity.class);
		intent.putExtra("is_sample_home", false);
		intent.putExtra("is_retrieve_server_doc", false);
		getActivity().startActivity(intent);
	}

	/**
	 * Update a personal view by replaying its saved operations on a fresh
	 * copy of the parent document
	 */
	private void performPersonalViewUpdate(final DocumentDetail tag) {
		// Replays a type 1 personal view on a fresh copy of its parent. The snapshot folder is
		// first moved aside as a backup, then a DocumentDataThread fetches the parent. The handler
		// starts one PersonalViewUpdateThread per saved operation and finishes through
		// handlePersonalViewUpdate.
		final String docId = tag.getId();
		if (isWorkOffline) {
			showOfflineDialog();
		} else {
			UIUtility.lockScreenRotation(getActivity());
			sdmLogger.i(TAG, "QuickAction: Update offline document with docId="
					+ docId);
			MobiDbUtility.setSnapShotArtifact(false);
			// The mode follows whether the document has an instance.
			if (tag.getInstanceId() != null) {
				((MobiContext) getActivity().getApplicationContext())
						.setMode("/instance");
			} else {
				((MobiContext) getActivity().getApplicationContext())
						.setMode("/offline");
			}
			sqLiteDBHandler = SQLiteDBHandler.getInstance(getActivity()
					.getApplicationContext(), docId);
			// The snapshot's open database is closed and its handler reset before its folder is
			// moved aside.
			if (sqLiteDBHandler != null
					&& sqLiteDBHandler.getSqLiteDatabase().isOpen()) {
				sqLiteDBHandler.closeSQLiteDB();
				sqLiteDBHandler.resetHandler();
			}
			MobiDbUtility.readAvailableDocsByDocId(getActivity(), docId);
			makeFolderTempCopy(docId, "/snapshot");
			if (tag.getType().intValue() == 1) {
				Handler handler = new Handler() {
					@Override
					public void handleMessage(final Message msg) {
						switch (msg.what) {
						// Parent fetched. Opens the saved operations for this snapshot and starts
						// a thread on the first row. An empty or null cursor breaks out to the
						// success tail with nothing replayed.
						case 9: {
							getActivity().setRequestedOrientation(
									ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
							SnapshotOperationsTableAdapter snapshotAdapter = new SnapshotOperationsTableAdapter(
									appContext);
							pvCursor = snapshotAdapter.fetchSnapshotOperations(
									tag.getId(), appContext.getConnDtl().getId());
							if (pvCursor != null) {
								pvCursor.moveToFirst();
								if (!pvCursor.isAfterLast()) {
									String requestParam = pvCursor.getString(pvCursor
											.getColumnIndex("request_Param"));
									String responseParam = pvCursor.getString(pvCursor
											.getColumnIndex("response_Param"));
									int reportId = pvCursor.getInt(pvCursor
											.getColumnIndex("report_Id"));
									pvUpdateThread = new PersonalViewUpdateThread(
											requestParam, responseParam,
											tag.getParent(), reportId,
											getActivity(), this,
											tag.isSnapshotCreateFromInstance());
									pvUpdateThread.start();
									setCurrentRunningThread(3);
									return;
								}
							}
							break;
						}
						case 10:
						case 84:
							getActivity().setRequestedOrientation(
									ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
							clearDialog("DocUpdate");
							showErrorDialog(getResources().getString(
									R.string.download_failed));
							handlePersonalViewUpdate(false, tag.getId(),
									tag.getParent(), tag.getType());
							return;
						// Starts another fetch of the parent in mode 9 with the same instance
						// flags. Unlike the first fetch, this thread is not marked as a fresh
						// copy.
						case 12:
							docDataThread = new DocumentDataThread(
									tag.getParent(), 9, getActivity(), this);
							if (tag.getInstanceId() != null) {
								if (tag.isSnapshotCreateFromInstance()) {
									docDataThread.setIsInstance(true);
									MobiDbUtility.setIsPvInstance(true);
								} else {
									docDataThread.setIsInstance(false);
									MobiDbUtility.setIsPvInstance(false);
								}
							}
							docDataThread.start();
							setCurrentRunningThread(3);
							return;
						case 29:
							dialogFragment = (CustomProgressDialogFragment) getActivity()
									.getSupportFragmentManager()
									.findFragmentByTag("DocUpdate");
							if (dialogFragment != null) {
								dialogFragment.updateUI(getResources()
										.getString(R.string.pg_show_update));
							}
							return;
						case 33:
							clearDialog("DocUpdate");
							showSessionTimeoutDialog();
							handlePersonalViewUpdate(false, tag.getId(),
									tag.getParent(), tag.getType());
							return;
						case 41:
							getActivity().setRequestedOrientation(
									ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
							clearDialog("DocUpdate");
							if (docDataThread != null) {
								String err = docDataThread.getErrMsg();
								if (err == null) {
									showErrorDialog(getResources().getString(
											R.string.download_failed));
									handlePersonalViewUpdate(false,
											tag.getId(), tag.getParent(),
											tag.getType());
									return;
								}
								showErrorDialog(err);
							}
							handlePersonalViewUpdate(false, tag.getId(),
									tag.getParent(), tag.getType());
							return;
						case 83: {
							// Each finished operation moves the cursor to the next row. A cursor
							// already closed by cancel or completion makes late messages a no-op.
							// With no row left, for example after the third of three operations,
							// the handler breaks out to the success tail.
							if (pvCursor != null && pvCursor.isClosed()) {
								return;
							}
							if (pvCursor != null) {
								pvCursor.moveToNext();
								if (!pvCursor.isAfterLast()) {
									String requestParam = pvCursor.getString(pvCursor
											.getColumnIndex("request_Param"));
									String responseParam = pvCursor.getString(pvCursor
											.getColumnIndex("response_Param"));
									int reportId = pvCursor.getInt(pvCursor
											.getColumnIndex("report_Id"));
									pvUpdateThread = new PersonalViewUpdateThread(
											requestParam, responseParam,
											tag.getParent(), reportId,
											getActivity(), this,
											tag.isSnapshotCreateFromInstance());
									pvUpdateThread.start();
									setCurrentRunningThread(3);
									return;
								}
							}
							break;
						}
						// Unknown codes return without touching the replay.
						default:
							return;
						}
						// No saved operation left to replay
						getActivity().setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						handlePersonalViewUpdate(true, tag.getId(),
								tag.getParent(), tag.getType());
						clearDialog("DocUpdate");
					}
				};
				// Personal views created from an instance mark the parent fetch as an instance
				// fetch.
				if (tag.getInstanceId() != null) {
					if (tag.isSnapshotCreateFromInstance()) {
						MobiDbUtility.setIsPvInstance(true);
					} else {
						MobiDbUtility.setIsPvInstance(false);
					}
				}
				docDataThread = new DocumentDataThread(tag.getParent(), 9,
						getActivity(), handler);
				// Only this first fetch is marked as a fresh copy; the thread that case 12 creates
				// is not.
				docDataThread.setFreshCopy(true);
				// Cancel stops the fetch, closes the cursor so late replay messages are ignored,
				// and rolls back through the routine that matches the document: the snapshot
				// rollback or the plain one.
				View.OnClickListener cancelListener = new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						Utility.setRunningRequired(false);
						threadHandlingForCancel();
						if (pvCursor != null) {
							pvCursor.close();
						}
						if (tag.isSnapshotArtifact()) {
							cancelhandleForPersonalView(docId, tag.getParent());
						} else {
							cancelhandle(docId);
						}
						getActivity().setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						clearDialog("DocUpdate");
					}
				};
				// Shown under DocUpdate, the tag that every clearDialog call in this handler uses.
				showProgessDialog("DocUpdate",
						getResources().getString(R.string.pg_show_update),
						cancelListener);
				setCurrentRunningThread(3);
				MobiDbUtility.setDocFromOffline(true);
				Utility.setRunningRequired(true);
				docDataThread.start();
			}
		}
	}

	/**
	 * Quick Action Open
	 */
	public void quickActionOpen(DocumentDetail tag) {
		// Rotation is locked before the check; a busy document only gets the toast.
		UIUtility.lockScreenRotation(getActivity());

		DocumentStatusChangeObservable docObservable = ((MobiContext) getActivity()
				.getApplicationContext()).getDocObservable();
		if (docObservable != null
				&& docObservable.getDocOperationStatus(tag.getId()) != null
				&& docObservable.getDocOperationStatus(tag.getId()).intValue() != 100) {

			Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.mesg_download_in_progress),
					Toast.LENGTH_LONG).show();
		} else {
			invokeAppropriateIntent(tag);
		}

	}

	/**
	 * Quick Action remove
	 */
	public void quickActionRemove(DocumentDetail tag) {
		String docId = tag.getId();
		// Deletion is left to the confirmation dialog, which receives the document's id, type and
		// snapshot flag.
		new ConfirmationDeleteDocumentFragment(R.string.delete_document, docId,
				tag.getType(), tag.isSnapshotArtifact()).show(getFragmentManager(),
				getActivity().getResources().getString(R.string.delete_document));
		qa.dismiss();

	}

	protected void showSessionTimeoutDialog() {

		SessionTimeOutDialogFragment sessionDialog = SessionTimeOutDialogFragment
				.newInstance(R.string.session_timeout);
		sessionDialog.show(getActivity().getSupportFragmentManager(),
				"Session Timeout");

	}

	/**
	 * Quick Action Update
	 */
	public void quickActionUpdate(DocumentDetail tag) {
		// Chooses the update by flag. Flag 1 refreshes the properties and starts operation 48.
		// Flag 16 with a changed instance starts 45. Flag 17 with a changed instance starts 56,
		// and 17 with no old instance or the same one starts 48, both after preDocUpdate. Anything
		// else, for example 16 with the same instance, only clears the stored flag. The tag's flag
		// then becomes an empty string.
		Utility.recordEndToEndTime("DocumentUpdate", "DocumentUpdateTotal");

		String updateFlag = tag.getUpdateFlag();
		OfflineDocsTableAdapter offTblAdapter = null;
		String oldInstanceId = getOldInstanceId(tag.getId());
		if (updateFlag != null) {
			if (updateFlag.equals("1")) {
				preDocUpdate(tag);
				offTblAdapter = new OfflineDocsTableAdapter(getActivity());
				offTblAdapter.updateDocAddtnlProps(tag);
				OperationManagement.getInstance(
						getActivity().getApplicationContext()).startDownload(
						tag, 48, false);
			} else if (updateFlag.equals("16") && oldInstanceId != null
					&& !oldInstanceId.equals(tag.getInstanceId())) {
				OperationManagement.getInstance(
						getActivity().getApplicationContext()).startDownload(
						tag, 45, false);
			} else if (updateFlag.equals("17") && oldInstanceId != null
					&& !oldInstanceId.equals(tag.getInstanceId())) {
				preDocUpdate(tag);
				OperationManagement.getInstance(
						getActivity().getApplicationContext()).startDownload(
						tag, 56, false);
			} else if (updateFlag.equals("17")
					&& (oldInstanceId == null || oldInstanceId.equals(tag
							.getInstanceId()))) {
				preDocUpdate(tag);
				OperationManagement.getInstance(
						getActivity().getApplicationContext()).startDownload(
						tag, 48, false);
			} else {
				OfflineDocsTableAdapter adapter = new OfflineDocsTableAdapter(
						getActivity());

				Cursor docCursor = adapter
						.fetchAllOfflineDocsByDocId(tag.getId());

				adapter.updateOfflineDoc(tag.getId(), null, "updateFlag");

				docCursor.close();
			}
			tag.setUpdateFlag("");
		}
	}

	/**
	 * Used for Add to Home time update doc properties
	 * 
	 * @param tag
	 *            Document object
	 */
	private void preDocUpdate(DocumentDetail tag) {

		// Closes any open database for the document. It then stamps the available-document record
		// with the current local time as its download time and writes it into the offline table
		// for the current connection.
		SQLiteDBHandler sqLiteDBHandler = SQLiteDBHandler.getInstance(
				getActivity().getApplicationContext(), tag.getId());

		if (sqLiteDBHandler != null) {
			SQLiteDatabase temp = sqLiteDBHandler.getSqLiteDatabase();

			if (temp != null && temp.isOpen()) {
				sqLiteDBHandler.closeSQLiteDB();
				sqLiteDBHandler.resetHandler();
			}
		}

		BaseConnection connection = ((MobiContext) getActivity()
				.getApplicationContext()).getConnDtl();
		DocumentDetail docTemp = MobiDbUtility.readAvailableDocsByDocId(
				getActivity(), tag.getId());

		Date theDate = new Date();
		TimeZone tz = TimeZone.getDefault();
		SimpleDateFormat dateformat = new SimpleDateFormat("hh:mm, d/MM/yyyy",
				Locale.getDefault());
		dateformat.setTimeZone(tz);
		if (docTemp != null) {
			docTemp.setDownloadedAt(dateformat.format(theDate));
		}

		MobiDbUtility.updateOfflineDoc(getActivity(), docTemp,
				connection.getId());

	}

	/**
	 * Quick Action Remove from Favorites
	 */
	public void quickActionRemoveFromFavorites(DocumentDetail vTag,
			View vAnchorView) {
		// Deletes the favorite link, hides the star and clears the tag's favorite flag. The list
		// is rebound only when favorites (-888) is on screen, so the document leaves that view at
		// once.
		String docId = vTag.getId();
		try {
			DocsCategoryTableAdapter temp = new DocsCategoryTableAdapter(
					getActivity().getApplicationContext());
			temp.open();
			temp.deleteDocFromFavoriteByConnId(connId, docId);
			temp.close();
		} catch (SQLiteException e) {
			SDMLogger.getInstance(getActivity().getApplicationContext())
					.e(TAG, Arrays.toString(e.getStackTrace()));

		}

		ImageView favView = (ImageView) vAnchorView.findViewById(R.id.img_fav);
		favView.setVisibility(View.INVISIBLE);
		vTag.setFavorite(false);
		int catId = appContext.getCategoryIdForHoneyCombCategoryListView();

		if (catId == -888) {

			bindNewData(mFilter, -888);
		}
		qa.dismiss();
	}

	/**
	 * Populate the notifications list and set up the auto update switch.
	 */
	public void populateNotificationsList() {

		// Fills the notifications panel with this fragment as the callback, so panel actions
		// arrive in manageNotification. The auto-update switch is shown only when the connection
		// has alerts enabled and Utility.isAutoUpdateAllowed agrees; otherwise a two-line disabled
		// message takes its place.
		notificationsList = (ListView) browseView
				.findViewById(R.id.notifications_list_available);

		NotificationsAdapter adapter = new NotificationsAdapter(appContext, 1);
		adapter.setCallback(this);
		notificationsList.setAdapter(adapter);

		final Switch autoUpdateSwitch = (Switch) browseView
				.findViewById(R.id.autoupdate_switch);
		Boolean alertstatus = appContext.getConnDtl().isAutoUpdateEnabled(
				getActivity());
		final TextView autoupdateTitleView = (TextView) browseView
				.findViewById(R.id.autoupdate_title);
		if (alertstatus && Utility.isAutoUpdateAllowed(appContext)) {

			autoupdateTitleView.setSingleLine(true);
			autoupdateTitleView.setEllipsize(TextUtils.TruncateAt.END);

			autoUpdateSwitch.setChecked(PreferenceManager
					.getDefaultSharedPreferences(getActivity()).getBoolean(
							"bi_auto_update", false));
			autoUpdateSwitch.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {

					// Keeps the drawer from taking the drag while the switch is touched, and lets
					// it intercept again on ACTION_UP.
					view.getParent().requestDisallowInterceptTouchEvent(true);

					switch (event.getAction() & MotionEvent.ACTION_MASK) {

					case MotionEvent.ACTION_UP:

						view.getParent().requestDisallowInterceptTouchEvent(
								false);

						break;

					}
					return false;
				}
			});
			autoUpdateSwitch
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								final CompoundButton button,
								final boolean isChecked) {
							// Turning the switch on disables it; 100 ms later it is re-enabled,
							// and quickActionUpdate runs for each notified document that has an
							// update flag, after the TTL is copied from its available record. The
							// preference is saved on every change, on or off.
							if (autoUpdateSwitch.isChecked()) {
								autoUpdateSwitch.setEnabled(false);
								Runnable autoUpdaterunnable = new Runnable() {
									@Override
									public void run() {
										autoUpdateSwitch.setEnabled(true);

										NotificationAlertTableAdapter notificationTableAdapter = new NotificationAlertTableAdapter(
												getActivity());

										ArrayList<NotificationAlert> notificationAlertList = notificationTableAdapter
												.fetchNotifications();
										for (NotificationAlert listItem : notificationAlertList) {

											DocumentDetail tag = MobiDbUtility
													.readOfflineDocsByDocId(
															appContext,
															listItem.getDocId());
											

											DocumentDetail tagAvailable = MobiDbUtility
													.readAvailableDocsByDocId(
															appContext,
															listItem.getDocId());

											if (tag != null
													&& tagAvailable != null)
												tag.setTtlInfo(tagAvailable
														.getTtlInfo());
											
											if (tag != null
													&& tag.getUpdateFlag() != null) {

												quickActionUpdate(tag);
											}

										}
									}
								};
								new Handler().postDelayed(autoUpdaterunnable,
										100);
							}
							UIUtility.savePreferences("bi_auto_update",
									autoUpdateSwitch.isChecked(),
									getActivity());
						}
					});
		} else {

			autoUpdateSwitch.setVisibility(View.GONE);
			autoupdateTitleView.setMaxLines(2);
			autoupdateTitleView.setEllipsize(TextUtils.TruncateAt.END);

			autoupdateTitleView.setText(getResources().getString(
					R.string.notification_Auto_Update_Is_Disabled));
		}

		notificationsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		notificationsList.setItemsCanFocus(false);
		notificationsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		appContext.setNotificationView(notificationsList);

	}

	/**
	 * Handle an action chosen in the notifications panel.
	 */
	@Override
	public void manageNotification(NotificationAlert alert, String action) {

		// Handles panel actions by name. clearAllAlertToBeUpdated marks each alertUpdateRequired
		// alert as read, clearAllAlertUpdated deletes each alertUpdated notification, alertUpdate
		// updates one document unless it is busy, updateAll updates every flagged document, and
		// alertOpen opens the document.
		NotificationAlertTableAdapter notificationTableAdapter = new NotificationAlertTableAdapter(
				getActivity());

		if (action.equals("clearAllAlertToBeUpdated")) {
			ArrayList<NotificationAlert> notificationAlertList = notificationTableAdapter
					.fetchNotifications();

			for (int i = 0; i < notificationAlertList.size(); i++) {

				NotificationAlert listItem = notificationAlertList.get(i);
				// Alerts without a document id are skipped.
				if (listItem.getDocId() != null
						&& listItem.getAlertType().equals("alertUpdateRequired")) {
					listItem.setIsAlert(0);
					notificationTableAdapter.updateAlertMarkAsRead(listItem,
							true);
				}

			}
			notificationsList.invalidateViews();
		} else if (action.equals("clearAllAlertUpdated")) {
			ArrayList<NotificationAlert> notificationAlertList = notificationTableAdapter
					.fetchNotifications();

			for (int i = 0; i < notificationAlertList.size(); i++) {

				NotificationAlert listItem = notificationAlertList.get(i);
				if (listItem.getDocId() != null
						&& listItem.getAlertType().equals("alertUpdated")) {
					notificationTableAdapter.deleteNotificationForDocument(listItem.getDocId());
				}

			}
			notificationsList.invalidateViews();
		} else if (action.equals("alertUpdate")) {
			DocumentStatusChangeObservable docObservable = ((MobiContext) getActivity()
					.getApplicationContext()).getDocObservable();

			// Proceeds when there is no observable, no status, or status 100 for the document.
			if (docObservable == null
					|| docObservable.getDocOperationStatus(alert.getDocId()) == null
					|| docObservable.getDocOperationStatus(alert.getDocId())
							.intValue() == 100) {

				DocumentDetail tag = MobiDbUtility.readOfflineDocsByDocId(
						appContext, alert.getDocId());
				
				DocumentDetail tagAvailable = MobiDbUtility
						.readAvailableDocsByDocId(
								appContext, alert.getDocId());
				if (tag != null && tagAvailable != null)
					tag.setTtlInfo(tagAvailable.getTtlInfo());
				
				if (tag != null)
					quickActionUpdate(tag);
			} else {
				Toast.makeText(
						getActivity().getApplicationContext(),
						getString(R.string.mesg_download_in_progress),
						Toast.LENGTH_LONG).show();
			}
		} else if (action.equals("updateAll")) {

			ArrayList<NotificationAlert> notificationAlertList = notificationTableAdapter
					.fetchNotifications();
			for (NotificationAlert listItem : notificationAlertList) {

				DocumentStatusChangeObservable docObservable = ((MobiContext) getActivity()
						.getApplicationContext()).getDocObservable();

				// Stops at the first busy document with a toast; updates already started for
				// earlier documents keep running.
				if (docObservable != null
						&& docObservable.getDocOperationStatus(listItem
								.getDocId()) != null
						&& docObservable.getDocOperationStatus(
								listItem.getDocId()).intValue() != 100) {
					Toast.makeText(
							getActivity().getApplicationContext(),
							getString(R.string.mesg_download_in_progress),
							Toast.LENGTH_LONG).show();
					return;
				}

				DocumentDetail tag = MobiDbUtility
						.readOfflineDocsByDocId(
								appContext,
								listItem.getDocId());
									
				DocumentDetail tagAvailable = MobiDbUtility
						.readAvailableDocsByDocId(
								appContext, listItem.getDocId());
				if (tag != null && tagAvailable != null)
					tag.setTtlInfo(tagAvailable.getTtlInfo());
				
				if(tag != null && tag.getUpdateFlag() != null)
					quickActionUpdate(tag);
			}

		} else if (action.equals("alertOpen")) {
			openDocFromNotificationPanel(alert);
		}

	}

	/**
	 * Loads a Design Studio document into the hidden web view in the
	 * background.
	 */
	private class LoadDSThread extends AsyncTask<ArrayList<DocumentDetail>, Void, Integer> {
		/**
		 * Empty until doInBackground builds a request, so onPostExecute posts nothing when no
		 * document was picked.
		 */
		private String URL = "";

		protected Integer loadDesignStudioInBackground(
				ArrayList<DocumentDetail>... docList) {

			// The connection supplies the document id. An empty string means the first type 5
			// document in the list is used instead, and null means no load at all.
			String docId = appContext.getConnDtl()
					.isDesignStudioDownloadinBackgroundDocCUID(appContext);

			if (docId != null && docId.equals("")) {
				ArrayList<DocumentDetail> mDoclist = docList[0];
				for (int count = 0; count < mDoclist.size(); count++) {

					if (mDoclist.get(count).getType().intValue() == 5) {
						docId = mDoclist.get(count).getId();
						break;
					}
				}
			}
			if (docId != null && !docId.equals("") && hiddenWebview != null) {
				// URL starts as appContext.getURL(). It is replaced by a server URL for
				// connections with bit 0x1000 set in Utility.getSupType, except type 4097, and for
				// all other connections, which are cast to BOEConnection. The version check
				// against 2.0 selects the alternative request parameters.
				URL = appContext.getURL();

				BaseConnection conn = appContext.getConnDtl();
				boolean mLumiraVal = Utility.checkVersionIsAtleast("2.0",
						appContext.getLumiraVersion());
				String params = "";

				if (conn != null
						&& ((Utility.getSupType(conn.getType()) & 0x1000) == 0x1000)) {
					if (conn.getType() != 4097) {
						params = "/MessageHandlerServlet?handler=zen&AA_ID_TYPE=SI_CUID&APPLICATION=";
						if (mLumiraVal) {
							params = "/MessageHandlerServlet?handler=lumira&AA_ID_TYPE=SI_CUID&requestSrc=androidtablet&mode=HTML&locale=en_US&APPLICATION=";
						}
						SMPConnection supConn = (SMPConnection) conn;
						URL = ((supConn.getSupServer().contains("http://") || supConn
								.getSupServer().contains("https")) ? ""
								: "http://")
								+ supConn.getSupServer()
								+ "/"
								+ supConn.getProxyName() + params + docId;
					}
				} else {

					params = "/MobileBIService/MessageHandlerServlet?handler=zen&AA_ID_TYPE=SI_CUID&APPLICATION=";
					if (mLumiraVal) {
						params = "/MobileBIService/MessageHandlerServlet?handler=lumira&AA_ID_TYPE=SI_CUID&requestSrc=androidtablet&mode=HTML&locale=en_US&APPLICATION=";
					}
					BOEConnection boeconn = (BOEConnection) conn;
					if (boeconn != null)
						URL = ((boeconn.getMobServer().contains("http://") || boeconn
								.getMobServer().contains("https")) ? ""
								: "http://")
								+ boeconn.getMobServer()
								+ params
								+ docId;
				}
				
				// Session cookies from ServiceConnector are copied into the web view's
				// CookieManager for the URL, with each CR LF pair replaced by a space, and then
				// synced, so the posted request carries them.
				List<String> cookies = null;
				ServiceConnector connector = ServiceConnector.getInstance(appContext, false);

				cookies = connector.getCookie();

				if (cookies != null && !cookies.isEmpty()) {
					for (String cookie : cookies) {
						CookieManager.getInstance().setCookie(URL,
								cookie.replaceAll("\r\n", " "));

					}
				}
				CookieSyncManager.getInstance().sync();

			}

			return Integer.valueOf(0);
		}

		/**
		 * Posts a one-byte body to URL unless URL is empty.
		 */
		protected void onPostLoad(Integer result) {
			super.onPostExecute(result);
			if (!"".equals(URL))
				hiddenWebview.postUrl(URL, new byte[1]);

		}

		@Override
		protected Integer doInBackground(ArrayList<DocumentDetail>... docList) {
			return loadDesignStudioInBackground(docList);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onPostLoad(result);
		}

	}

	private void redownloadInCaseOfUpgrade(final DocumentDetail tag) {

		// Fetches a downloaded document again when its file is gone. Type 1 uses a fresh
		// DocumentDataThread in mode 2 under a DocDownload dialog and, on success, refreshes the
		// offline record, re-encrypts, rebinds and opens the document. Type 7 hands off to an
		// XCThread. Other types only set the offline flag.
		final String docId = tag.getId();
		boolean rebuild = false;

		switch (tag.getType()) {

		case 1: {

			Handler handler = new Handler() {
				@Override
				public void handleMessage(final Message msg) {
					switch (msg.what) {

					// Starts another mode 2 thread with the add-home flag, replacing
					// docDataThread.
					case 12:
						docDataThread = new DocumentDataThread(docId, 2,
								getActivity(), this);
						docDataThread.setAddHome(true);
						setCurrentRunningThread(3);
						docDataThread.start();
						break;

					// The failure text comes from the thread, otherwise from the docOpenFailure
					// extra of the message, otherwise mob06031. The partial database is closed and
					// deleted.
					case 10:
						getActivity().setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						clearDialog();
						if (docDataThread != null) {
							String err = docDataThread.getErrMsg();
							if (err != null) {
								showErrorDialog(err);
							} else {
								String openFailure = msg.getData().getString(
										"docOpenFailure");
								if (openFailure != null) {
									showErrorDialog(openFailure);
								} else {
									showErrorDialog(getResources().getString(
											R.string.mob06031));
								}
							}
						}

						closeOpenDB(docId, true);
						MobiDbUtility.setDocFromOffline(false);

						break;

					// Success: writes the available record to the offline table, closes the
					// database but keeps it, encrypts with code 2, and copies updatedAt and resets
					// the flag the same way handleUpdate does. It then rebinds and reopens the
					// document through invokeAppropriateIntent.
					case 9: {
						clearDialog();
						getActivity().setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						long connectionId = appContext.getConnDtl().getId();
						DocumentDetail docTemp = MobiDbUtility
								.readAvailableDocsByDocId(appContext, docId);
						MobiDbUtility.updateOfflineDoc(getActivity(), docTemp,
								connectionId);
						closeOpenDB(docId, false);

						Utility.encriptDocumentFile(getActivity(), 2,
								tag.getId(), tag.getType(), false);
						MobiDbUtility.setDocFromOffline(false);
						ServerDocsTableAdapter serTblAdapter = null;
						OfflineDocsTableAdapter offTblAdapter = null;

						serTblAdapter = new ServerDocsTableAdapter(
								getActivity());
						offTblAdapter = new OfflineDocsTableAdapter(
								getActivity());

						Cursor docCursor = serTblAdapter
								.fetchAllServerDocsByDocId(docId);
						Cursor mCursor = offTblAdapter
								.fetchAllOfflineDocsByDocId(docId);
						String updateFlgFromDB = mCursor.getString(mCursor
								.getColumnIndex("updateFlag"));
						offTblAdapter
								.updateOfflineDoc(
										docId,
										docCursor
												.getDouble(docCursor
														.getColumnIndex("updatedAt")),
										"updatedAt");

						if (null != updateFlgFromDB) {

							offTblAdapter
									.updateOfflineDoc(
											docId,
											(updateFlgFromDB.equals("1") ? null
													: "16"),
											"updateFlag");
						}

						docCursor.close();
						mCursor.close();

						bindNewData(mFilter, appContext
								.getCategoryIdForHoneyCombCategoryListView());
						invokeAppropriateIntent(docTemp);
						break;
					}

					case 33:
						clearDialog();
						showSessionTimeoutDialog();
						break;

					case 41:
						getActivity().setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						clearDialog();
						if (docDataThread != null) {
							String err = docDataThread.getErrMsg();
							if (err != null) {
								showErrorDialog(err);
							} else {
								showErrorDialog(getResources().getString(
										R.string.mob06031));
							}
						}
						MobiDbUtility.setDocFromOffline(false);
						break;

					case 29:
						dialogFragment = (CustomProgressDialogFragment) getActivity()
								.getSupportFragmentManager().findFragmentByTag(
										"DocDownload");
						if (dialogFragment != null) {
							dialogFragment.updateUI(getResources().getString(
									R.string.mesg_xcelsius));
						}
						break;

					default:
						break;

					}
				}

			};

			docDataThread = new DocumentDataThread(docId, 2, getActivity(),
					handler);
			// Cancel closes and deletes the partial database, resets its handler, clears the
			// offline flag and unlocks rotation.
			View.OnClickListener cancelListener = new View.OnClickListener() {
				@Override
				public void onClick(final View v) {

					Utility.setRunningRequired(false);
					threadHandlingForCancel();
					SQLiteDBParsing sqLiteDBParsing = new SQLiteDBParsing(
							getActivity(), docId);
					sqLiteDBParsing.getSqLiteDBHandler().closeSQLiteDB();
					sqLiteDBParsing.getSqLiteDBHandler().deleteDB();
					sqLiteDBParsing.getSqLiteDBHandler().resetHandler();
					MobiDbUtility.setDocFromOffline(false);
					clearDialog();
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
			};

			showProgessDialog("DocDownload",
					getResources().getString(R.string.mesg_xcelsius),
					cancelListener);

			// For handling Cancel Download
			setCurrentRunningThread(3);
			Utility.setRunningRequired(true);
			docDataThread.setFreshCopy(true);
			docDataThread.start();
			
			break;
		}
		case 7: {
			xcThread = null;

			// XCHandler receives the host activity cast to BaseViewerActivity, so this branch
			// needs the host to be one.
			XCHandler xcHandler = new XCHandler(
					(BaseViewerActivity) getActivity(), true, tag, this, true);
			xcThread = new XCThread(getActivity().getApplicationContext(),
					xcHandler, false, rebuild, true, docId, false,
					tag.getType().intValue());

			// For handling Cancel Download
			setCurrentRunningThread(7);
			xcThread.start();
			break;
		}

		default:
			break;

		}
		// Set on every path once the threads have started; the type 1 handler sets it back to
		// false when it finishes.
		MobiDbUtility.setDocFromOffline(true);

	}

	/**
	 * Method to show relevant data should be displayed in actionbar title
	 * according to the selected docs type.
	 * 
	 * @param selCatId
	 */
	private void setCategoryTitle(final int selCatId) {

		// Ids other than the four fixed ones leave the title unchanged.
		switch (selCatId) {
		case -999:
			categoryTitle.setText(R.string.personal_view_category);
			break;
		case -777:
			categoryTitle.setText(R.string.BIInbox);
			break;
		case -888:
			categoryTitle.setText(R.string.favorites);
			break;
		case -1:
			categoryTitle.setText(R.string.all_reports);
			break;
		}

	}

	/**
	 * Update the notification flags dependening on the supplied update required
	 * value from the controller booleans showUpdateAction, showInstanceAction
	 * 
	 * @param docTemp
	 *            Document object
	 */
	public void alerterEnabling(DocumentDetail docTemp) {
		// showInstanceAction becomes true when the old instance file exists or the flag is 16 or
		// 17. showUpdateAction becomes true when the flag is 1 or 17, or for any snapshot. For
		// example, flag 17 sets both, and flag 16 without a file sets only the instance flag.
		// Neither is cleared here.
		String docId = docTemp.getId();
		String updateFlag = docTemp.getUpdateFlag();

		showInstanceAction = isOldInstanceExists(docId);
		if ((!showInstanceAction && (updateFlag != null && (updateFlag
				.equals("16") || updateFlag.equals("17"))))) {
			showInstanceAction = true;
		}

		if (updateFlag != null
				&& (updateFlag.equals("1") || updateFlag.equals("17"))) {

			showUpdateAction = true;
		}
		if (docTemp.isSnapshotArtifact()) {
			showUpdateAction = true;
		}

	}

	/**
	 * Check if old Instance exists on the basis of Instant Id.
	 * 
	 * @param docId
	 *            Document ID
	 */
	public boolean isOldInstanceExists(String docId) {

		// True only when <db dir>/<connId>/offline/instance/<docId>_<oldInstanceId> exists; false
		// when no old instance id is stored.
		String oldInstanceId = getOldInstanceId(docId);
		if (oldInstanceId != null) {
			String filef = null;
			long connectionId = ((MobiContext) getActivity()
					.getApplicationContext()).getConnDtl().getId();
			filef = getActivity().getDatabasePath(docId).getParent() + "/"
					+ connectionId + "/offline/instance/" + docId + "_"
					+ oldInstanceId;

			File fInsance = new File(filef);
			if (fInsance.exists()) {
				return true;
			} else {
				return false;
			}
		}
		return false;

	}

	/**
	 * Add document to device
	 * 
	 * @param tag
	 *            doc object
	 * @param connId
	 *            connection ID
	 */
	public void addDocumentToHome(DocumentDetail tag, long connId) {

		// Queues the download through the shared OperationManagement instance with code 2.
		OperationManagement.getInstance(getActivity().getApplicationContext())
				.startDownload(tag, 2, false);
	}

	/**
	 * Show custom progress dialog
	 * 
	 * @param title
	 *            dialog title
	 * @param cancelListener
	 *            listener of the dialog
	 */
	public void showProgessDialog(String title,
			View.OnClickListener cancelListener) {
		// Always tagged DocDownload, which the argument-less clearDialog removes. The dialog
		// cannot be cancelled by back or outside taps, so the cancel listener is its only exit.
		dialogFragment = new CustomProgressDialogFragment(title);
		dialogFragment.show(getActivity().getSupportFragmentManager(),
				"DocDownload");
		dialogFragment.setCancelable(false);
		if (cancelListener != null) {
			dialogFragment.setCancelListener(cancelListener);
		} else {
			dialogFragment.setCancelable(false);
		}
	}

	/**
	 * Show custom progress dialog under the given fragment tag
	 * 
	 * @param fragmentTag
	 *            tag of the dialog fragment
	 * @param title
	 *            dialog title
	 * @param cancelListener
	 *            listener of the dialog
	 */
	private void showProgessDialog(String fragmentTag, String title,
			View.OnClickListener cancelListener) {
		// Tagged variant for flows that clear the dialog by their own tag, such as DocUpdate.
		dialogFragment = new CustomProgressDialogFragment(title);
		dialogFragment.show(getActivity().getSupportFragmentManager(),
				fragmentTag);
		dialogFragment.setCancelable(false);
		if (cancelListener != null) {
			dialogFragment.setCancelListener(cancelListener);
		}
	}

	/**
	 * Show add to home progress dialog
	 * 
	 * @param docId
	 *            Document ID
	 */
	public void showDialogForDownload(final String docId) {

		// Cancel closes and deletes the document's partial database and resets its handler before
		// clearing the offline flag.
		View.OnClickListener cancelListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				Utility.setRunningRequired(false);
				threadHandlingForCancel();
				SQLiteDBParsing sqLiteDBParsing = new SQLiteDBParsing(
						getActivity(), docId);
				sqLiteDBParsing.getSqLiteDBHandler().closeSQLiteDB();
				sqLiteDBParsing.getSqLiteDBHandler().deleteDB();
				sqLiteDBParsing.getSqLiteDBHandler().resetHandler();

				MobiDbUtility.setDocFromOffline(false);
				clearDialog();
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		};

		showProgessDialog(getResources().getString(R.string.pg_show_add_home),
				cancelListener);

	}

	/**
	 * Show error dialog
	 * 
	 * @param msg
	 *            error message
	 */

	private void showErrorDialog(final String msg) {
		// Committed with state loss allowed, so the dialog can still be added when a handler
		// message arrives after the activity has saved its state.
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		ErrorDialogFragment errorDialog = new ErrorDialogFragment(
				getActivity(), msg);
		fragmentTransaction.add(errorDialog, "err_dlg");
		fragmentTransaction.commitAllowingStateLoss();

	}

	/**
	 * Show offline mode alert
	 * 
	 */

	private void showOfflineDialog() {
		// Added through a transaction committed with state loss allowed, in the same way as
		// showErrorDialog.
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		String header = getActivity().getResources().getString(R.string.offline_alert);
        OfflineFilterOperationDialogFragment alert = OfflineFilterOperationDialogFragment
                .newInstance(header);
		fragmentTransaction.add(alert, "Offline");
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Fetch inbox and obtain updated / new results on post inbox load.
	 * 
	 * @param filter
	 * @param selCatId
	 */
	private void fetchInboxDocuments(final String filter, final int selCatId) {
		// Fetches the BI inbox list on a BIInboxListThread. The handler switches on the
		// loginstatus int in the message bundle, not on msg.what. 940 marks the inbox initialized
		// and rebinds with the same filter and category, 941 shows the loginerror text, and 41 and
		// 33 show an error or a session dialog.
		UIUtility.lockScreenRotation(getActivity());
		sdmLogger.i(TAG, "BIInbox thread : Get BI Inbox docs");
		Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				switch (msg.getData().getInt("loginstatus")) {
				case 41:
					getActivity()
							.setRequestedOrientation(
									ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					clearDialog();
					if (docDataThread != null) {
						String err = docDataThread.getErrMsg();
						if (err != null) {
							showErrorDialog(err);
						} else {
							showErrorDialog(getResources().getString(
									R.string.download_failed));
						}
					}

					break;
				case 29:

					dialogFragment = (CustomProgressDialogFragment) getActivity()
							.getSupportFragmentManager().findFragmentByTag(
									"DocUpdate");
					if (dialogFragment != null) {
						dialogFragment
								.updateUI(getResources().getString(
										R.string.pg_show_update));
					}

					break;

				case 33:
					clearDialog();
					showSessionTimeoutDialog();

					break;

				case 940:

					clearDialog();
					getActivity()
							.setRequestedOrientation(
									ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					appContext.setInboxInitialized(true);
					bindNewData(filter, selCatId);
					break;

				case 941:
					getActivity()
							.setRequestedOrientation(
									ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					clearDialog();

					showErrorDialog(msg.getData().getString("loginerror"));

					break;

				}
			}

		};

		biInboxListThread = new BIInboxListThread(getActivity(),
				handler);

		// Cancel interrupts the list thread if it is still alive, then unlocks rotation and
		// removes the dialog.
		View.OnClickListener cancelListener = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

                Utility.setRunningRequired(false);
                threadHandlingForCancel();
                if (biInboxListThread.isAlive() == true) {
                    biInboxListThread.interrupt();
                }
                getActivity()
                        .setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                clearDialog();

			}
		};

		showProgessDialog(getResources().getString(R.string.login_mesglist),
				cancelListener);
		setCurrentRunningThread(62);
		MobiDbUtility.setDocFromOffline(true);
		Utility.setRunningRequired(true);
		biInboxListThread.start();

	}

	/**
	 * Stop the running document data thread
	 */
	private void threadHandlingForCancel() {

		// Only while currentRunningThread is 3: clears the thread's running flag and waits up to
		// 200 ms for it to end.
		if (getCurrentRunningThread() == 3
				&& docDataThread != null) {
			docDataThread.setRunningRequired(false);
			try {
				docDataThread.join(200);
			} catch (InterruptedException e) {
				sdmLogger.e(TAG, "e=" + e);
			}
		}

	}

	/**
	 * Clear progress dialog
	 */

	private void clearDialog() {

		// Removes the dialog tagged DocDownload; an IllegalStateException from the transaction is
		// only logged.
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		dialogFragment = (CustomProgressDialogFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag("DocDownload");

		if (dialogFragment != null) {
			try {
				fragmentTransaction.remove(dialogFragment);
				fragmentTransaction.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				sdmLogger.e("IllegalStateException", e.getMessage());
			}

		}
	}

	/**
	 * Clear progress dialog
	 */
	private void clearDialog(String tag) {
		// Same as clearDialog, for a caller-chosen tag.
		FragmentTransaction fragmentTransaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		dialogFragment = (CustomProgressDialogFragment) getActivity()
				.getSupportFragmentManager().findFragmentByTag(tag);
		if (dialogFragment != null) {
			try {
				fragmentTransaction.remove(dialogFragment)
						.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				sdmLogger.e("IllegalStateException", e.getMessage());
			}

		}
	}

	public int getCurrentRunningThread() {
		return currentRunningThread;
	}

	public void setCurrentRunningThread(int currentRunningThread) {
		this.currentRunningThread = currentRunningThread;
	}

	/**
	 * Must be called before onCreateView for the default landing category to apply.
	 */
	public void setFromLogin(boolean fromLogin) {
		this.isFromLogin = fromLogin;
	}

	public boolean isWorkOffline() {
		return isWorkOffline;
	}

	public void getLatestInstance(DocumentDetail docSpecDetail, String docName,
			boolean isInstanceUpdateRequired,
			ArrayList<InstanceInfo> instanceInfoList, String instanceId,
			String oldInstanceId) {

		// Opens an instance of a type 1 or type 7 document, and the file <db
		// dir>/<connId>/offline/instance/<docId>_<oldInstanceId> decides how. If it exists and no
		// update is needed, the stored instance opens with its saved title and oldInstanceId. If
		// it exists and an update is needed, the viewer opens it as not downloaded. If it is
		// absent, the document's instance rows are first replaced by instanceInfoList.
		String docId = docSpecDetail.getId();
		boolean isDownloaded = false;
		long connectionId = ((MobiContext) getActivity()
				.getApplicationContext()).getConnDtl().getId();
		isDownloaded = MobiDbUtility.idDocDownloaded(getActivity(), docId);

		String filef = null;

		filef = getActivity().getDatabasePath(docId).getParent() + "/"
				+ connectionId + "/offline/instance/" + docId + "_"
				+ oldInstanceId;
		File fInsance = new File(filef);

		Intent iReporting = null;
		if (fInsance.exists()) {

			if (!isInstanceUpdateRequired) {
				// The stored instance is opened from the device
				MobiDbUtility.setInstanceDoc(true);
				switch (docSpecDetail.getType()) {
				case 1: {
					iReporting = new Intent(getActivity(),
							MobiReportHolder.class);
					break;
				}

				case 7: {
					iReporting = new Intent(getActivity(),
							XCDViewerActivity.class);
					break;
				}

				default:
					break;
				}

				if (iReporting != null) {
					iReporting.putExtra("docIdSelected", docId);
					iReporting.putExtra("docNameSelected", docName);
					iReporting.putExtra("isSampleDocIdSelected", false);
					iReporting.putExtra("isDocumentDownloaded", isDownloaded);
					iReporting.putExtra("isInstancefrom", 2);
					iReporting.putExtra("isInstanceDocument", true);
					iReporting.putExtra("isInstanceDownloaded", true);

					if (docSpecDetail.getType().intValue() == 7) {
						long xcSelectedCanvasWidth = docSpecDetail
								.getCanvasWidth();
						long xcSelectedCanvasHeight = docSpecDetail
								.getCanvasHeight();

						if (xcSelectedCanvasWidth == 0) {
							xcSelectedCanvasWidth = XCConstants.XC_DEFAULT_CANVASWIDTH;
						}
						if (xcSelectedCanvasHeight == 0) {
							xcSelectedCanvasHeight = XCConstants.XC_DEFAULT_CANVASHEIGHT;
						}
						iReporting.putExtra("xcSelectedCanvasWidth",
								xcSelectedCanvasWidth);
						iReporting.putExtra("xcSelectedCanvasHeight",
								xcSelectedCanvasHeight);
						iReporting.putExtra("xcFlashVars",
								docSpecDetail.getFlashVars());
					}

					// A non-empty stored instance title replaces the document name.
					String docNameValue = (MobiDbUtility
							.getInstanceTitle(docSpecDetail.getId()) != null && !MobiDbUtility
							.getInstanceTitle(docSpecDetail.getId()).equals("")) ? MobiDbUtility
							.getInstanceTitle(docSpecDetail.getId()) : docName;

					iReporting.putExtra("docNameSelected", docNameValue);
					MobiDbUtility.setInstanceId(oldInstanceId);
					MobiDbUtility.setDocFromOffline(true);
					((MobiContext) getActivity().getApplicationContext())
							.setMode("/offline/instance");
					getActivity().startActivity(iReporting);
				}
				return;

			}

			MobiDbUtility.setInstanceDoc(true);
			switch (docSpecDetail.getType()) {
			case 1: {
				iReporting = new Intent(getActivity(),
						MobiReportHolder.class);
				break;
			}

			case 7: {
				iReporting = new Intent(getActivity(),
						XCDViewerActivity.class);
				break;
			}

			default:
				break;
			}

			// Other types return without opening anything.
			if (iReporting == null) {
				return;
			}

			iReporting.putExtra("docIdSelected", docId);
			iReporting.putExtra("docNameSelected", docName);
			iReporting.putExtra("isSampleDocIdSelected", false);
			iReporting.putExtra("isDocumentDownloaded", isDownloaded);
			iReporting.putExtra("isInstancefrom", 2);
			iReporting.putExtra("docNameSelected", docName);
			iReporting.putExtra("isInstanceDocument", true);
			iReporting.putExtra("isInstanceDownloaded", false);

			if (docSpecDetail.getType().intValue() == 7) {
				long xcSelectedCanvasWidth = docSpecDetail
						.getCanvasWidth();
				long xcSelectedCanvasHeight = docSpecDetail
						.getCanvasHeight();

				if (xcSelectedCanvasWidth == 0) {
					xcSelectedCanvasWidth = XCConstants.XC_DEFAULT_CANVASWIDTH;
				}
				if (xcSelectedCanvasHeight == 0) {
					xcSelectedCanvasHeight = XCConstants.XC_DEFAULT_CANVASHEIGHT;
				}
				iReporting.putExtra("xcSelectedCanvasWidth",
						xcSelectedCanvasWidth);
				iReporting.putExtra("xcSelectedCanvasHeight",
						xcSelectedCanvasHeight);
				iReporting.putExtra("xcFlashVars",
						docSpecDetail.getFlashVars());
			}

		} else {

			// The document's old instance rows are deleted, with a failure only logged, before
			// instanceInfoList is inserted for this connection.
			InstanceInfoTableAdapter instanceInfo = new InstanceInfoTableAdapter(
					getActivity());
			try {
				instanceInfo.deleteInstanceDocsbyDocId("'" + docId + "'");

			} catch (Exception e) {
				sdmLogger.e(TAG, "Error=" + e);
			}

			instanceInfo.bulkinsertInstanceInfo(instanceInfoList, connectionId);

			MobiDbUtility.setInstanceDoc(true);
			switch (docSpecDetail.getType()) {
			case 1: {
				iReporting = new Intent(getActivity(), MobiReportHolder.class);
				break;
			}

			case 7: {
				iReporting = new Intent(getActivity(), XCDViewerActivity.class);
				break;
			}

			default:
				break;
			}

			if (iReporting != null) {
				iReporting.putExtra("docIdSelected", docId);
				iReporting.putExtra("docNameSelected", docName);
				iReporting.putExtra("isSampleDocIdSelected", false);
				iReporting.putExtra("isDocumentDownloaded", isDownloaded);
				iReporting.putExtra("isInstancefrom", 2);
				iReporting.putExtra("docNameSelected", docName);
				iReporting.putExtra("isInstanceDocument", true);
				iReporting.putExtra("isInstanceDownloaded", false);

				if (docSpecDetail.getType().intValue() == 7) {
					long xcSelectedCanvasWidth = docSpecDetail.getCanvasWidth();
					long xcSelectedCanvasHeight = docSpecDetail
							.getCanvasHeight();

					if (xcSelectedCanvasWidth == 0) {
						xcSelectedCanvasWidth = XCConstants.XC_DEFAULT_CANVASWIDTH;
					}
					if (xcSelectedCanvasHeight == 0) {
						xcSelectedCanvasHeight = XCConstants.XC_DEFAULT_CANVASHEIGHT;
					}
					iReporting.putExtra("xcSelectedCanvasWidth",
							xcSelectedCanvasWidth);
					iReporting.putExtra("xcSelectedCanvasHeight",
							xcSelectedCanvasHeight);
					iReporting.putExtra("xcFlashVars",
							docSpecDetail.getFlashVars());
				}

			}
		}
		// Shared tail of the last two branches; the viewer receives instanceId here, not
		// oldInstanceId.
		MobiDbUtility.setDocFromOffline(true);
		MobiDbUtility.setInstanceId(instanceId);
		((MobiContext) getActivity().getApplicationContext())
				.setMode("/offline/instance");
		startActivity(iReporting);

	}

	/**
	 * Open the latest instance of the document, downloading it from the server
	 * when it is not on the device
	 */
	public void getLatestInstanceFromServer(String docIdSelected,
			DocumentDetail tag) {
		// Opens a document's current instance. Type 102 goes through GetDocumentMessageThread and
		// returns. Otherwise, a downloaded document whose instance file exists opens it from the
		// device. A document that is not downloaded opens in /instance mode to be fetched. A
		// downloaded document without the file opens in /offline/instance mode, marked as not
		// downloaded.
		String docId = tag.getId();
		boolean isDownloaded = (tag.getDownloadedAt() != null ? true : false);
		// Folder: <db dir>/<connId>/offline/instance for downloaded documents, <db
		// dir>/<connId>/instance otherwise.
		File instanceFolder = isDownloaded ? new File(appContext
				.getDatabasePath(docId).getParent()
				+ "/"
				+ connId
				+ "/offline/instance") : new File(appContext.getDatabasePath(
				docId).getParent()
				+ "/" + connId + "/instance");
		MobiDbUtility.setInstanceDoc(true);
		Intent iReporting = new Intent(getActivity(), MobiReportHolder.class);
		if (tag.getType().intValue() == 102) {
			GetDocumentMessageHandler messageHandler = new GetDocumentMessageHandler(
					getActivity(), docIdSelected, tag.getName());
			new GetDocumentMessageThread(getActivity(), messageHandler,
					tag.getInstanceId()).start();
			MobiDbUtility.setInstanceId(tag.getInstanceId());
			MobiDbUtility.setSnapShotArtifact(tag.isSnapshotArtifact());
			Utility.setRunningRequired(true);
			return;
		}
		String instancePath = instanceFolder.getAbsolutePath() + "/" + docId
				+ "_" + tag.getInstanceId();
		if (isDownloaded && new File(instancePath).exists()) {
			iReporting.putExtra("docIdSelected", docIdSelected);
			iReporting.putExtra("docNameSelected", tag.getName());
			iReporting.putExtra("isSnapShotArtifact", tag.isSnapshotArtifact());
			iReporting.putExtra("isInstanceDocument", true);
			iReporting.putExtra("isDocumentDownloaded", isDownloaded);
			iReporting.putExtra("isInstanceDownloaded", true);
			((MobiContext) getActivity().getApplicationContext())
					.setMode("/offline/instance");
			MobiDbUtility.setDocFromOffline(true);
		} else if (!isDownloaded) {
			iReporting.putExtra("isInstanceDocument", true);
			iReporting.putExtra("isInstanceDownloaded", false);
			iReporting.putExtra("isInstancefrom", 2);
			iReporting.putExtra("docIdSelected", docIdSelected);
			iReporting.putExtra("docNameSelected", tag.getName());
			iReporting.putExtra("downloadInstance", false);
			iReporting.putExtra("isSnapShotArtifact", tag.isSnapshotArtifact());
			((MobiContext) getActivity().getApplicationContext())
					.setMode("/instance");
			MobiDbUtility.setDocFromOffline(false);
		} else {
			iReporting.putExtra("docIdSelected", docIdSelected);
			iReporting.putExtra("docNameSelected", tag.getName());
			iReporting.putExtra("isSnapShotArtifact", tag.isSnapshotArtifact());
			iReporting.putExtra("isInstanceDocument", true);
			iReporting.putExtra("isDocumentDownloaded", isDownloaded);
			iReporting.putExtra("isInstanceDownloaded", false);
			((MobiContext) getActivity().getApplicationContext())
					.setMode("/offline/instance");
			MobiDbUtility.setDocFromOffline(true);
		}
		MobiDbUtility.setInstanceId(tag.getInstanceId());
		MobiDbUtility.setSnapShotArtifact(tag.isSnapshotArtifact());
		Utility.setRunningRequired(true);
		getActivity().startActivity(iReporting);
	}

	/**
	 * Populate the category list for HoneyComb if the catergory features is
	 * enabled in services
	 * 
	 */
	public void populateCategoryListForHoneyComb() {
		((HomeActionBarActivity) getActivity())
				.setNavigationDrawer(browseView);
		// Selects this connection's categories whose Mobile, Secure, MobileDesign and featured
		// columns differ from 1, and excludes id -777. With sub-categories enabled, only top-level
		// rows (Parent NULL) are kept.
		String query = "ConnectionId= ? AND Mobile!= ? AND Secure!= ? AND MobileDesign!= ? AND featured!= ?"
				+ ((appContext.getConnDtl() != null && appContext.getConnDtl()
						.isSubCategoryEnabled(getActivity()
								.getApplicationContext())) ? " AND Parent is NULL"
						: "")
				+ " AND Id != -777";
		String[] selectionArgs = {
				String.valueOf(connId),
				String.valueOf(1),
				String.valueOf(1),
				String.valueOf(1),
				String.valueOf(1) };

		ArrayList<CategoryInfo> temp = MobiDbUtility.readParentCategoryInfo(
				getActivity(), query, "Name ASC",
				selectionArgs);

        ArrayList<Integer> catId = MobiDbUtility.getCategoriesListWithServerDocs(getActivity(), isWorkOffline);
		
		// Reordered by CategoryInfo's own ordering after the query's name order.
		Collections.sort(temp);
		/**
		 * Adding categories which has documents to categoryListForHoneyComb
		 * 
		 */
		if (connId > 0 && categoryListForHoneyCombCategoryListView != null) {
			categoryListForHoneyCombCategoryListView.clear();
		}

		for (int i = 0; i < temp.size(); i++) {
            int currentCatId = temp.get(i).getId();

            if (currentCatId > 0) {
                if (catId.contains(currentCatId)) {
                    categoryListForHoneyCombCategoryListView.add(temp.get(i));
                }
            }
        }

		categoryTitle = (TextView) browseView.findViewById(R.id.category_title);
		categoryTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		categoryTitle.setSingleLine(true);

		// Title width is 80 % of the display width on tablets and 75 % on phones; for example,
		// 1280 px gives 1024 or 960.
		if (UIUtility.isHoneycombTablet(appContext)) {
			categoryTitle.setWidth(UIUtility.getDeviceDisplayWidth(appContext) * 8 / 10);
		} else {
			categoryTitle.setWidth(UIUtility.getDeviceDisplayWidth(appContext)
					* 3 / 4);
		}

		TextView categoryHeader = (TextView) browseView
				.findViewById(R.id.category_header);

		categoryHeader.setText(getActivity().getResources().getString(
				R.string.all_reports));

		inboxLayout = (LinearLayout) browseView
				.findViewById(R.id.inbox_listview_header);
		// Each fixed entry un-highlights the previous fixed selection, stores its own id, rebinds
		// with the current filter, highlights itself and closes the drawers.
		inboxLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				updateCategorySelectionCriteria(appContext
						.getCategoryIdForHoneyCombCategoryListView());
				appContext
						.setCategoryIdForHoneyCombCategoryListView(-777);

				bindNewData(mFilter, -777);

				inboxLayout.setSelected(true);
				ImageView img = (ImageView) browseView
						.findViewById(R.id.inbox_icon);
				img.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.leftpanel_bi_inbox_selected));
				TextView mTextView = (TextView) browseView
						.findViewById(R.id.inbox_header);
				mTextView.setTextColor(appContext.getResources().getColor(
						R.color.left_panel_selected_text));
				((HomeActionBarActivity) getActivity()).getmDrawerLayout()
						.closeDrawers();

			}
		});

		personalViewLayout = (LinearLayout) browseView
				.findViewById(R.id.personalview_header);
		personalViewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {

				updateCategorySelectionCriteria(appContext
						.getCategoryIdForHoneyCombCategoryListView());
				appContext
						.setCategoryIdForHoneyCombCategoryListView(-999);

				bindNewData(mFilter, -999);

				personalViewLayout.setSelected(true);
				personalViewImgView.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.leftpanel_personal_view_selected));
				personalViewTitle.setTextColor(appContext.getResources().getColor(
						R.color.left_panel_selected_text));

				((HomeActionBarActivity) getActivity()).getmDrawerLayout()
						.closeDrawers();

			}
		});

		favoritesLayout = (LinearLayout) browseView
				.findViewById(R.id.favorites_header);
		favoritesLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {

				updateCategorySelectionCriteria(appContext
						.getCategoryIdForHoneyCombCategoryListView());
				appContext
						.setCategoryIdForHoneyCombCategoryListView(-888);

				bindNewData(mFilter, -888);

				favoritesLayout.setSelected(true);
				ImageView img = (ImageView) browseView
						.findViewById(R.id.favorites_icon);
				img.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.home_list_favorite_selected));
				TextView mTextView = (TextView) browseView
						.findViewById(R.id.favorites);
				mTextView.setTextColor(appContext.getResources().getColor(
						R.color.left_panel_selected_text));

				((HomeActionBarActivity) getActivity()).getmDrawerLayout()
						.closeDrawers();
			}
		});

		allReportsLayout = (LinearLayout) browseView
				.findViewById(R.id.categories_header);
		allReportsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {

				updateCategorySelectionCriteria(appContext
						.getCategoryIdForHoneyCombCategoryListView());
				appContext
						.setCategoryIdForHoneyCombCategoryListView(-1);

				allReportsLayout.setSelected(true);
				bindNewData(mFilter, -1);
				ImageView img = (ImageView) browseView
						.findViewById(R.id.all_reports);
				img.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.leftpanel_all_reports_selected));
				TextView mTextView = (TextView) browseView
						.findViewById(R.id.category_header);
				mTextView.setTextColor(appContext.getResources().getColor(
						R.color.left_panel_selected_text));
				((HomeActionBarActivity) getActivity()).getmDrawerLayout()
						.closeDrawers();
			}
		});

		categoryListView = (ListView) browseView.findViewById(R.id.categorylv);
		categoryListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		NavigationCategoriesArrayAdapter adapter = new NavigationCategoriesArrayAdapter(
				getActivity(), connId, this);
		adapter.setCategories(categoryListForHoneyCombCategoryListView);
		categoryListView.setAdapter(adapter);

		// Restores the selection. Fixed ids go through setCategorySelection, and a real category
		// that is found gets its row checked. When it is not found and the stored name has no
		// slash, all reports is highlighted with white text.
		if (mPreviousCategoryIdForHoneyCombListView == -777
				|| mPreviousCategoryIdForHoneyCombListView == -999
				|| mPreviousCategoryIdForHoneyCombListView == -888
				|| mPreviousCategoryIdForHoneyCombListView == -1) {
			setCategorySelection(mPreviousCategoryIdForHoneyCombListView);

		} else {

			int selCatId = getHoneyCombCategoryListViewPosition(mPreviousCategoryIdForHoneyCombListView);
			String mPreviousCategoryName = appContext
					.getSelectedCategoryName();
			boolean flagNestedCategory = false;
			if (mPreviousCategoryName != null) {
				flagNestedCategory = mPreviousCategoryName.contains("/") ? true
						: false;

			}

			if (selCatId == -1 && !flagNestedCategory) {
				allReportsLayout.setSelected(true);
				ImageView img = (ImageView) allReportsLayout
						.findViewById(R.id.all_reports);
				img.setImageDrawable(getActivity().getResources().getDrawable(
						R.drawable.leftpanel_all_reports_selected));
				TextView mTextView = (TextView) browseView
						.findViewById(R.id.category_header);
				mTextView.setTextColor(appContext.getResources().getColor(
						R.color.white));

			} else {
				categoryListView.setItemChecked(selCatId, true);
				categoryTitle.setText(appContext.getSelectedCategoryName());
			}
		}
	}

	private void setCategorySelection(int categoryId) {

		// Highlights one fixed drawer entry, looking its views up first when the layout field is
		// still null. Other ids do nothing.
		switch (categoryId) {
		case -999:
			if (personalViewLayout != null) {
				personalViewLayout.setSelected(true);
			} else {
				personalViewLayout = (LinearLayout) browseView
						.findViewById(R.id.personalview_header);
				personalViewLayout.setSelected(true);
				personalViewImgView = (ImageView) browseView.findViewById(R.id.personalview_icon);
				personalViewTitle = (TextView) browseView.findViewById(R.id.personal_view);

			}

			personalViewImgView.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.leftpanel_personal_view_selected));
			personalViewTitle.setTextColor(appContext.getResources().getColor(
					R.color.left_panel_selected_text));
			break;

		case -777:

			if (inboxLayout != null) {
				inboxLayout.setSelected(true);
			} else {
				inboxLayout = (LinearLayout) browseView
						.findViewById(R.id.inbox_listview_header);
				inboxLayout.setSelected(true);
				inboxImgView = (ImageView) browseView.findViewById(R.id.inbox_icon);
				inboxTitle = (TextView) browseView
						.findViewById(R.id.inbox_header);

			}
			inboxImgView.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.leftpanel_bi_inbox_selected));
			inboxTitle.setTextColor(appContext.getResources().getColor(
					R.color.left_panel_selected_text));
			break;

		case -888:

			if (favoritesLayout != null) {
				favoritesLayout.setSelected(true);
			} else {
				favoritesLayout = (LinearLayout) browseView
						.findViewById(R.id.favorites_header);
				favoritesLayout.setSelected(true);
				favImgView = (ImageView) browseView.findViewById(R.id.favorites_icon);
				favTitle = (TextView) browseView.findViewById(R.id.favorites);

			}
			favImgView.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.home_list_favorite_selected));
			favTitle.setTextColor(appContext.getResources().getColor(
					R.color.left_panel_selected_text));
			break;

		case -1:

			if (allReportsLayout != null) {
				allReportsLayout.setSelected(true);
			} else {
				allReportsLayout = (LinearLayout) browseView
						.findViewById(R.id.categories_header);
				allReportsLayout.setSelected(true);

				allReportsImgView = (ImageView) browseView.findViewById(R.id.all_reports);
				allReportsTitle = (TextView) browseView
						.findViewById(R.id.category_header);
			}
			allReportsImgView.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.leftpanel_all_reports_selected));
			allReportsTitle.setTextColor(appContext.getResources().getColor(
					R.color.left_panel_selected_text));
			break;

		}

	}

	private void updateCategorySelectionCriteria(int categoryId) {

		// Reverse of setCategorySelection: puts a fixed entry back to its normal icon and text
		// colour. Positive ids do nothing, because real categories are shown by the list's checked
		// row.
		switch (categoryId) {
		case -999:
			if (personalViewLayout != null) {
				personalViewLayout.setSelected(false);
			} else {
				personalViewLayout = (LinearLayout) browseView
						.findViewById(R.id.personalview_header);
				personalViewLayout.setSelected(false);
				personalViewImgView = (ImageView) browseView.findViewById(R.id.personalview_icon);
				personalViewTitle = (TextView) browseView.findViewById(R.id.personal_view);

			}

			personalViewImgView.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.leftpanel_personal_view_normal));
			personalViewTitle.setTextColor(appContext.getResources().getColor(
					R.color.left_panel_text));
			break;

		case -777:

			if (inboxLayout != null) {
				inboxLayout.setSelected(false);
			} else {
				inboxLayout = (LinearLayout) browseView
						.findViewById(R.id.inbox_listview_header);
				inboxLayout.setSelected(false);
				inboxImgView = (ImageView) browseView.findViewById(R.id.inbox_icon);
				inboxTitle = (TextView) browseView
						.findViewById(R.id.inbox_header);

			}
			inboxImgView.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.leftpanel_bi_inbox));
			inboxTitle.setTextColor(appContext.getResources().getColor(
					R.color.left_panel_text));
			break;

		case -888:

			if (favoritesLayout != null) {
				favoritesLayout.setSelected(false);
			} else {
				favoritesLayout = (LinearLayout) browseView
						.findViewById(R.id.favorites_header);
				favoritesLayout.setSelected(false);
				favImgView = (ImageView) browseView.findViewById(R.id.favorites_icon);
				favTitle = (TextView) browseView.findViewById(R.id.favorites);

			}
			favImgView.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.home_list_favorite_normal));
			favTitle.setTextColor(appContext.getResources().getColor(
					R.color.left_panel_text));
			break;

		case -1:

			if (allReportsLayout != null) {
				allReportsLayout.setSelected(false);
			} else {
				allReportsLayout = (LinearLayout) browseView
						.findViewById(R.id.categories_header);
				allReportsLayout.setSelected(false);

				allReportsImgView = (ImageView) browseView.findViewById(R.id.all_reports);
				allReportsTitle = (TextView) browseView
						.findViewById(R.id.category_header);
			}
			allReportsImgView.setImageDrawable(getActivity().getResources().getDrawable(
					R.drawable.leftpanel_all_reports));
			allReportsTitle.setTextColor(appContext.getResources().getColor(
					R.color.left_panel_text));
			break;

		}
	}

	/**
	 * Update the search criteria indicating the number of results delivered and
	 * the scope of search
	 * 
	 * @param count
	 * @param filter
	 */
	public void updateSearchCriteria(int count, String filter) {

		// The bar's visibility depends on the mFilter field, while the text uses the filter
		// argument. For example, filter sales with 4 results shows Search Results: 'sales' (4).
		LinearLayout gridLayout = (LinearLayout) browseView
				.findViewById(R.id.grid_view_search_criteria);
		if (mFilter != null) {
			gridLayout.setVisibility(View.VISIBLE);

			TextView searchText = (TextView) gridLayout
					.findViewById(R.id.grid_view_search_text);
			searchText.setText("Search Results: '" + filter + "' (" + count
					+ ")");
		} else {
			gridLayout.setVisibility(View.GONE);

		}

	}

	protected void openHomeActivity() {

		// Reopens HomeActionBarActivity so it rebuilds with the current sort and view options.
		Intent intent = new Intent(getActivity(), HomeActionBarActivity.class);
		intent.putExtra("is_sample_home", false);
		intent.putExtra("is_retrieve_server_doc", false);
		getActivity().startActivity(intent);
	}

	private void closeOpenDB(String docId) {

		// Resolves the handler for docId through a new SQLiteDBParsing, keeps it in
		// sqLiteDBHandler, closes its database and resets the handler.
		SQLiteDBParsing sqLiteDBParsing = new SQLiteDBParsing(getActivity()
				.getApplicationContext(), docId);
		sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();

		SQLiteDatabase temp = sqLiteDBHandler.getSqLiteDatabase();

		if (temp.isOpen()) {

			sqLiteDBHandler.closeSQLiteDB();
		}
		sqLiteDBHandler.closeSQLiteDB();
		sqLiteDBParsing.getSqLiteDBHandler().resetHandler();

	}

	private void closeOpenDB(String docId, boolean isDeleteDb) {

		// Same as the one-argument version, but deletes the database before the reset when
		// isDeleteDb is true.
		SQLiteDBParsing sqLiteDBParsing = new SQLiteDBParsing(getActivity()
				.getApplicationContext(), docId);
		sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();

		sqLiteDBHandler.closeSQLiteDB();

		if (isDeleteDb) {
			sqLiteDBHandler.deleteDB();
		}

		sqLiteDBParsing.getSqLiteDBHandler().resetHandler();

	}

	private void dismissSoftKeyBoard() {
		// Nothing happens without a focused view; otherwise the keyboard is hidden only while it
		// is accepting text.
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		View v = getActivity().getCurrentFocus();
		if (v == null)
			return;

		if (inputManager.isAcceptingText()) {
			inputManager.hideSoftInputFromWindow(
					v.getWindowToken(), 0);
		}
	}

    /**
     * Count the stored connections
     */
    public int getConnectionCount() {
        // Counts the rows returned by fetchAllConnections(false), giving 0 when the cursor is
        // null. This local adapter shadows the field of the same name.
        ConnectionDbAdapter dbHelper = new ConnectionDbAdapter(getActivity().getApplicationContext());
        int connectionCount = 0;
        Cursor cursor = dbHelper.fetchAllConnections(false);
        if (cursor != null) {
            connectionCount = cursor.getCount();
            cursor.close();
        }
        dbHelper.close();
        return connectionCount;
    }

    public int getlayoutPadding() {
        // Splits the width left after one row of grid items into equal gaps, one more gap than
        // there are items. For example, a 1280 px display with 4 items of 200 dp at density 1.5
        // (300 px each) leaves 80 px, which gives 16 px; the integer division truncates.
        Display display = ((WindowManager) appContext
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        int itemCount = appContext.getResources().getInteger(
                R.integer.gridview_item_count);
        int itemWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, appContext.getResources()
                        .getInteger(R.integer.gridview_item_width), appContext
                        .getResources().getDisplayMetrics());

        int gapWidth = display.getWidth() - (itemCount * itemWidth);
        return gapWidth / (itemCount + 1);
    }

}
