package com.sap.mobi.ui;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.data.model.Form;
import com.sap.mobi.data.model.MetaData;
import com.sap.mobi.data.model.SectionContent;
import com.sap.mobi.data.model.TableAction;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.layout.AutoLayoutHandler;
import com.sap.mobi.layout.PageInfo;
import com.sap.mobi.layout.ReportPartBound;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.MobiReportHolderSmallDeviceAdapter;
import com.sap.mobi.threads.DocumentDataThread;
import com.sap.mobi.threads.DocumentInfoThread;
import com.sap.mobi.utils.CustomViewPager;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.BaseViewerActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that shows one report of a document as pages in a view pager, with prev/next buttons
 * and a page number button, and that sends the document data requests.
 */
public class MobiReportHolder extends BaseViewerActivity {

	private MobiReportHolderSmallDeviceAdapter mobiReportHolderMobileAdapter;
	private boolean isRefreshReport = false;
	private boolean isSAPURL = false;
	private boolean isOpenDocWithPrompt = false;
	private int currentPage;
	private int theme;
	private FragmentActivity mActivity;
	private CustomViewPager viewPager;
	private Button prev_page;
	private Button next_page;
	private Button pageNumberBtn;
	private PageScrollDialogFragment pageScrollDialog = null;
	private Menu menu;
	private ArrayList<MetaData> reportMetadatas;
	private SQLiteDBParsing sqLiteDBParsing;
	private static boolean isSampleDocument;
	private boolean isInstanceDoc = false;
	private boolean isSnapshotArtifact = false;

	private static View blue_bar;

	private int actionOnReportPartId = 0;
	private boolean isReportPartFullScreen = false;
	private boolean isReportSelected = false;

	private Handler handler;
	public boolean isGeoMapReport;
	private int sapBIReportPartId = -1;
	private String docId = null;
	private String snapshotParentDocId = null;
	private String openDocId = null;
	private boolean isDocFromOffline = false;
	public String currentReportName = "";
	private int activeReportIndex = 0;
	private ArrayList<Form> reportForms = new ArrayList<>();
	private HashMap<Integer, ArrayList<Form>> blockForms = new HashMap<>();
	private boolean hasReportFilters = false;
	private DocumentInfoThread docInfoThread = null;
	private DocumentDataThread docDataThread = null;
	private boolean isFirstReportViewed = true;
	private HashMap<Integer, Form> reportElementLinkingForm = new HashMap<>();
	private SectionContent sectionContent = new SectionContent();
	private int selectedSectionId = -1;
	private boolean isReportByReportDownloadProcessed = false;

