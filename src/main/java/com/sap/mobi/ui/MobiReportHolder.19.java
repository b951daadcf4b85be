package com.sap.mobi.ui;

import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.sap.mobi.R;
import com.sap.mobi.biviewer.TableAdapter;
import com.sap.mobi.biviewer.TableView;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.data.model.Cell;
import com.sap.mobi.data.model.FilterElement;
import com.sap.mobi.data.model.Form;
import com.sap.mobi.data.model.FormObject;
import com.sap.mobi.data.model.ListOfValues;
import com.sap.mobi.data.model.MetaData;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.data.model.Report;
import com.sap.mobi.data.model.Table;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.layout.ScreenParam;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiReportHolderHoneycombAdapter;
import com.sap.mobi.providers.MobiReportHolderSmallDeviceAdapter;
import com.sap.mobi.providers.SnapshotOperationsTableAdapter;
import com.sap.mobi.utils.CustomFrameLayout;
import com.sap.mobi.utils.CustomViewPager;
import com.sap.mobi.utils.ThumbNailView;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.BaseViewerActivity;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds a document's reports in a view pager and opens the filter, prompt, value list and progress
 * dialogs over them.
 */
public class MobiReportHolder extends BaseViewerActivity {
	/**
	 * Static, so these flags are shared by every instance of this activity.
	 */
	private static boolean isSampleDocument;
	private static boolean isWorkOffline;
	private CustomProgressDialogFragment dialogFragment;
	private SDMLogger mLogger;
	private MobiReportHolderHoneycombAdapter mobiReportHolderAdapter;
	private MobiReportHolderSmallDeviceAdapter mobiReportHolderMobileAdapter;
	private ArrayList<MetaData> reportMetadatas;
	private SQLiteDBParsing sqLiteDBParsing;
	private CustomViewPager viewPager;
	/**
	 * Keyed by report content id; blockFilters and blockForms are keyed by block id.
	 */
	private HashMap<Integer, ArrayList<FilterElement>> reportFilters = new HashMap<Integer, ArrayList<FilterElement>>();
	private HashMap<Integer, ArrayList<FilterElement>> blockFilters = new HashMap<Integer, ArrayList<FilterElement>>();
	private ArrayList<PromptValue> lastSelectedPrompts = new ArrayList<PromptValue>();
	private String docId = null;
	private String snapshotParentDocId = null;
	private boolean isSnapshotArtifact = false;
	private Table tableSession = null;
	private int activeReportIndex = 0;
	private int actionOnReportPartPageNo = 0;
	private boolean isReportPartFullScreen = false;
	private ArrayList<Form> reportForms = new ArrayList<Form>();
	private HashMap<Integer, ArrayList<Form>> blockForms = new HashMap<Integer, ArrayList<Form>>();
	private boolean isHierarchicalValues = false;
	MenuItem menuItem = null;
	private boolean isReportByReportDownloadProcessed = false;

