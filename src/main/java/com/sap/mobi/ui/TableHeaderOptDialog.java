/*
 * Builds and runs the long-press popup menus for table cells in a report view. showTableActions
 * picks the header actions that fit the table's current state: sort, filter, freeze, hide, wrap,
 * unhide and the multi-header dialog. showDrillActions offers drill up and down, checking stored
 * snapshot operations through hasSnapshotDrill when the report is a snapshot. The chosen action
 * updates the TableAdapter and then either redraws the TableView or sends a request through the
 * hosting MobiReportHolder. applysavedActions replays a recorded action id against a table without
 * showing a menu, and onRedrawAdjustTable is shared by both paths whenever a change alters row
 * height.
 */
package com.sap.mobi.ui;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.biviewer.BIView;
import com.sap.mobi.biviewer.TableAdapter;
import com.sap.mobi.biviewer.TableView;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.model.Cell;
import com.sap.mobi.data.model.DrillDefinition;
import com.sap.mobi.data.model.FilterContent;
import com.sap.mobi.data.model.HCellAttributes;
import com.sap.mobi.data.model.PageZone;
import com.sap.mobi.data.model.PageZoneElement;
import com.sap.mobi.data.model.Report;
import com.sap.mobi.data.model.SortContent;
import com.sap.mobi.layout.LayoutConstants;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.SnapshotOperationsTableAdapter;
import com.sap.mobi.utils.MobiQuickActions;
import com.sap.mobi.utils.MobiQuickActionsItem;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TableHeaderOptDialog {

	/**
	 * Popup built by the most recent show call; each show call replaces it, and dismissDialog
	 * clears it.
	 */
	MobiQuickActions quickAction;
		
	/**
	 * Pairs a menu action id with its display label; the order in which options are added to a
	 * list is the order the items appear in the popup.
	 */
	private static class TableOptions
	{
		private int id;
		private String name;
		
		private TableOptions(int id, String name)
		{
			this.id = id;
			this.name = name;
		}
		public int getId() {
			return id;
		}
		public String getName() {
			return name;
		}		
	}
	
	/**
	 * Replays one recorded table action id on a column without user input, using the same adapter
	 * calls as the matching menu case in showTableActions. Ids outside the handled set do nothing
	 * except the final garbage-collection hint.
	 */
	public static void applysavedActions(int type , TableAdapter mTableAdapter , FragmentActivity activity ,
			TableView tableView ,int selectedColIndex ) {
		switch (type) {
		case 11:
			// Freezing is allowed only while at least one column stays unfrozen, e.g. with 4
			// columns and 3 already frozen, 3 < 3 fails and nothing happens.
			if(mTableAdapter.getFreezeCount() < tableView.getNumCols()-1)
			{
				mTableAdapter.applyActions(selectedColIndex, false, true);
				tableView.onRedraw();
			}
			break;
		case 12:
			int col_index = selectedColIndex;
			mTableAdapter.applyActions(col_index, true, false);
			// Hiding on an EHTABLE changes row heights, so it goes through onRedrawAdjustTable;
			// other table types only need a plain redraw.
			if(tableView.getTableType() == LayoutConstants.EHTABLE)
				onRedrawAdjustTable(tableView, mTableAdapter, activity, false);
			else
				tableView.onRedraw();
			break;
		case 13:
			mTableAdapter.setWrapColumn(true, selectedColIndex);
			onRedrawAdjustTable(tableView, mTableAdapter, activity, false);
			break;
		case 14:
			mTableAdapter.applyActions(selectedColIndex, false, false);
			tableView.onRedraw();
			break;
		case 15:
			// Passing -1 as the column makes applyActions act on every column, matching the
			// "unhide all" menu entry.
			mTableAdapter.applyActions(-1, false, false);
			if(tableView.getTableType() == LayoutConstants.EHTABLE)
				onRedrawAdjustTable(tableView, mTableAdapter, activity, true);
			else
				tableView.onRedraw();				
			break;
		case 16:
			mTableAdapter.setWrapColumn(false, selectedColIndex);
			onRedrawAdjustTable(tableView, mTableAdapter, activity, true);
			break;
		case 21:
		case 22:
		case 23:	
			// Sort ids are not replayed on hierarchy tables; the method logs and returns early, so
			// resetXYPositions is skipped.
			if (mTableAdapter.isHierarchy())
			{
				SDMLogger.getInstance(activity).i("TableHeaderOptDialog", "Hierarchy is not supported"); 
				System.gc();
				return;
			}
			else {
				mTableAdapter.sortRows(selectedColIndex, type);
			}
			tableView.resetXYPositions();
			break;
		}
		System.gc();
	}
	
	/**
	 * Recomputes the cell height after a wrap, unwrap, hide or unhide and applies it. The activity
	 * must be a MobiReportHolder, because it is cast without a check.
	 */
	public static void onRedrawAdjustTable(TableView tableView, TableAdapter adapter, Activity activity, boolean removeFixedHeight)
	{
		//do a manual redraw
		//recalculate cellHeight right now
		int calculatedHeight = adapter.determineMaxHeight() ;
		// With removeFixedHeight the adapter stores -1 instead of the measured height, yet the
		// layout update below still receives calculatedHeight.
		adapter.setCalculatedHeight(removeFixedHeight ? -1 : calculatedHeight);
	    // The table redraws itself only when the report part is not full screen, the device is a
	    // Honeycomb tablet and there is no mobile adapter; in every other case the holder re-lays
	    // out the report part with the new height.
	    if(!((MobiReportHolder)activity).getIsReportPartFullScreen() && UIUtility.isHoneycombTablet((MobiReportHolder)activity)
	    		&& ((MobiReportHolder)activity).getMobiReportHolderMobileAdapter() == null)
	    	tableView.onRedraw();
	    else
	    	((MobiReportHolder)activity).updateReportPartLayout(adapter.getTableId(), calculatedHeight);
	}
	
	/**
	 * Reports whether a drill in one direction was stored among the snapshot operations of this
	 * document. It builds an identifier from the cell's drill context, the direction and seven
	 * fields of each drill definition, then compares it with the additional_Info column of each
	 * stored row. For example, context "C" and "UP" with one definition give "CUP" followed by
	 * that definition's from object, to object, hierarchy caption, hierarchy id, id, parent bid
	 * and report id.
	 */
	boolean hasSnapshotDrill(Cell currentCell, ArrayList<DrillDefinition> filterDrillDefList, Activity activity, String docId, String drillDir)
	{
		String orgDrillIdentifier =
				currentCell.getDrillCtx()+drillDir;
		for(DrillDefinition drillCheck : filterDrillDefList)
		{
			orgDrillIdentifier += drillCheck.getFromObject();
			orgDrillIdentifier += drillCheck.getToObject();
			orgDrillIdentifier += drillCheck.getHierarchyCaption();
			orgDrillIdentifier += drillCheck.getHierarchyId();
			orgDrillIdentifier += drillCheck.getId();
			orgDrillIdentifier += drillCheck.getParentBid();
			orgDrillIdentifier += drillCheck.getReportId();
		}
		
		SnapshotOperationsTableAdapter ssOpTableAdapter = new SnapshotOperationsTableAdapter(activity.getApplicationContext());
		// The section id passed to the query is the id of the current connection detail held in
		// the application context.
		long sectionId = ((MobiContext)activity.getApplicationContext()).getConnDtl().getId();
		Cursor snapshotOperations = ssOpTableAdapter.fetchSnapshotOperations(docId, sectionId);	
		snapshotOperations.moveToFirst();
		// Stops at the first exact match; the cursor is closed on both the match and the no-match
		// return, and false means no stored row matched.
		for (; snapshotOperations.isAfterLast() == false; snapshotOperations.moveToNext()) {
			String takenUpDrillIdentifier = snapshotOperations.getString(snapshotOperations.getColumnIndex("additional_Info"));
			if(takenUpDrillIdentifier.equals(orgDrillIdentifier))
			{
				snapshotOperations.close();
				return true;
			}
		}
		snapshotOperations.close();
		return false;
	}
	
	/**
	 * Must only be called while quickAction is set, since it is dereferenced before being cleared;
	 * a second call would throw a NullPointerException.
	 */
	public void dismissDialog() {
		quickAction.dismiss() ;
		quickAction = null;
	}
	
	public MobiQuickActions getQuickAction() {
		return quickAction;
	}

	/**
	 * Shows drill up/down choices for a cell. Nothing is shown when the cell has no drill
	 * definition id or either navigation text is null, because the listener and show call are
	 * attached only when at least one option was added.
	 */
	public void showDrillActions(final BIView biView, final FragmentActivity activity, final List<DrillDefinition> drillDefList, final String navigateUpContent, final String navigateDownContent, final String docId)
	{
	
		quickAction = new MobiQuickActions(activity, MobiQuickActions.VERTICAL);
		final Cell cell = biView.getCell();
		final Report report = biView.getReport();
		
		final List<TableOptions> actions = new ArrayList<TableHeaderOptDialog.TableOptions>();

		int drillDefId = cell.getDrillDefId();
		if (drillDefId != 0 && navigateUpContent != null && navigateDownContent != null)
		{
			boolean isSnapShotEnabled = MobiDbUtility.isSnapShotArtifact();
			boolean drillDownValue = false;
			boolean drillUpValue = false;
			// In snapshot mode drilling is offered only for directions whose identifier was
			// stored; definitions whose direction is not exactly "UP" are all treated as down.
			if(isSnapShotEnabled == true)
			{
				ArrayList<DrillDefinition> drillUpArrayList = new ArrayList<DrillDefinition>();
				ArrayList<DrillDefinition> drillDownArrayList = new ArrayList<DrillDefinition>();
				for (DrillDefinition drillDefinition : drillDefList)
		        {
					if(drillDefinition.getDrillDirection().equals("UP"))
					{
						drillUpArrayList.add(drillDefinition);
					}
					else	
					{
						drillDownArrayList.add(drillDefinition);
					}
		        }
				if(drillUpArrayList.size() > 0)
					drillUpValue = hasSnapshotDrill(cell, drillUpArrayList, activity, docId, "UP");
				if(drillDownArrayList.size() > 0)
					drillDownValue = hasSnapshotDrill(cell, drillDownArrayList, activity, docId, "DOWN");
			}
			if(isSnapShotEnabled == false)
			{
				String trim_up = navigateUpContent.trim();
				// The label is the resource text, ": " and the trimmed navigation text with its
				// last character dropped, e.g. " Country; " becomes "Country".
				actions.add(new TableOptions(20, activity.getResources().getString(R.string.drill_up)+ ": " +trim_up.substring(0,trim_up.length()-1)));
				String trim_down = navigateDownContent.trim();
				actions.add(new TableOptions(19, activity.getResources().getString(R.string.drill_down)+ ": " +trim_down.substring(0,trim_down.length()-1)));
			}
			else
			{
				if(drillUpValue)
				{
					String trim_up = navigateUpContent.trim();
					actions.add(new TableOptions(20, activity.getResources().getString(R.string.drill_up)+ ": " +trim_up.substring(0,trim_up.length()-1)));
				}
				if(drillDownValue)
				{
					String trim_down = navigateDownContent.trim();
					actions.add(new TableOptions(19, activity.getResources().getString(R.string.drill_down)+ ": " +trim_down.substring(0,trim_down.length()-1)));
				}
			}
		}

		for (int i = 0; i < actions.size(); i++) {
			TableOptions action = actions.get(i);
			MobiQuickActionsItem item = new MobiQuickActionsItem(action.getId(), action.getName(), null);
			quickAction.addActionItem(item, activity);
		}
		if(actions.size() > 0){
		// Both directions send the whole drillDefList, not just the definitions of the chosen
		// direction.
		quickAction.setOnActionItemClickListener(new MobiQuickActions.OnActionItemClickListener() {			
			@Override
			public void onItemClick(MobiQuickActions source, int pos, int actionId) {
				switch (actionId) {
				case 20 :
					((MobiReportHolder)activity).sendDrillRequest(report.getDocId(), drillDefList, "UP", cell.getDrillCtx(), report.getContentid());
					break;	
				case 19 :
					((MobiReportHolder)activity).sendDrillRequest(report.getDocId(), drillDefList, "DOWN", cell.getDrillCtx(), report.getContentid());
					break;	
					
				default:
					break;
				}
				
				quickAction.dismiss();
				System.gc();
			}
		});
		
		// Showing is posted to the UI thread so the method can be called from other threads.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				quickAction.show(biView);
			}
		});
		}
	}

	/**
	 * Builds the header menu for the pressed cell from the adapter's current state, then attaches
	 * a listener that records, applies and times the chosen action.
	 */
	public void showTableActions(final TableView tableView, final BIView biView, final PageZone page, final FragmentActivity activity, final boolean isMobileDevice, final boolean isHorizontalLayout,final Report report , final int blockPosition)
	{
	
		final TableAdapter adapter = (TableAdapter) tableView.getAdapter();
		quickAction = new MobiQuickActions(activity, MobiQuickActions.VERTICAL);

		final int columnIndex = biView.getCellIndex();
		
		final Cell cell = biView.getCell();
		final ArrayList<PageZoneElement> elements = page.getPageZoneElements();
		
		final List<TableOptions> actions = new ArrayList<TableHeaderOptDialog.TableOptions>();

		int type = tableView.getTableType();
		// Hierarchy cells that are not headers and merged tables get no options, so no popup is
		// shown for them.
		if ((cell.isHCell() && !cell.isHeader()) || adapter.isMerged())
		{

		}
		else
		{
			String scorCardCellText = cell.getScoreCardTag();
			// On an EXTABLE the leading header cells (column index below getNumHeaderCells) also
			// get no options.
			if (type == LayoutConstants.EXTABLE && cell.getColIndex() < adapter.getNumHeaderCells())
			{
				;
			}
			else
			{
				// Sort and filter are skipped for cells whose score-card tag starts with "SL" or
				// "MBC" in any letter case, and also need a single header row, no break and not a
				// hierarchy table on a mobile device.
				if(scorCardCellText == null || (scorCardCellText != null && !scorCardCellText.toUpperCase(Locale.ENGLISH).startsWith("SL") && !scorCardCellText.toUpperCase(Locale.ENGLISH).startsWith("MBC")))
				{
					if (adapter.getHeaderRows().size() == 1 && !adapter.isBreak() && !(isMobileDevice && adapter.isHierarchy()))
					{
						HashMap<Integer, SortContent> sortColDir = adapter.getSortColDir();
						// An unsorted column offers ascending and descending; a sorted one offers
						// removal plus only the direction it is not already in, with stored
						// direction 21 meaning ascending.
						if (!sortColDir.containsKey(columnIndex))
						{
							actions.add(new TableOptions(21, activity.getResources().getString(R.string.sort_asc)));
							actions.add(new TableOptions(22 , activity.getResources().getString(R.string.sort_desc)));						
						}
						else
						{
							actions.add(new TableOptions(23, activity.getResources().getString(R.string.remove_sort)));
							if(sortColDir.get(columnIndex).getSortDir() != 21 )
							{
								actions.add(new TableOptions(21, activity.getResources().getString(R.string.sort_asc)));							
							}
							else
							{
								actions.add(new TableOptions(22 , activity.getResources().getString(R.string.sort_desc)));
							}
						}
						HashMap<Integer, FilterContent> filterColDir = adapter.getFilterColDir();
						
						// Filtering is offered only on flat, unmerged tables: apply when the
						// column has no filter, edit and remove when it has one.
						if(!adapter.isHierarchy() && !adapter.isMerged() ){
							if (!filterColDir.containsKey(columnIndex))
							{
								actions.add(new TableOptions(28, activity.getResources().getString(R.string.apply_filter)));						
							}
							else {
								actions.add(new TableOptions(29, activity.getResources().getString(R.string.edit_filter)));
								actions.add(new TableOptions(30, activity.getResources().getString(R.string.remove_filter)));
							}
						}	
					}
				}
				// Labels end in "row" for EHTABLE tables and "column" otherwise, with a leading
				// space so they read after the verb.
				String columnActions = " " + ((type == LayoutConstants.EHTABLE) ? activity.getResources().getString(R.string.row) : activity.getResources().getString(R.string.column));
				
				if (tableView.getNumCols() > 1)
				{
					if (adapter.getFreezePos().contains(columnIndex))
					{
						actions.add(new TableOptions(14, activity.getResources().getString(R.string.unfreeze) + columnActions));
					}
					else if (tableView.getNumCols() - adapter.getFreezeCount() > 1)
					{
						actions.add(new TableOptions(11, activity.getResources().getString(R.string.freeze) + columnActions));
					}
					// Hide needs more than one visible non-header column, e.g. 6 columns with 2
					// hidden on an EXTABLE with 2 header cells leaves 2, so hide is offered.
					int numColsLeft = tableView.getNumCols() - adapter.getHiddenCount();
					if (type == LayoutConstants.EXTABLE)
					{
						numColsLeft -= adapter.getNumHeaderCells();
					}
					if (numColsLeft > 1)
					{
						actions.add(new TableOptions(12, activity.getResources().getString(R.string.hide) + columnActions));	
					}
				}
				List<Integer> wrapPos = adapter.getWrapPos();
				// Wrap and unwrap are offered on every table except an EHTABLE that has a break.
				if (!adapter.isBreak() || type != LayoutConstants.EHTABLE)
				{
					if (wrapPos.size() == 0 || !wrapPos.contains(columnIndex))
					{
						actions.add(new TableOptions(13, activity.getResources().getString(R.string.wrap) + columnActions));
					}
					else
					{
						actions.add(new TableOptions(16, activity.getResources().getString(R.string.unwrap) + columnActions));
					}
				}
				if (tableView.getNumCols() > 1)
				{
					if (adapter.getHiddenCount() > 0)
					{
						actions.add(new TableOptions(15, activity.getResources().getString(R.string.unhide_all)));
					}
					// The table actions entry, which opens TableMultiHeaderOptDialog, appears
					// whenever the table has more than one column.
					actions.add(new TableOptions(17, activity.getResources().getString(R.string.table_actions)));
				}
			}
		}
		final boolean isHorizontal = isHorizontalLayout;
		int sepIndex = -1;
		for (int i = 0; i < actions.size(); i++) {
			TableOptions action = actions.get(i);
			MobiQuickActionsItem item = new MobiQuickActionsItem(action.getId(), action.getName(), null);
			if(sepIndex == i && actions.size() > sepIndex)
				quickAction.addActionItemwithSepindex(item, activity, i);
			else
				quickAction.addActionItem(item, activity);
			
		}
		
		if(actions.size() > 0  ){
		quickAction.setOnActionItemClickListener(new MobiQuickActions.OnActionItemClickListener() {			
			@Override
			public void onItemClick(MobiQuickActions source, int pos, int actionId) {
				// The action is recorded for later replay only outside snapshot reports, only when
				// no open-document link is active or its stack is empty, and never for apply or
				// edit filter.
				if(!MobiDbUtility.isSnapShotArtifact() && 
						(!((MobiContext) activity.getApplicationContext()).isOpenDocumentLink()||
								(((MobiContext) activity.getApplicationContext()).isOpenDocumentLink() && ((MobiContext) activity.getApplicationContext()).sizeOfOpenDocStack() == 0)) &&
						actionId != 28 && actionId != 29)
					Utility.recordTableActionsMap(activity,blockPosition ,report, columnIndex, actionId, cell, null);
				switch (actionId) {
				case 11: {
					Utility.recordEndToEndTime("TableActionsFreeze", "TableActionsFreezeTotal");
					// The freeze timer is stopped only when a column was actually frozen, using
					// the same one-unfrozen-column rule as applysavedActions.
					if (adapter.getFreezeCount() < tableView.getNumCols() - 1) {
						adapter.applyActions(columnIndex, false, true);
						tableView.onRedraw();
						Utility.stopTimeRecording("TableActionsFreezeTotal");
					}
					break;
				}

				case 12: {
					Utility.recordEndToEndTime("TableActionsHide", "TableActionsHideTotal");
					int col_index = columnIndex;
					adapter.applyActions(col_index, true, false);
					if (tableView.getTableType() == LayoutConstants.EHTABLE) {
						onRedrawAdjustTable(tableView, adapter, activity, false);
					} else {
						tableView.onRedraw();
					}
					Utility.stopTimeRecording("TableActionsHideTotal");
					break;
				}

				case 13: {
					Utility.recordEndToEndTime("TableActionsWrap", "TableActionsWrapTotal");
					adapter.setWrapColumn(true, columnIndex);
					onRedrawAdjustTable(tableView, adapter, activity, false);
					Utility.stopTimeRecording("TableActionsWrapTotal");
					break;
				}

				case 16: {
					Utility.recordEndToEndTime("TableActionsUnWrap", "TableActionsUnWrapTotal");
					adapter.setWrapColumn(false, columnIndex);
					onRedrawAdjustTable(tableView, adapter, activity, true);
					Utility.stopTimeRecording("TableActionsUnWrapTotal");
					break;
				}

				case 14:  {
					Utility.recordEndToEndTime("TableActionsUnFreeze", "TableActionsUnFreezeTotal");
					adapter.applyActions(columnIndex, false, false);
					tableView.onRedraw();
					Utility.stopTimeRecording("TableActionsUnFreezeTotal");
					break;
				}

				case 15: {
					Utility.recordEndToEndTime("TableActionsUnHide", "TableActionsUnHideTotal");
					adapter.applyActions(-1, false, false);
					if (tableView.getTableType() == LayoutConstants.EHTABLE) {
						onRedrawAdjustTable(tableView, adapter, activity, true);
					} else {
						tableView.onRedraw();
					}
					Utility.stopTimeRecording("TableActionsUnHideTotal");
					break;
				}

				case 17: {

					FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
					TableMultiHeaderOptDialog dialog = new TableMultiHeaderOptDialog(tableView);
					dialog.show(ft, "table_hdr_dialog");

				}break;
			

				case 22:
				case 21:
				case 23:
				{
					Utility.recordEndToEndTime("TableActionsSort", "TableActionsSortTotal");
					// Hierarchy tables are sorted on the server. The loop finds the block whose id
					// equals the table id, then searches its grandchildren for one whose qname
					// matches the cell text or whose block id equals the cell id, and takes that
					// element's formula as the axes type.
					if (adapter.isHierarchy())
					{
						Report garpReport = biView.getReport();
						int panelId = adapter.getTableId();
						
						boolean mFound = false;
						String axesType = "";
						for (int i = 0; i < elements.size(); i++)
						{
							PageZoneElement element = elements.get(i);
							if (element != null)
							{
								if (element.getBlockId().equalsIgnoreCase("" + panelId))
								{
									for (PageZoneElement ele: element.getElements())
									{
										for (PageZoneElement e: ele.getElements())
										{
											// Integer.parseInt runs whenever the qname test fails,
											// so a non-numeric block id there throws
											// NumberFormatException.
											if (e.getQname() != null && e.getQname().equalsIgnoreCase(cell.getText()) || (Integer.parseInt(e.getBlockId()) == cell.getId()))
											{
												axesType = e.getFormula(); 
												mFound = true;
												break;
											}
										}
										// The break only ends the two inner loops; the outer loop
										// still visits the remaining page elements.
										if (mFound)
										{
											break;
										}										
									}
								}
							}
						}

						HashMap<Integer, SortContent> sorCntnt = adapter.getSortColDir();
						// hierarchy sort direction: 1 ascending, 2 descending, 0 remove
						int sortDir = 0;
						switch (actionId) {
						case 21:
							sortDir = 1;
							break;

						case 22:
							sortDir = 2;
							break;

						default:
							break;
						}
						// Local sort state is updated only when working online; the table session
						// and sort request are sent in both cases.
						if(((MobiReportHolder)activity).isWorkOffline() == false){
							adapter.setSortRows(columnIndex, actionId);
						}
						((MobiReportHolder)activity).setTableSession(adapter.getTable());
						((MobiReportHolder)activity).sendHierarchySortRequest(garpReport.getDocId(), garpReport.getContentid(), panelId, axesType, sortDir);
					}
					else
					{
						// Flat tables are sorted in place by the adapter, and scroll positions are
						// reset so the view starts at the top of the reordered rows.
						adapter.sortRows(columnIndex, actionId);
						tableView.resetXYPositions();
					}
					Utility.stopTimeRecording("TableActionsSortTotal");
				}
				break;
				
				case 24:
				case 25:
				case 26:
				case 27:
				{
					HCellAttributes hCellAttr = cell.getHCellAttr();
					Report garpReport = biView.getReport();
					int panelId = adapter.getTableId();
					TextView status = (TextView) biView.findViewById(BIView.CONTENTVIEW_ID);
					Drawable progressDrawable = activity.getResources().getDrawable(R.drawable.circle);
					int targetHeight = BIView.getOrgCellHeight(activity);
					// The progress icon keeps its aspect ratio at half the original cell height,
					// e.g. a 40x40 drawable with target 60 gives bounds of 30 by 30; integer
					// division truncates.
					int tw = (progressDrawable.getIntrinsicWidth() * targetHeight / progressDrawable.getIntrinsicHeight()) / 2;
					int th = targetHeight / 2;
					progressDrawable.setBounds(0, 0, tw, th);
					((MobiReportHolder)activity).setTableSession(adapter.getTable());
					// hierarchy request mode: 24 -> 6, 25 -> 8, 26 -> 3, 27 -> 0
					if (actionId == 24 || actionId == 25)
					{
						((MobiReportHolder)activity).sendHierarchyRequest(garpReport.getDocId(), garpReport.getContentid(), hCellAttr.getMid(), hCellAttr.getSidRef(), actionId == 24 ? 6 : 8, panelId, status, progressDrawable, hCellAttr.getSign());
	
					}
					else
					{
						((MobiReportHolder)activity).sendHierarchyRequest(garpReport.getDocId(), garpReport.getContentid(), hCellAttr.getMid(), hCellAttr.getSidRef(), actionId == 26 ? 3 : 0, panelId, status, progressDrawable, hCellAttr.getSign());
					}
				}

				break;
				
				case 30:
				{
		
					Utility.recordEndToEndTime("TableActionsRemoveFilterStep", "TableActionsRemoveFilterTotal");
					// Removing a filter rebuilds the rows and redraws against the activity's
					// current configuration.
					adapter.filterRows(columnIndex, actionId, tableView.getTableType());
					MobiReportHolder rsActivity = (MobiReportHolder) activity;
					tableView.onChangeRedraw(rsActivity.getResources().getConfiguration());					
					Utility.stopTimeRecording("TableActionsRemoveFilterTotal");					
				}
				break;
				case 28:
				case 29:
				{
					Report garpReport = biView.getReport();
					// Apply and edit filter prepare the rows first and then hand control to the
					// holder's filter list dialog, which receives the column, action id, block
					// position and report.
					adapter.filterRows(columnIndex, actionId, tableView.getTableType());
					((MobiReportHolder)activity).showfilterListDialog(tableView, adapter, activity, columnIndex, actionId,blockPosition, garpReport ,cell);
				}
				break;

				default:
					break;
				}	
				// Every click dismisses the popup whatever the action id, including ids the switch
				// ignores.
				quickAction.dismiss();
				System.gc();
			}
		});

		// The popup is shown on the UI thread with the device and layout flags so its placement
		// follows mobile and horizontal layouts.
		Runnable r = new Runnable() {
			public void run() {
				quickAction.show(biView, isMobileDevice, isHorizontal);
			}
			};

		activity.runOnUiThread(r);
		}
	}
}
