package com.sap.mobi.ui;
import android.view.View;
import android.widget.Button;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.model.MetaData;
import com.sap.mobi.data.provider.SQLiteDBHandler;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.layout.AutoLayoutHandler;
import com.sap.mobi.layout.PageInfo;
import com.sap.mobi.layout.ReportPartBound;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.MobiReportHolderHoneycombAdapter;
import com.sap.mobi.providers.MobiReportHolderSmallDeviceAdapter;
import com.sap.mobi.utils.CustomViewPager;
import com.sap.mobi.utils.FileUtility;
import com.sap.mobi.utils.MobiQuickActions;
import com.sap.mobi.utils.MobiQuickActionsItem;
import com.sap.mobi.viewer.BaseViewerActivity;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class MobiReportHolder extends BaseViewerActivity {
	private String TAG;
	private String docId = null;
	private boolean isDocFromOffline = false;
	private boolean isInstanceDoc = false;
	private boolean isSnapshotArtifact = false;
	private int actionOnReportPartId = 0;
	private int actionOnReportPartPageNo = 0;
	private boolean isReportPartFullScreen = false;
	private boolean isActionOnReportPartOnTable = false;
	private int currentPage;																//index of the visible page(slided page)
	private SQLiteDBHandler sqLiteDBHandler;
	private SQLiteDBParsing sqLiteDBParsing;
	private boolean hasReportPartFilters = false;
	private Button pageNumberBtn;
	private Button next_page;
	private Button prev_page;
	private MobiReportHolderSmallDeviceAdapter mobiReportHolderMobileAdapter;
	private MobiReportHolderHoneycombAdapter mobiReportHolderAdapter;
	private MobiQuickActions quickAction = null;
	private boolean isRefreshReport = false;
	private CustomViewPager viewPager;
	private SDMLogger mLogger;
	private boolean isDocDrilledOnce = false;
	private boolean isDocdrilled = false;
	private boolean isDocFilteredOnce = false;
	private boolean isDocFiltered = false;
	private boolean isROO = false;
	private boolean isHierarchyEnabled = false;
	private boolean isHierarchyEnabledOnce = false;

	/**
	 * Event Handler for cancel button in prompts layout
	 *
	 */

	public void promptsCancelClick() {
		// A cancelled refresh throws away the database the refresh built and restores the "_temp"
		// copy made before it, then reloads the document. Otherwise the activity just closes.
		if (isRefreshReport) {
			sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(), docId);
			sqLiteDBHandler = sqLiteDBParsing.getSqLiteDBHandler();
			sqLiteDBHandler.closeSQLiteDB();
			sqLiteDBParsing.getSqLiteDBHandler().deleteDB();
			sqLiteDBParsing.getSqLiteDBHandler().resetHandler();
			boolean isDocFromOffline = MobiDbUtility.isDocFromOffline();
			String docLocation;
			if (isInstanceDoc) {
				if (isDocFromOffline)
					docLocation = "/offline/instance";
				else
					docLocation = "/instance";
			} else if (isSnapshotArtifact)
				docLocation = "/snapshot";
			else if (isDocFromOffline)
				docLocation = "/offline";
			else
				docLocation = "/online";

			long cnnId = ((MobiContext) getApplicationContext()).getConnDtl().getId();

			// The database path is <database dir>/<connection id><location>/<docId>; instance
			// documents add "_<instance id>" to the docId below. The location comes from
			// MobiDbUtility's current offline state, not the isDocFromOffline field.
			File documentName = new File(getDatabasePath(docId).getParent() + "/" + cnnId + docLocation);
			String docDbPath = documentName.getAbsolutePath() + "/" + docId;
			if (isInstanceDoc) {
				docDbPath = docDbPath + "_" + MobiDbUtility.getInstanceId();
			}
			// A snapshot is stored as a directory and is removed recursively. Other documents are
			// single databases.
			if (isSnapshotArtifact) {
				File file = new File(docDbPath);
				FileUtility.removeDirectory(file);
			} else {
				deleteDatabase(docDbPath);
			}
			File tempDocDbFile = new File(getDatabasePath(docId + "_temp").getParent() + "/" + cnnId + docLocation);
			String tempDocDbpath = tempDocDbFile.getAbsolutePath() + "/" + ((isInstanceDoc) ? docId + "_" + MobiDbUtility.getInstanceId() : docId) + "_temp";
			File tempDb = new File(tempDocDbpath);
			if (tempDb.exists()) {
				// strip the "_temp" suffix to restore the original database
				int index = tempDocDbpath.length() - 5;
				// For example, ".../7/online/D1_temp" becomes ".../7/online/D1".
				String docDbpath = tempDocDbpath.substring(0, index);
				tempDb.renameTo(new File(docDbpath));
			}
			// The drill, filter, ROO and hierarchy flags saved before the refresh are handed back
			// to MobiDbUtility. Each flag is only ever set to true here, never cleared.
			MobiDbUtility.setArePromptsApplied(false);
			if (isDocdrilled) {
				MobiDbUtility.setDocDrilled(true);
			}
			if (isDocDrilledOnce) {
				MobiDbUtility.setDocDrilledOnce(true);
			}
			if (isDocFiltered) {
				MobiDbUtility.setDocFiltered(true);
			}
			if (isDocFilteredOnce) {
				MobiDbUtility.setDocFilteredOnce(true);
			}
			if (isROO) {
				MobiDbUtility.setROO(true);
			}
			if (isHierarchyEnabled) {
				MobiDbUtility.setHierarchyEnabled(true);
			}
			if (isHierarchyEnabledOnce) {
				MobiDbUtility.setHierarchyEnabledOnce(true);
			}
			// The saved copies are reset so a later cancel does not restore stale state.
			isDocdrilled = false;
			isDocDrilledOnce = false;
			isHierarchyEnabled = false;
			isHierarchyEnabledOnce = false;
			isDocFiltered = false;
			isDocFilteredOnce = false;
			isROO = false;
			sqLiteDBParsing = null;
			// The parser must be reopened on the restored database before the document is
			// reloaded.
			sqLiteDBParsing = new SQLiteDBParsing(getApplicationContext(), docId);
			processDocDataRequest(docId);
		} else {
			SQLiteDBParsing sqLitedbParing = new SQLiteDBParsing(getApplicationContext(), docId);
			if (isDocFromOffline) {
				if (MobiDbUtility.isROO()) {
					sqLitedbParing.getSqLiteDBHandler().closeSQLiteDB();
					sqLitedbParing.getSqLiteDBHandler().deleteDB();
					sqLitedbParing.getSqLiteDBHandler().resetHandler();
				}
			} else {
				// The online folder is cleared only when no other opened document is still on the
				// stack.
				if (((MobiContext) getApplicationContext()).sizeOfOpenDocStack() <= 0) {
					clearOnlineFolder();
				}
			}
			MobiDbUtility.setROO(false);
			finish();
		}
	}


	public void redrawLayout(final ArrayList<MetaData> chartMetaDataList, final int currentPageNoforFullScreen,
							 final boolean isReportPartFullScreen,
							 final int reportPartId, int sectionID) {
		removeFullScreenMode();
		AutoLayoutHandler newLayoutHandler = null;
		// When the section starts on a new page, its section report parts get their own layout,
		// and those pages are appended after the pages of the other parts. If there are only
		// section parts, one layout covers the whole list.
		if (sqLiteDBParsing.getDocument().getReport().isStartOnNewPageEnabledForSectionId(sectionID) && !isReportPartFullScreen) {
			ArrayList<MetaData> sectionAddedByCrossTabRPList = new ArrayList<MetaData>();
			ArrayList<MetaData> otherRPList = new ArrayList<MetaData>();
			for (MetaData metaData : chartMetaDataList) {
				if (metaData.isSectionRP())
					sectionAddedByCrossTabRPList.add(metaData);
				else
					otherRPList.add(metaData);
			}
			if (otherRPList.size() > 0) {
				newLayoutHandler = getLayout(otherRPList, currentPageNoforFullScreen, isReportPartFullScreen);
				AutoLayoutHandler sectionHandler = getLayout(sectionAddedByCrossTabRPList, currentPageNoforFullScreen, isReportPartFullScreen);
				newLayoutHandler.insertPagesFromLayout(sectionHandler);
			} else
				newLayoutHandler = getLayout(chartMetaDataList, currentPageNoforFullScreen, isReportPartFullScreen);
		} else
			newLayoutHandler = getLayout(chartMetaDataList, currentPageNoforFullScreen, isReportPartFullScreen);

		// Existing page views are removed before the adapter is swapped, so old pages do not stay
		// attached to the pager.
		while (viewPager.getChildCount() > 0) {
			viewPager.removeViewAt(0);
		}
		int pages = 0;
		if (mobiReportHolderAdapter != null) {
			mobiReportHolderAdapter.setAutoLayoutHandler(newLayoutHandler);
			pages = mobiReportHolderAdapter.getCount();
			viewPager.setAdapter(mobiReportHolderAdapter);
		} else if (mobiReportHolderMobileAdapter != null) {
			mobiReportHolderMobileAdapter.setAutoLayoutHandler(newLayoutHandler);
			mobiReportHolderMobileAdapter.resetChartMetaDataList();
			pages = mobiReportHolderMobileAdapter.getCount();
			viewPager.setAdapter(mobiReportHolderMobileAdapter);
		}
		ArrayList<PageInfo> pageInfos = newLayoutHandler.getPageInfos();
		// currentPage ends as the index of the first page holding reportPartId. If no page holds
		// it, it ends at the number of pages.
		currentPage = 0;
		if (mobiReportHolderAdapter != null) {
			boolean found = false;
			for (PageInfo pageInfo : pageInfos) {
				for (ArrayList<ReportPartBound> reportPartList : pageInfo.getLines()) {
					for (ReportPartBound reportPartBound : reportPartList) {
						if (reportPartBound.getParentId() == reportPartId) {
							found = true;
							break;
						}
					}
					if (found)
						break;
				}
				if (found)
					break;
				currentPage++;
			}
		} else if (mobiReportHolderMobileAdapter != null) {
			boolean found = false;
			int reportPartKey = 0;
			for (PageInfo pageInfo : pageInfos) {
				for (ArrayList<ReportPartBound> reportPartList : pageInfo.getLines()) {
					for (ReportPartBound reportPartBound : reportPartList) {
						if (reportPartBound.getParentId() == reportPartId && reportPartBound.getViewType() != 103) {
							reportPartKey = reportPartBound.getKey();
							found = true;
							break;
						}
					}
					if (found)
						break;
				}
				if (found) {
					break;
				}
			}
			// On small devices, pages follow the report part sequence, so the index is the
			// position of the part's key in that sequence.
			for (int page : mobiReportHolderMobileAdapter.getReportPartSequence()) {
				if (page == reportPartKey) {
					break;
				}
				currentPage++;
			}
		}
		viewPager.setCurrentItem(currentPage);
		int setPageCount;
		// The page label is clamped to the page count. For example, with 3 pages and currentPage 5
		// the label shows 3/3, and with 0 pages it shows 0/0.
		if (mobiReportHolderMobileAdapter != null) {
			if (pages == 0) {
				setPageCount = 0;
			} else {
				setPageCount = currentPage + 1;
			}
			if (setPageCount + 1 > pages) {
				setPageCount = pages;
			}
			mobiReportHolderMobileAdapter.setCurrentPageNumber(currentPage);
		} else {
			setPageCount = currentPage + 1;
		}
		pageNumberBtn.setText(getResources().getString(R.string.page) + " " + setPageCount + "/" + pages);
		next_page.setVisibility(View.VISIBLE);
		prev_page.setVisibility(View.VISIBLE);
		// Next is hidden on the last or only page, and Previous is hidden on the first page.
		if (((currentPage) >= pages - 1) || (pages == 1)) {
			next_page.setVisibility(View.GONE);
		}
		if (currentPage < 1) {
			prev_page.setVisibility(View.GONE);
		}
	}

	/**
	 * Records which report part was acted on, then either acts directly or shows a quick-action
	 * menu at the touch position. Nothing happens unless the part has filters or its page holds
	 * more than one part.
	 */
	public void reportPartAction(final int reportPartId, final int pageNo, boolean isComponentAtHeader, int[] position) {

		actionOnReportPartId = reportPartId;
		actionOnReportPartPageNo = pageNo;
		isActionOnReportPartOnTable = isComponentAtHeader;

		checkForFilters(reportPartId);
		int reportPartListCount = mobiReportHolderAdapter.getReportPartCountOnPage(pageNo);
		if (hasReportPartFilters || reportPartListCount > 1) {
			quickAction = new MobiQuickActions(this, 1);
			MobiQuickActionsItem reportFilter = new MobiQuickActionsItem(2, getResources().getString(R.string.report_filter), null);
			MobiQuickActionsItem fullScreen = new MobiQuickActionsItem(0, getResources().getString(R.string.full_screen), null);
			MobiQuickActionsItem exitFullScreen = new MobiQuickActionsItem(1, getResources().getString(R.string.exit_full_screen), null);
			boolean hasIntCount = true;
			int intPartCount;
			// In full screen only one part is visible, so it counts as one regardless of the page
			// layout.
			if (isReportPartFullScreen)
				intPartCount = 1;
			else {
				ArrayList<ReportPartBound> reportPartList = new ArrayList<ReportPartBound>();
				for (ArrayList<ReportPartBound> list : mobiReportHolderAdapter.getAutoLayoutHandler().getPageInfos().get(pageNo).getLines())
					reportPartList.addAll(list);

				intPartCount = reportPartList.size();
			}

			// With one part and no full screen, the filter dialog opens directly when filters
			// exist. In full screen without filters, full screen is exited directly.
			if (intPartCount == 1) {

				if (!isReportPartFullScreen) {
					if (hasReportPartFilters) {
						try {
							if (false) {
								throw (UnsupportedEncodingException) null;
							}
							showInputControlDialog(reportPartId);
							mobiReportHolderAdapter.setReportPartActionClicked(false);
						} catch (UnsupportedEncodingException e) {
							mLogger.e(TAG, Arrays.toString(e.getStackTrace()));
						}
					}
					hasIntCount = false;
				} else {
					if (!hasReportPartFilters) {
						Runnable runnable = new Runnable() {
							public void run() {
								exitFullScreen();
								mobiReportHolderAdapter.setReportPartActionClicked(false);
							}
						};
						runOnUiThread(runnable);
						hasIntCount = false;
					} else {
						quickAction.addActionItem(reportFilter, getApplicationContext());
						quickAction.addActionItem(exitFullScreen, getApplicationContext());
						hasIntCount = true;
					}
				}
			} else {
				// With several parts and no filters, the part goes straight to full screen. With
				// filters, a menu offers the filter plus full screen.
				if (!hasReportPartFilters) {
					Runnable runnable = new Runnable() {
						public void run() {
							performFullScreen();
							mobiReportHolderAdapter.setReportPartActionClicked(false);
						}
					};
					runOnUiThread(runnable);
					hasIntCount = false;
				} else {
					quickAction.addActionItem(reportFilter, getApplicationContext());
					quickAction.addActionItem(fullScreen, getApplicationContext());
					hasIntCount = true;
				}
			}
			if (hasIntCount) {
				final int x = position[0] + 15;
				final int y = position[1] + 65;

				quickAction.setOnActionItemClickListener(new MobiQuickActions.OnActionItemClickListener() {
					@Override
					public void onItemClick(final MobiQuickActions source, int pos,
											int actionId) {
						// Action ids match the items built above: 0 is full screen, 1 is exit full
						// screen, 2 is the report filter.
						if (actionId == 1) {
							MobiReportHolder.this.exitFullScreen();
						} else {
							if (actionId == 0) {
								MobiReportHolder.this.performFullScreen();
							} else if (actionId == 2) {
								try {
									if (false) {
										throw (UnsupportedEncodingException) null;
									}
									MobiReportHolder.this.showInputControlDialog(reportPartId);
								} catch (UnsupportedEncodingException e) {
									mLogger.e(TAG, Arrays.toString(e.getStackTrace()));
								}
							}
						}
						// The clicked flag is cleared on every path, including dismissal, so the
						// next tap on a report part is handled.
						mobiReportHolderAdapter.setReportPartActionClicked(false);
					}
				});
				quickAction.setOnDismissListener(new MobiQuickActions.OnDismissListener() {
					@Override
					public void onDismiss() {
						mobiReportHolderAdapter.setReportPartActionClicked(false);
					}
				});
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						quickAction.show(x, y);
					}
				});
			}
		}
	}

}