	/**
	 * Restores the prompt selections saved with a snapshot into the given prompt values. Without a
	 * connection this does nothing.
	 */
	public void setSnapShotDataForPrompts(
			ArrayList<PromptValue> promptValues) {
		SnapshotOperationsTableAdapter sAdapter = new SnapshotOperationsTableAdapter(
				getApplicationContext());
		BaseConnection connDtls = ((MobiContext) getApplicationContext())
				.getConnDtl();
		if (connDtls != null) {
			String docname = "";
			String user = "";
			long connid = connDtls.getId();
			String info_type = "snapshot_clientside_operations";
			Cursor cursor = sAdapter.getAdditionalInfo(docId, docname, user,
					connid, info_type);
			cursor.moveToFirst();
			byte[] parsedClientInfo = null;
			Object objData = null;
			HashMap<String, PromptValue> promptMap = new HashMap<String, PromptValue>();
			while (!cursor.isAfterLast()) {
				parsedClientInfo = cursor.getBlob(cursor
						.getColumnIndex("client_info"));
				// convert byte[] to Object
				ObjectInputStream ois;
				try {
					ois = new ObjectInputStream(new ByteArrayInputStream(
							parsedClientInfo));
					objData = ois.readObject();
					ois.close();
				} catch (Exception e) {
					mLogger.e("unable to fetch the client info", Arrays.toString(e
							.getStackTrace()));
				}
				// the stored string holds, per prompt, the prompt id, the
				// selected values and the selected keys
				String stringData = null;
				// Only a deserialized String is parsed; any other object type is ignored.
				if (objData instanceof String) {
					stringData = objData.toString();
				}
				if (stringData != null && stringData.length() > 0) {
					// Only the first row holding this marker is parsed, because of the break
					// below. Example:
					// "CLIENT_OP_SNAPSHOT_PROMPT=promptId=P1&selVal=a&selKey=k|promptId=P2&selVal=b&selKey=m"
					// yields entries for P1 and P2.
					if (stringData.contains("CLIENT_OP_SNAPSHOT_PROMPT=")) {
						stringData = stringData.replace(
								"CLIENT_OP_SNAPSHOT_PROMPT=", "");
						// the prompts are separated by '|'
						String[] splits = stringData.split("\\|");
						for (String item : splits) {
							// for every prompt, the attributes are separated
							// by '&': promptId=...&selVal=...&selKey=...
							String[] promptDataSplits = item.split("&");
							// if the promptData has all the three attributes
							// then fetch it
							if (promptDataSplits != null
									&& promptDataSplits.length == 3
									&& promptDataSplits[0]
											.contains("promptId")) {
								String promptId = promptDataSplits[0].replace(
										"promptId=", "");
								PromptValue value = new PromptValue();
								value.setPromptId(promptId);
								// the selected values become the current values
								String selValues = promptDataSplits[1]
										.replace("selVal=", "");
								split(value.getSelectedValues(), selValues);
								// the selected keys become the current keys
								String selKeys = promptDataSplits[2].replace(
										"selKey=", "");
								split(value.getSelectedKeys(), selKeys);
								// A repeated prompt id replaces the earlier entry, so the last one
								// in the string wins.
								promptMap.put(promptId, value);
							}
						}
						break;
					}
				}
				cursor.moveToNext();
			}
			// Prompts with no saved entry keep their current values. Optional prompts also get the
			// saved selection as their defaults.
			for (PromptValue promptValue : promptValues) {
				if (promptMap
						.containsKey(promptValue.getPromptId())) {
					promptValue.setCurrentValues(promptMap.get(
							promptValue.getPromptId())
							.getSelectedValues());
					promptValue.setCurrentKeys(promptMap.get(
							promptValue.getPromptId())
							.getSelectedKeys());
					if (promptValue.isOptional()) {
						promptValue.setDefaultValues(promptMap.get(
								promptValue.getPromptId())
								.getSelectedValues());
						promptValue.setDefaultKeys(promptMap.get(
								promptValue.getPromptId())
								.getSelectedKeys());
					}
				}
			}
		}
	}

	public void setSqLiteDBParsing(SQLiteDBParsing sqLiteDBParsing) {
		this.sqLiteDBParsing = sqLiteDBParsing;
	}

	public void setTableSession(Table tableSession) {
		this.tableSession = tableSession;
	}