	/**
	 * Rebuilds the whole screen for the given report: it parses the report parts, restores the
	 * selected section, lays out the pages and wires the pager controls. It may instead start a
	 * download and return without drawing anything.
	 */
	@SuppressLint("NewApi")
	public void reportSelectedForSmallDevice(int currentReportId,
			int previousReportId) {

		MetaData report = reportMetadatas.get(currentReportId);
		boolean isReportByReporrtDownloadEnabled = false;
		if (!isSampleDocument) {
			BOEConnection boeConnection = (BOEConnection) ((MobiContext) this
					.getApplicationContext()).getConnDtl();
			isReportByReporrtDownloadEnabled = boeConnection
					.isReportByReportDownloadEnabled((MobiContext) this
							.getApplicationContext());
		}
		// With report-by-report download, a report that is not stored yet is downloaded first, and
		// this method stops there. When the downloaded count is still 0, the report is only
		// recorded as downloaded and is shown at once.
		if (isReportByReporrtDownloadEnabled && !isSnapshotArtifact) {
			if (!MobiDbUtility.isDocFromOffline()
					&& !Utility.isReportDownloaded(report.getContentid() + "")) {
				if (Utility.getReportDownloadedCount() != 0) {
					resetReportLevelParam();
					downloadReport(currentReportId, null, false);
					return;
				}
				Utility.addReportDownloaded(report.getContentid() + "");
			}
		}

		// For action 4, a negative page is clamped to the first page.
		if (getAction() == 4 && currentPage < 0) {
			currentPage = 0;
		}
		if (currentReportId < 0) {
			activeReportIndex = 0;
			currentReportId = 0;
		}
		sqLiteDBParsing = new SQLiteDBParsing(this, docId);
		sqLiteDBParsing.reset();
		getSelectedSectionId();

		sqLiteDBParsing.setNonMobileDesign(true);

		ArrayList<MetaData> reportPartsList = sqLiteDBParsing
				.getReportParts(report.getContentid());

		if (isReportSelected) {
			this.reportElementLinkingForm.clear();
		}

		// A selected section is kept only when the same report is drawn again. Switching to
		// another report shows it unsectioned.
		if (selectedSectionId != -1 && currentReportId == previousReportId) {

			int curSelId = sectionContent.getCurSelSectionPosition();
			sqLiteDBParsing.setSectionContent(sectionContent);
			sqLiteDBParsing.resetSectionData(curSelId, report.getContentid(),
					sectionContent.getSectionType());
			if (sqLiteDBParsing.getSectionContent().getSectionChildList() != null
					&& sqLiteDBParsing.getSectionContent().getSectionChildList()
							.size() > 0) {
				// The old position is past the end of the new child list. Find the old first child
				// again by content id and name, or fall back to 0. Example: with 3 children and
				// old position 5, no match gives count 3, which becomes 0.
				if (sqLiteDBParsing.getSectionContent().getSectionChildList()
						.size() <= curSelId) {
					int count = 0;
					for (MetaData metaData : sqLiteDBParsing.getSectionContent()
							.getSectionChildList()) {
						if (metaData.getContentid() == sectionContent
								.getSectionChildList().get(0).getContentid()
								&& metaData.getName().equals(
										sectionContent.getSectionChildList()
												.get(0).getName())) {
							break;
						}
						count++;
					}
					curSelId = count >= sqLiteDBParsing.getSectionContent()
							.getSectionChildList().size() ? 0 : count;
				}
				MetaData metaData = sqLiteDBParsing.getSectionContent()
						.getSectionChildList().get(curSelId);
				int sectionId = metaData.getId();
				sqLiteDBParsing.setSectionId(sectionId);
				sqLiteDBParsing.getSectionContent().setCurSelSectionPosition(
						sectionContent.getCurSelSectionPosition());

			}
			// The unsectioned parts are replaced by the parts of the selected section.
			sqLiteDBParsing.removeSectionReportParts(reportPartsList);
			ArrayList<MetaData> returnList = sqLiteDBParsing
					.getReportParts(report.getContentid());
			for (MetaData contentData : returnList) {
				reportPartsList.add(contentData);
			}	

		}
		sqLiteDBParsing.parseDB(report, reportPartsList);
		// Table actions are keyed as "partContentId:reportContentId". An entry is dropped when the
		// repId of its last action equals this report's content id. An empty action map keeps rId
		// at -1.
		if ((!isSnapshotArtifact && currentReportId != previousReportId)
				|| isReportByReportDownloadProcessed) {
			HashMap<String, LinkedHashMap<Integer, TableAction>> tableActionsMap = ((MobiContext) mActivity
					.getApplication()).getTableActionsMap();
			Iterator<Map.Entry<String, LinkedHashMap<Integer, TableAction>>> tableActionsMapItr = tableActionsMap
					.entrySet().iterator();
			while (tableActionsMapItr.hasNext()) {
				Map.Entry<String, LinkedHashMap<Integer, TableAction>> repIdActions = tableActionsMapItr
						.next();
				for (MetaData metaData : reportPartsList) {
					MetaData r = reportMetadatas.get(currentReportId);
					String repReportPart = metaData.getContentid() + ":" + r.getContentid();
					String key = repIdActions.getKey();
					if (repReportPart.equals(key)) {
						LinkedHashMap<Integer, TableAction> map = (LinkedHashMap<Integer, TableAction>) tableActionsMap.get(key);
						int rId = -1;
						for (int actionId : map.keySet()) {
							TableAction t = map.get(actionId);
							rId = t.getRepId();
						}
						if (rId == r.getContentid()) {
							// Removing through the iterator avoids a
							// ConcurrentModificationException on the map being walked.
							tableActionsMapItr.remove();
						}
					}
				}
			}
			((MobiContext) mActivity.getApplication())
					.setTableActionsMap(tableActionsMap);

		}

		sectionContent = new SectionContent();
		setSectionContent(sqLiteDBParsing.getSectionContent());
		if (menu != null) {
			// The sections menu item is shown only when the report has child sections.
			if (sectionContent.getSectionChildList().size() > 0) {
				menu.findItem(R.id.sections).setVisible(true);
			} else {
				menu.findItem(R.id.sections).setVisible(false);
			}
		}
		this.currentReportName = report.getName();
		// The layout is replaced on every call, so every view below is looked up again and its
		// listeners are set again.
		setContentView(R.layout.mobi_report_holder_layout);

		LinearLayout ll = (LinearLayout) findViewById(R.id.mobi_report_holder_pager_footer);

		// Only theme 0 and theme 1 set a footer background. Any other value keeps the layout
		// default.
		switch (theme) {
		case 0:
			ll.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.document_pageselector_white_bg));
			break;
		case 1:
			ll.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.document_pageselector_black_bg));
			break;
		}
		blue_bar = findViewById(R.id.connected_blue_bar);
		setBluebar(this.getApplicationContext());

		AutoLayoutHandler autoLayoutHandler = getLayout(reportPartsList,
				report.getContentid(), true);
		mobiReportHolderMobileAdapter = new MobiReportHolderSmallDeviceAdapter(
				this, autoLayoutHandler, sqLiteDBParsing, docId);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		reportForms.clear();
		blockForms.clear();
		hasReportFilters = false;
		checkForFilters(0);

		viewPager = (CustomViewPager) findViewById(R.id.mobi_report_pager);
		if (theme == 0) {
			viewPager.setBackgroundColor(Color.WHITE);
		} else {
			viewPager.setBackgroundColor(Color.BLACK);
		}
		viewPager.setAdapter(mobiReportHolderMobileAdapter);

		// The first page whose lines hold the requested part wins. The flag breaks out of all
		// three loops. If no page holds it, the pager stays where the adapter put it.
		if (sapBIReportPartId != -1) {
			// open the page that holds the requested report part
			int page;
			boolean searchCompleted = false;
			ArrayList<PageInfo> pageInfos = autoLayoutHandler.getPageInfos();
			for (page = 0; page < pageInfos.size(); page++) {
				PageInfo p = pageInfos.get(page);
				ArrayList<ArrayList<ReportPartBound>> lines = p.getLines();
				for (ArrayList<ReportPartBound> line : lines) {
					for (ReportPartBound b : line) {
						if (b.getId() == sapBIReportPartId) {
							currentPage = page;
							viewPager.setCurrentItem(currentPage);
							searchCompleted = true;
							break;
						}
					}
					if (searchCompleted) {
						break;
					}
				}
				if (searchCompleted) {
					break;
				}
			}
		} else {
			// A report selection is used once. The pager keeps its initial page and the flag is
			// cleared.
			if (!isReportSelected) {
				viewPager.setCurrentItem(currentPage);
			} else {
				isReportSelected = false;
			}
		}
		// The thumbnail is made only once, from the first report, and never for a geo-map report.
		if (currentReportId == 0 && isFirstReportViewed && !isGeoMapReport) {
			createThumbnail();
			isFirstReportViewed = false;
		}
		pageNumberBtn = (Button) findViewById(R.id.report_page_number);
		next_page = (Button) findViewById(R.id.next);
		prev_page = (Button) findViewById(R.id.prev);

		// Take the page back from the pager, which may have clamped the requested page.
		currentPage = viewPager.getCurrentItem();

		if (isSAPURL) {
			openSectionsForSAPBIUrl(true);
		} else if (isSnapshotArtifact) {
			openSectionsForSnapShot(true, 0);
		}

		// Next is hidden on the last page and when there is one page. With no pages, 0 >= -1 also
		// hides it.
		if (currentPage >= mobiReportHolderMobileAdapter.getCount() - 1
				|| mobiReportHolderMobileAdapter.getCount() == 1) {
			next_page.setVisibility(View.GONE);
		}

		if (currentPage < 1) {
			prev_page.setVisibility(View.GONE);
		}
		next_page.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// currentPage still holds the page before the move. onPageScrolled updates it
				// afterwards.
				prev_page.setVisibility(View.VISIBLE);
				if (currentPage == mobiReportHolderMobileAdapter.getCount() - 1)
					next_page.setVisibility(View.GONE);
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			}
		});

		prev_page.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				next_page.setVisibility(View.VISIBLE);
				// Going back from page 1 lands on page 0, so prev is hidden.
				if (currentPage == 1)
					prev_page.setVisibility(View.GONE);
				viewPager.setCurrentItem(currentPage - 1);
			}
		});

		int maxNumberOfPages = mobiReportHolderMobileAdapter.getCount();

		// An empty report still shows "1/1" instead of "1/0".
		if (mobiReportHolderMobileAdapter.getCount() == 0) {
			pageNumberBtn.setText(getResources().getString(R.string.page) + " "
					+ 1 + "/" + 1);
		} else {
			pageNumberBtn.setText(getResources().getString(R.string.page) + " "
					+ (viewPager.getCurrentItem() + 1) + "/"
					+ maxNumberOfPages);
		}

		pageNumberBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UIUtility.isHoneycombTablet((getApplicationContext())))
					return;

				// The page picker is offered only with two or more pages.
				if (mobiReportHolderMobileAdapter.getCount() >= 2) {
					findViewById(R.id.report_page_number);
					FragmentTransaction fragmentTransaction = getSupportFragmentManager()
							.beginTransaction();

					pageScrollDialog = PageScrollDialogFragment
							.newInstance(getApplicationContext());

					pageScrollDialog
							.setCurrentPageNumber(viewPager.getCurrentItem());
					pageScrollDialog
							.setMaxNumberOfPages(mobiReportHolderMobileAdapter
									.getCount());							
					pageScrollDialog
							.setOnDismissListener(new PageScrollDialogFragment.OnDismissListener() {
								@Override
								public void onDismiss() {
									viewPager.setCurrentItem(pageScrollDialog
											.getPageNum());
								}
							});
					fragmentTransaction.add(pageScrollDialog, "PageScroll");
					// Allowing state loss keeps a click after the state is saved from throwing
					// IllegalStateException.
					fragmentTransaction.commitAllowingStateLoss();
				}
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// The label and the buttons are updated while scrolling, not in onPageSelected.
				// The adapter is also told the current page.
				if (mobiReportHolderMobileAdapter.getCount() == 0)
					pageNumberBtn.setText(getResources().getString(
							R.string.page)
							+ " "
							+ 1
							+ "/" + 1);
				else
					pageNumberBtn.setText(getResources().getString(
							R.string.page)
							+ " "
							+ (viewPager.getCurrentItem() + 1)
							+ "/"
							+ mobiReportHolderMobileAdapter.getCount());

				currentPage = viewPager.getCurrentItem();

				next_page.setVisibility(View.VISIBLE);
				prev_page.setVisibility(View.VISIBLE);
				if (currentPage == 0)
					prev_page.setVisibility(View.GONE);
				if (currentPage == mobiReportHolderMobileAdapter.getCount() - 1)
					next_page.setVisibility(View.GONE);
				mobiReportHolderMobileAdapter
						.setCurrentPageNumber(currentPage);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		invalidateOptionsMenu();
	}

	/**
	 * Clears the section, full-screen and report-part state before another report is downloaded.
	 */
	public void resetReportLevelParam() {
		selectedSectionId = -1;
		isReportPartFullScreen = false;
		actionOnReportPartId = -1;
	}

	/**
	 * currentSection is a dot-separated section path. First every open section level is closed,
	 * then the path is walked again.
	 */
	public void restoreSectionData(String currentSection,
			boolean returningFromReportPart) {
		int sectionTraverseResponse = -1;
		String[] sectionIndex = currentSection.split("\\.");

		while (sqLiteDBParsing.getNumSections() != 0) {
			sqLiteDBParsing.parseSectionData(-1);
			sectionContent.setSectionContent(sqLiteDBParsing
					.getSectionContent());
		}
		// When the first element is the text "null", each top-level child is tried until a
		// traversal returns 0.
		if (sectionIndex[0].equals("null")) {
			List<MetaData> sectionIdList = sectionContent.getSectionChildList();
			int size = sectionIdList.size();
			for (int i = 0; i < size; i++) {
				// restoring the hierarchy for section
				while (sqLiteDBParsing.getNumSections() != 0) {
					sqLiteDBParsing.parseSectionData(-1);
					sectionContent.setSectionContent(sqLiteDBParsing
							.getSectionContent());
				}
				MetaData metaData = sectionIdList.get(i);
				int sign = metaData.getHCellAttr().getSign();
				if (sectionContent.getSectionType() == 0
						&& sign != 1 && sign != 0) {
					sqLiteDBParsing.getSectionContent().setSectionType(0);
				} else {
					if (sign == 0) {
						// A child with sign 0 ends the loop. Setting i to the size makes the
						// continue leave it.
						i = sectionIdList.size();
						continue;
					}
					sqLiteDBParsing.getSectionContent().setSectionType(2);
				}
				sqLiteDBParsing.parseSectionData(i);
				sectionContent.setSectionContent(sqLiteDBParsing
						.getSectionContent());
				sectionTraverseResponse = sectionTraverse(
						returningFromReportPart, sectionIndex, 1, true);
				if (sectionTraverseResponse != 0) {
					continue;
				} else {
					break;
				}
			}
			if (sectionTraverseResponse == 0) {
				return;
			}
			// No child matched, so close all levels again before the plain traversal from index 0.
			while (sqLiteDBParsing.getNumSections() != 0) {
				sqLiteDBParsing.parseSectionData(-1);
				sectionContent.setSectionContent(sqLiteDBParsing
						.getSectionContent());
			}
		}
		sectionTraverse(returningFromReportPart, sectionIndex, 0, false);
	}
	
	/**
	 * Action 4 requests openDocId, and a snapshot requests its parent document. The data thread is
	 * always created but is started only when neither a refresh nor a prompted open is pending.
	 * Otherwise the info thread runs, and thread 2 or 3 is recorded as the running one.
	 */
	public void sendDocumentMetaDataRequest(int messageId,
			int requestedactionId, boolean showChoosePromptPage) {
		showProgessDialog(messageId, requestedactionId);
		if (requestedactionId == 4) {
			docDataThread = new DocumentDataThread(openDocId,
					requestedactionId, this, handler);
		} else if (isSnapshotArtifact) {
			docDataThread = new DocumentDataThread(snapshotParentDocId,
					requestedactionId, this, handler);
		} else {
			docDataThread = new DocumentDataThread(docId, requestedactionId,
					this, handler);
		}
		if (isRefreshReport || isOpenDocWithPrompt) {
			docInfoThread = new DocumentInfoThread(docId, requestedactionId,
					this, handler);
			docInfoThread.setFreshCopy(showChoosePromptPage);
			docInfoThread.setRefresh(isRefreshReport);
			this.setCurrentRunningThread(2);
			docInfoThread.start();
		} else {
			docDataThread.setRefresh(isRefreshReport);
			docDataThread.setIsInstance(isInstanceDoc);
			docDataThread.setFreshCopy(showChoosePromptPage);
			this.setCurrentRunningThread(3);
			docDataThread.start();
		}
	}

	/**
	 * Uses action 0, and fresh is passed on as showChoosePromptPage.
	 */
	public void sendDocumentMetaDataRequest(int messageId, boolean fresh) {
		sendDocumentMetaDataRequest(messageId, 0, fresh);
	}

}