	/**
	 * Shows the input control dialog for the active report (id 0) or for the
	 * given block.
	 */
	public void showInputControlDialog(int contentId) {
		if (isWorkOffline && !isSnapshotArtifact)
			showOfflineDialog();
		else {
			// The tablet adapter is used when present, otherwise the small-device adapter, so one
			// of them must be set.
			ArrayList<FilterElement> createdFilterElements = (mobiReportHolderAdapter == null) ? mobiReportHolderMobileAdapter
					.getDocument().getFilterElements()
					: mobiReportHolderAdapter.getDocument()
							.getFilterElements();
			MetaData reportMetadata = reportMetadatas.get(activeReportIndex);
			int reportId = reportMetadata.getContentid();
			ArrayList<String> additionalInfoSet = new ArrayList<String>();
			MobiContext mContext = ((MobiContext) getApplicationContext());
			BaseConnection connDtls = mContext.getConnDtl();
			long connid = 0;
			// Without a connection the lookup uses connection id 0.
			if (connDtls != null)
				connid = connDtls.getId();

			SnapshotOperationsTableAdapter adapter = new SnapshotOperationsTableAdapter(
					getApplicationContext());
			ArrayList<String> responseParams = new ArrayList<String>();
			String contentId_s = String.valueOf(reportId);
			String blockId_s = String.valueOf(contentId);
			Cursor cursor = adapter.getAdditionalInfo(docId, contentId_s,
					blockId_s, connid);
			cursor.moveToFirst();
			String additionalInfo;
			String reponseParam;
			while (!cursor.isAfterLast()) {
				additionalInfo = cursor.getString(cursor
						.getColumnIndex("additional_Info"));
				reponseParam = cursor.getString(cursor
						.getColumnIndex("response_Param"));
				additionalInfoSet.add(additionalInfo);
				responseParams.add(reponseParam);
				cursor.moveToNext();
			}
			// A snapshot with no saved operation rows for this report and block shows a notice
			// instead of the filter dialog.
			if (cursor.getCount() == 0 && isSnapshotArtifact) {
				showNoOperationDialog(getResources().getString(
						R.string.no_filters_saved));
				return;
			}
			if (!reportMetadatas.isEmpty()) {
				String reportName = reportMetadata.getName();
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ArrayList<FilterElement> filterElements = new ArrayList<FilterElement>();
				ArrayList<Form> forms = new ArrayList<Form>();
				// Content id 0 selects the report-level filters and forms, keyed by the report's
				// content id. Any other id selects the block's entries, which are null when that
				// block has none.
				if (contentId == 0) {
					filterElements = reportFilters.get(reportId);
					forms = reportForms;
					InputControlDialogFragment newFragment = InputControlDialogFragment
							.newInstance(R.string.input_control, reportId,
									reportName, contentId, filterElements,
									forms, createdFilterElements,
									isSnapshotArtifact, additionalInfoSet,
									responseParams, docId);
					if (isHierarchicalValues)
						newFragment.setHierarchy(true);
					newFragment.setCancelable(false);
					ft.add(newFragment, "Filters");
					// commitAllowingStateLoss avoids an exception when the activity state was
					// already saved, at the cost of losing the dialog on restore.
					ft.commitAllowingStateLoss();
				} else {
					filterElements = blockFilters.get(contentId);
					forms = blockForms.get(contentId);
					InputControlDialogFragment newFragment = InputControlDialogFragment
							.newInstance(R.string.input_control, reportId,
									reportName, contentId, filterElements,
									forms, createdFilterElements,
									isSnapshotArtifact, additionalInfoSet,
									responseParams, docId);

					if (isHierarchicalValues)
						newFragment.setHierarchy(true);
					newFragment.setCancelable(false);
					ft.add(newFragment, "Filters");
					ft.commitAllowingStateLoss();
				}
			}
		}
	}

	public void showInputListOfValuesDialog(FormObject formObject,
			ListOfValues lov, String promptQualifier,
			ArrayList<String> selectedLOV_KeyList,
			ArrayList<String> selectedLOV_ValueList, View inputView,
			InputControlDialogFragment pDialog) {
		// This flag persists in the activity and is read again by showInputControlDialog, so the
		// next input control dialog opens in hierarchy mode after a hierarchical value list.
		isHierarchicalValues = formObject.getQual().equals("HIERARCHY");
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		DialogFragment newFragment = null;

		if (isHierarchicalValues) {
			pDialog.setHierarchy(true);
			newFragment = new HierarchicalInputControlLOVDialogFragment(
					formObject, lov, promptQualifier, docId,
					selectedLOV_KeyList, selectedLOV_ValueList, inputView,
					pDialog);
			newFragment.setCancelable(false);
		} else {
			pDialog.setHierarchy(false);
			newFragment = new InputListOfValuesDialogFragment(formObject, lov,
					promptQualifier, selectedLOV_KeyList, selectedLOV_ValueList,
					inputView, pDialog);
			newFragment.setCancelable(false);
		}
		ft.add(newFragment, "prompt_values_fragment");
		ft.commitAllowingStateLoss();
	}

	/**
	 * Shows the progress dialog with the given message for the given action.
	 */
	public void showProgessDialog(int msg, final int action) {
		Utility.setRunningRequired(true);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		dialogFragment = new CustomProgressDialogFragment(getResources()
				.getString(msg));
		dialogFragment.setAction(action);
		setAction(action);
		ft.add(dialogFragment, "Document_Open");
		ft.commitAllowingStateLoss();
		// This is set after commit; the transaction is applied asynchronously, so the flag is in
		// place before the dialog is shown.
		dialogFragment.setCancelable(false);
		// For action 4, once the report-by-report download has been processed, the cancel button
		// is hidden so the download cannot be cancelled mid-way.
		if (action == 4
				&& isReportByReportDownloadProcessed)
			dialogFragment.setCancelBtnShowState(false);
		dialogFragment.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				handleCancel();
			}
		});
	}

	public void showPromptLOVDialog(PromptValue promptValue, ListOfValues lovs,
			View promptView, boolean isSinglePrompt, int id,
			List<PromptValue> currentPromptValues, PromptListDialogFragment dialog) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		DialogFragment fragment = null;
		if (promptValue.isHasHierarchicalLov()) {
			// For a snapshot, the hierarchical value list is loaded with the parent document id.
			// The flat list always uses docId.
			if (isSnapshotArtifact) {
				fragment = new HierarchicalListOfValuesDialogFragment(
						promptValue, lovs, promptView, snapshotParentDocId,
						currentPromptValues);
			} else {
				fragment = new HierarchicalListOfValuesDialogFragment(
						promptValue, lovs, promptView, docId,
						currentPromptValues);
			}
			((HierarchicalListOfValuesDialogFragment) fragment).setViewId(id);
			fragment.setCancelable(false);
			// The last selected prompts are handed over only in single-prompt mode.
			if (isSinglePrompt)
				((HierarchicalListOfValuesDialogFragment) fragment)
						.setLastSelectedPrompts(lastSelectedPrompts);
			((HierarchicalListOfValuesDialogFragment) fragment)
					.setDialog(dialog);
			((HierarchicalListOfValuesDialogFragment) fragment)
					.setSinglePrompt(isSinglePrompt);

		} else {
			fragment = new ListOfValuesDialogFragment(promptValue, lovs,
					promptView, docId, currentPromptValues);
			((ListOfValuesDialogFragment) fragment).setViewId(id);
			fragment.setCancelable(false);
			if (isSinglePrompt)
				((ListOfValuesDialogFragment) fragment)
						.setLastSelectedPrompts(lastSelectedPrompts);
			((ListOfValuesDialogFragment) fragment).setDialog(dialog);
			((ListOfValuesDialogFragment) fragment)
					.setSinglePrompt(isSinglePrompt);
		}

		ft.add(fragment, "prompt_values_fragment");
		ft.commitAllowingStateLoss();
	}

	public void showPromptListDialog(ArrayList<PromptValue> promptValues) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		PromptListDialogFragment fragment = new PromptListDialogFragment(
				promptValues, lastSelectedPrompts, docId);
		fragment.setCancelable(false);
		ft.add(fragment, "prompt_list_fragment");
		ft.commitAllowingStateLoss();

	}

	public void showfilterListDialog(TableView pView, TableAdapter tAdapter,
			FragmentActivity mActivity, int rowId, int colId, int tabId,
			Report report, Cell cell) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		FilterListOfValuesDialogFragment fragment = new FilterListOfValuesDialogFragment(
				pView, tAdapter, mActivity, rowId, colId);
		fragment.setCancelable(false);
		ft.add(fragment, "prompt_list_fragment");
		ft.commitAllowingStateLoss();

	}

	public void takeScreenShotView() {
		ThumbNailView.takeScreenShot(getContentResolver(),
				((MobiContext) getApplicationContext()), activeReportIndex,
				viewPager, docId, isSampleDocument);
	}

	public void updateReportPartLayout(int reportPartId, int state) {

		// The tablet path runs only while a report part is full screen, and it works on the page
		// in actionOnReportPartPageNo, not on reportPartId.
		if (mobiReportHolderAdapter != null
				&& isReportPartFullScreen) {
			for (int index = 0; index < viewPager.getChildCount(); index++) {
				CustomFrameLayout mFrameLayout = (CustomFrameLayout) viewPager
						.getChildAt(index);
				if (mFrameLayout.getPageNo() == actionOnReportPartPageNo) {
					for (int index1 = 0; index1 < mFrameLayout.getChildCount(); index1++) {
						// Children are matched by class name substring, so subclasses such as
						// CustomFrameLayout also match.
						if (mFrameLayout.getChildAt(index1).getClass()
								.getName().contains("FrameLayout")) {
							FrameLayout fl = (FrameLayout) mFrameLayout
									.getChildAt(index1);
							for (int index2 = 0; index2 < fl.getChildCount(); index2++) {
								if (fl.getChildAt(index2).getClass().getName()
										.contains("TableView")) {
									// Both orientations get the whole screen: origin 0,0 and size
									// 1 by 1.
									ScreenParam screenParamLandcape = new ScreenParam(
											0f, 0f, 1f, 1f);
									ScreenParam screenParamPortrait = new ScreenParam(
											0f, 0f, 1f, 1f);

									TableView rv = (TableView) fl
											.getChildAt(index2);
									TableAdapter tableAdapter = (TableAdapter) rv
											.getAdapter();
									int itemId = tableAdapter.getTableId();
									mobiReportHolderAdapter.getTableView(
											mobiReportHolderAdapter.getReportPart(itemId),
											screenParamLandcape,
											screenParamPortrait,
											mFrameLayout, itemId, -1, rv);
									rv.onRedraw();
								}
							}
						}
					}
					// Only one page can carry the page number, so the search stops at the first
					// match.
					break;
				}
			}
		} else if (mobiReportHolderMobileAdapter != null) {
			int pos = 0;
			Iterator<Integer> iterator = mobiReportHolderMobileAdapter
					.getReportPartSequence().iterator();
			// pos becomes the index of reportPartId in the part sequence. If the id is absent, pos
			// ends at the sequence size.
			while (iterator.hasNext()) {
				int pid = iterator.next();
				if (pid == reportPartId) {
					break;
				} else {
					pos++;
				}
			}
			for (int index = 0; index < viewPager.getChildCount(); index++) {
				CustomFrameLayout mFrameLayout = (CustomFrameLayout) viewPager
						.getChildAt(index);
				if (mFrameLayout.getPageNo() == pos) {
					for (int index1 = 0; index1 < mFrameLayout.getChildCount(); index1++) {
						if (mFrameLayout.getChildAt(index1).getClass()
								.getName().contains("FrameLayout")) {
							FrameLayout fl = (FrameLayout) mFrameLayout
									.getChildAt(index1);
							for (int index2 = 0; index2 < fl.getChildCount(); index2++) {
								if (fl.getChildAt(index2).getClass().getName()
										.contains("TableView")) {
									TableView rv = (TableView) fl
											.getChildAt(index2);
									mobiReportHolderMobileAdapter.getTableView(
											mobiReportHolderMobileAdapter
													.getReportPartOnPosition(pos),
											mFrameLayout,
											rv.isFreecell(), rv);
									rv.onRedraw();
								}
							}
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * This runnable clears the dialog
	 */
	Runnable clearDialogTask = new Runnable() {
		@Override
		public void run() {
			clearDialog();
		}
	};
}
