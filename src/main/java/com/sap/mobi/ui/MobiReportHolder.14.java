package com.sap.mobi.ui;
import com.sap.mobi.biviewer.BIView;
import com.sap.mobi.biviewer.TableView;
import com.sap.mobi.data.model.Cell;
import com.sap.mobi.data.model.DrillDefinition;
import com.sap.mobi.data.model.FilterElement;
import com.sap.mobi.data.model.Form;
import com.sap.mobi.data.model.FormObject;
import com.sap.mobi.data.model.FormTarget;
import com.sap.mobi.data.model.MetaData;
import com.sap.mobi.data.model.PageZone;
import com.sap.mobi.data.model.PageZoneElement;
import com.sap.mobi.data.model.Report;
import com.sap.mobi.data.model.Row;
import com.sap.mobi.data.model.SectionContent;
import com.sap.mobi.data.model.Table;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiReportHolderHoneycombAdapter;
import com.sap.mobi.providers.MobiReportHolderSmallDeviceAdapter;
import com.sap.mobi.utils.CustomFrameLayout;
import com.sap.mobi.utils.CustomViewPager;
import com.sap.mobi.viewer.BaseViewerActivity;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MobiReportHolder extends BaseViewerActivity {
	private SDMLogger mLogger;
	private String TAG;
	private MobiReportHolderHoneycombAdapter mobiReportHolderAdapter;
	private MobiReportHolderSmallDeviceAdapter mobiReportHolderMobileAdapter;
	private int currentPage;
	private String docId = null;
	private SectionContent sectionContent = new SectionContent();
	private int actionOnReportPartPageNo = 0;
	private CustomViewPager viewPager;

	/**
	 * Shows a drill choice dialog when the cell's drill definitions offer both directions.
	 * Otherwise sends one request for whichever direction exists. Does nothing when the cell has
	 * no drill definitions.
	 */
	public void performDrillOnTable(final Report report, final Cell cell,
			final TableView tableView, final BIView biView) {
		List<DrillDefinition> drillDefinitionList = report
				.getDrillDefFromId(cell.getDrillDefId());
		StringBuilder upDrillOption = new StringBuilder();
		StringBuilder downDrillOption = new StringBuilder();
		Boolean isUpDrillPresent = false;
		Boolean isDownDrillPresent = false;
		// Only directions "UP" and "DOWN" count; any other direction value is skipped. Each
		// caption is appended with a trailing ", ", so two UP captions give "A, B, ".
		if (drillDefinitionList != null) {
			for (DrillDefinition drillDefinition : drillDefinitionList) {
				if (drillDefinition.getDrillDirection().equals("UP")) {
					upDrillOption.append(drillDefinition.getHierarchyCaption()
							+ ", ");
					isUpDrillPresent = true;
				} else if (drillDefinition.getDrillDirection().equals("DOWN")) {
					downDrillOption.append(drillDefinition
							.getHierarchyCaption() + ", ");
					isDownDrillPresent = true;
				}
			}

			// With both directions present the choice is left to the dialog. Without this branch,
			// two separate drill requests would be sent.
			if (isUpDrillPresent && isDownDrillPresent) {
				TableHeaderOptDialog tHD = new TableHeaderOptDialog();
				tHD.showDrillActions(biView, this, drillDefinitionList,
						upDrillOption.toString(), downDrillOption.toString(),
						docId);
			} else {
				if (isUpDrillPresent) {
					sendDrillRequest(report.getDocId(), drillDefinitionList,
							"UP", cell.getDrillCtx(), report.getContentid());
				}
				if (isDownDrillPresent) {
					sendDrillRequest(report.getDocId(), drillDefinitionList,
							"DOWN", cell.getDrillCtx(), report.getContentid());
				}
			}
		}
	}

	/**
	 * Collects the filters linked to the clicked cell and sends the filter
	 * request to the form targets
	 * */
	public void performFiltering(final int blockId,
			final TableView tableView, final PageZone pageZone,
			final Cell cell, final Table table, final Report report) {
		// On the small device adapter, the block of the current page replaces the given block id.
		// This only happens when the page index is inside the report part sequence. Otherwise the
		// passed blockId is used unchanged.
		int actualBlockID = blockId;
		if (mobiReportHolderMobileAdapter != null
				&& mobiReportHolderMobileAdapter.getReportPartSequence() != null
				&& currentPage < mobiReportHolderMobileAdapter
						.getReportPartSequence().size()) {
			actualBlockID = (Integer) mobiReportHolderMobileAdapter
					.getReportPartSequence().get(currentPage);
		}
		Form cascade8FormObject = getReportElementLinkingForm(actualBlockID);
		boolean isRightPaneOfSplitter = table.isSectionRP();
		// Names of the selected sections' parents plus the current section. A form object whose
		// element name is in this list adds no single-object filter. Filled only for a table in
		// the right pane of a splitter.
		ArrayList<String> arSectionNamesAdded = new ArrayList<String>();
		if (isRightPaneOfSplitter && sectionContent != null) {
			List<MetaData> selSection = sectionContent.getSelSectionIds();
			if (selSection != null) {
				for (int selectedSectionCount = 0; selectedSectionCount < selSection
						.size(); selectedSectionCount++) {
					arSectionNamesAdded.add(selSection
							.get(selectedSectionCount).getParentSectionName());
				}
			}
			// Added even when there are no selected section ids, so the current section is always
			// excluded in a splitter.
			arSectionNamesAdded.add(sectionContent.getCurSelSectionName());
		}

		ArrayList<FilterElement> filterElements = new ArrayList<FilterElement>();
		ArrayList<PageZoneElement> formOrSectionObject = null;
		// Without a linking form for the block, no filters are collected and no request is sent.
		if (cascade8FormObject != null) {
			formOrSectionObject = new ArrayList<PageZoneElement>();
			FormObject formObject = cascade8FormObject.getFormObject();
			PageZoneElement pzeTemp = null;
			if (tableView.getTableType() == 107) {// crosstab
				if (!isRightPaneOfSplitter) {// not a Splitter
					for (PageZoneElement pageZoneElement : pageZone
							.getPageZoneElements()) {
						// Block ids are stored as strings. A non-numeric id throws
						// NumberFormatException here.
						if (Integer.parseInt(pageZoneElement.getBlockId()) == actualBlockID) {
							pzeTemp = pageZoneElement;
							break;
						}
					}
				} else {// if splitter
					for (PageZoneElement pageZoneElement : pageZone
							.getPageZoneElements()) {
						if (pageZoneElement.getEleType().equals("section")) {
							formOrSectionObject.add(pageZoneElement);
						}
					}
				}
				if (formObject.getElementId() != null) {// Normal Object in
														// crosstab normal as
														// well as splitter
														// table
					if (!cell.isHeader()) {// Crosstab data cell or
											// NumberCell
						List<Row> headerRowList = table.getHeaderRows();
						// Header rows are scanned in order. The loop stops at the first row that
						// yields any filter (see the break below).
						for (int headerRowCounter = 0; headerRowCounter < headerRowList
								.size(); headerRowCounter++) {
							Row headerRow = headerRowList.get(headerRowCounter);
							List<Cell> headerCellList = headerRow.getCells();
							if (!isRightPaneOfSplitter && pzeTemp != null) {// not
																			// a
																			// Splitter
								for (int headerCellCounter = 0; headerCellCounter < headerCellList
										.size(); headerCellCounter++) {
									Cell headerCell = headerCellList
											.get(headerCellCounter);
									if (cell.getColIndex() == headerCell
											.getColIndex()) {
										formFiltersSingleObject(pzeTemp, headerCell,
												formObject,
												cascade8FormObject,
												filterElements, table);
									}
								}

							} else {// if Splitter
								// Also reached for a non-splitter table whose block has no page
								// zone element. There the section list is empty, so nothing is
								// added.
								if (!arSectionNamesAdded.contains(formObject.getElementName())) {
									for (PageZoneElement sectionObject : formOrSectionObject) {
										if (filterElements.isEmpty()) {
											formFiltersSingleObjectForSection(
													sectionObject,
													headerCellList,
													formObject,
													cascade8FormObject,
													filterElements, table,
													actualBlockID, cell, false, true);
										} else {
											break;
										}
									}
								}
							}
							if (!filterElements.isEmpty()) {
								break;
							}
						}
						// Used only when no column header matched. The loop below stops at the
						// first header cell of the clicked row that produces a filter.
						if (filterElements.isEmpty()) {// fall back to the
														// header cells of the
														// clicked row
							List<Cell> cellList = tableView.getTableRow()
									.getRow().getCells();
							if (!isRightPaneOfSplitter && pzeTemp != null) {// not
																			// a
																			// Splitter
								for (int cellCtr = 0; cellCtr < cellList.size()
										&& filterElements.isEmpty(); cellCtr++) {
									if (cellList.get(cellCtr).isHeader()) {
										formFiltersSingleObject(pzeTemp,
												cellList.get(cellCtr),
												formObject,
												cascade8FormObject,
												filterElements, table);
									}
								}
							} else {// if Splitter
								if (!arSectionNamesAdded.contains(formObject.getElementName())) {
									for (PageZoneElement sectionObject : formOrSectionObject) {
										if (filterElements.isEmpty()) {
											formFiltersSingleObjectForSection(
													sectionObject, cellList,
													formObject,
													cascade8FormObject,
													filterElements, table,
													actualBlockID, cell, true, false);
										} else {
											break;
										}
									}
								}
							}
						}
					} else if (cell.getText() != null) {// Header
														// cell
														// in
														// crosstab
														// table
														// on
														// which
														// user
														// has
														// clicked
						if ((table.getNumCols() - 1 == 1
								&& cell.getColIndex() == 1)
								|| (table.getNumRows() - 1 == 1 && cell
										.getColIndex() == 0)) {
							;// Do nothing
						} else {
							if (!isRightPaneOfSplitter && pzeTemp != null) {// non
																			// splitter
																			// table
								formFiltersSingleObject(pzeTemp, cell,
										formObject, cascade8FormObject,
										filterElements, table);
							} else {
								if (!arSectionNamesAdded.contains(formObject.getElementName())) {
									for (PageZoneElement sectionObject : formOrSectionObject) {
										if (filterElements.isEmpty()) {
											formFiltersSingleObjectForSection(
													sectionObject, cell,
													formObject,
													cascade8FormObject,
													filterElements, table,
													actualBlockID);
										} else {
											break;
										}
									}
								}
							}
						}
					}

				} else {// Object without element id in crosstab normal as
						// well as splitter table
					if (cell.isHeader()) {// header
						// Splitter tables and blocks without a page zone element are skipped
						// entirely for objects without an element id.
						if (cell.getText() == null
								|| (table.getNumCols() - 1 == 0 && cell.getColIndex() == 1)
								|| (table.getNumRows() - 1 == 1 && cell
										.getColIndex() == 0)
								|| isRightPaneOfSplitter || pzeTemp == null) {
							;// Do nothing
						} else {
							if (table.getNumCols() - 1 < 1) {// only one row is
																// exist , no
																// column
																// header
								for (PageZoneElement sectionObject : formOrSectionObject) {
									if (filterElements.isEmpty()) {
										formFiltersAllObjectForSection(
												sectionObject, cell,
												formObject, cascade8FormObject,
												filterElements, table, actualBlockID, arSectionNamesAdded);
									} else {
										break;
									}
								}

							} else {
								List<Row> headerRowList = table.getHeaderRows();
								for (int headerRowCounter = 0; headerRowCounter < headerRowList
										.size(); headerRowCounter++) {
									Row headerRow = headerRowList
											.get(headerRowCounter);
									List<Cell> headerCellList = headerRow
											.getCells();
									if (!isRightPaneOfSplitter && pzeTemp != null) {// not
																					// a
																					// Splitter
										for (int headerCellCounter = 0; headerCellCounter < headerCellList
												.size(); headerCellCounter++) {
											Cell headerCell = headerCellList
													.get(headerCellCounter);
											if (cell.getColIndex() == headerCell
													.getColIndex()) {
												formFiltersAllObject(pzeTemp,
														headerCell,
														cascade8FormObject,
														filterElements, table, arSectionNamesAdded);
											}
										}

									} else {// if Splitter
										for (PageZoneElement sectionObject : formOrSectionObject) {
											if (filterElements.isEmpty()) {
												formFiltersAllObjectForSection(
														sectionObject,
														headerCellList,
														formObject,
														cascade8FormObject,
														filterElements, table,
														actualBlockID, cell, false,
														true, arSectionNamesAdded);
											} else {
												break;
											}
										}
									}
								}
								if (filterElements.isEmpty()) {
									List<Cell> cellList = tableView
											.getTableRow().getRow().getCells();
									for (int cellCtr = 0; cellCtr < cellList
											.size(); cellCtr++) {
										if (cellList.get(cellCtr).isHeader()) {
											// pzeTemp is non-null and the table is not a splitter
											// here, because the check above returns early
											// otherwise.
											formFiltersAllObject(pzeTemp,
													cellList.get(cellCtr),
													cascade8FormObject,
													filterElements, table, arSectionNamesAdded);
										}
									}
								}
							}
						}

					} else {// Cell other than header
						if (table.getNumCols() - 1 < 1) {// only one row is
															// exist ,no column
															// header
							// No Need to do any thing here
						} else {
							List<Row> headerRowList = table.getHeaderRows();
							for (int headerRowCounter = 0; headerRowCounter < headerRowList
									.size(); headerRowCounter++) {
								Row headerRow = headerRowList
										.get(headerRowCounter);
								List<Cell> headerCellList = headerRow
										.getCells();
								if (!isRightPaneOfSplitter && pzeTemp != null) {// not
																				// a
																				// Splitter
									for (int headerCellCounter = 0; headerCellCounter < headerCellList
											.size(); headerCellCounter++) {
										Cell headerCell = headerCellList
												.get(headerCellCounter);
										if (cell.getColIndex() == headerCell
												.getColIndex()) {
											formFiltersAllObject(pzeTemp,
													headerCell,
													cascade8FormObject,
													filterElements, table, arSectionNamesAdded);
										}
									}

								} else {// if Splitter
									for (PageZoneElement sectionObject : formOrSectionObject) {
										if (filterElements.isEmpty()) {
											formFiltersAllObjectForSection(
													sectionObject,
													headerCellList,
													formObject,
													cascade8FormObject,
													filterElements, table,
													actualBlockID, cell, false, true, arSectionNamesAdded);
										} else {
											break;
										}
									}
								}
							}

						}

						// Row header filters are collected in a separate list. That way the column
						// header filters found above do not stop this search, which checks for
						// emptiness. They are appended after the column filters.
						ArrayList<FilterElement> filterElementsForRowHeader = new ArrayList<FilterElement>();
						// A data cell only gets row header filters when the table has more than
						// two rows.
						if (table.getNumRows() - 1 > 1) {// check for multiple
															// rows
							// cell other than header should have single or
							// multiple row dim
							List<Cell> cellList = tableView.getTableRow()
									.getRow().getCells();
							if (!isRightPaneOfSplitter && pzeTemp != null) {// not
																			// a
																			// Splitter
								for (int cellCtr = 0; cellCtr < cellList.size(); cellCtr++) {
									if (cellList.get(cellCtr).isHeader()) {
										formFiltersAllObject(pzeTemp,
												cellList.get(cellCtr),
												cascade8FormObject,
												filterElementsForRowHeader,
												table, arSectionNamesAdded);
									}
								}
							} else {// if Splitter
								for (PageZoneElement sectionObject : formOrSectionObject) {
									if (filterElementsForRowHeader.isEmpty()) {
										formFiltersAllObjectForSection(
												sectionObject, cellList,
												formObject, cascade8FormObject,
												filterElementsForRowHeader,
												table, actualBlockID, cell, true,
												false, arSectionNamesAdded);
									} else {
										break;
									}
								}
							}
						}
						if (!filterElementsForRowHeader.isEmpty()) {// Add row
																	// header
																	// filters
																	// if
																	// present
							filterElements.addAll(filterElementsForRowHeader);
						}
					}
				}
			} else {// Normal/Splitter Table
				if (cell.isHeader()) {// header cell in normal/splitter table
									  // on
									  // which user has clicked

				} else if (cell.getText() != null
						&& (!cell.getText().equals("") && !cell.getText().equals("Discontinued"))
						&& (!cell.getText().contains("#")) && formObject != null) {// Data
																	   // cell
																	   // in
																	   // normal/splitter
																	   // table
																	   // on
																	   // which
																	   // user
																	   // has
																	   // clicked
					if (!isRightPaneOfSplitter) {// not a Splitter
						for (PageZoneElement pageZoneElement : pageZone
								.getPageZoneElements()) {
							if (Integer.parseInt(pageZoneElement.getBlockId()) == actualBlockID) {
								pzeTemp = pageZoneElement;
								break;
							}
						}
					} else {// if Splitter
						for (PageZoneElement pageZoneElement : pageZone
								.getPageZoneElements()) {
							if (pageZoneElement.getEleType().equals("section")) {
								formOrSectionObject.add(pageZoneElement);
							}
						}
					}
					if (formObject.getElementId() != null) {// Normal Object in
															// normal table as
															// well as splitter
															// table
						List<Cell> cellList = tableView.getTableRow().getRow()
								.getCells();
						if (!isRightPaneOfSplitter && pzeTemp != null) {// not a
																		// Splitter
							for (int cellCtr = 0; cellCtr < cellList.size()
									&& filterElements.isEmpty(); cellCtr++) {
								// Stops at the first cell of the clicked row that produces a
								// filter. Cells with null text are skipped.
								if (cellList.get(cellCtr).getText() != null){

									formFiltersSingleObject(pzeTemp,
											cellList.get(cellCtr), formObject,
											cascade8FormObject, filterElements,
											table);
								}
							}
						} else {// if Splitter
							if (!arSectionNamesAdded.contains(formObject.getElementName())) {
								for (PageZoneElement sectionObject : formOrSectionObject) {
									if (filterElements.isEmpty()) {
										formFiltersSingleObjectForSection(
												sectionObject, cellList,
												formObject, cascade8FormObject,
												filterElements, table, actualBlockID,
												cell, false, false);
									} else {
										break;
									}
								}
							}
						}
					} else {// Section Object added and Normal Object in normal
							// table as well as splitter table
						if (!isRightPaneOfSplitter) {// not a Splitter
							// Without a matching page zone element for the block, no filter is
							// built in a non-splitter table.
							if (pzeTemp != null) {
								getSubElementsForAllObjects(pzeTemp,
										tableView, filterElements,
										cascade8FormObject, arSectionNamesAdded);
							}
						} else {// if Splitter
							for (PageZoneElement sectionObject : formOrSectionObject) {
								if (filterElements.isEmpty()) {
									getSubElementsForSection(sectionObject,
											tableView, filterElements,
											cascade8FormObject, actualBlockID, arSectionNamesAdded);
								} else {
									break;
								}
							}
						}
					}
				}
			}
		}
		// The request is sent only when at least one filter was built from the clicked cell.
		if (!filterElements.isEmpty() && cascade8FormObject != null) {
			try {
				ArrayList<FormTarget> formTargets = cascade8FormObject
						.getFormTargets();
				HashMap<Integer, ArrayList<FilterElement>> filtersForDDOpt = new HashMap<Integer, ArrayList<FilterElement>>();
				for (FormTarget formTarget : formTargets) {
					ArrayList<FilterElement> filtersList = new ArrayList<FilterElement>();
					// Document filters come from the honeycomb adapter when it exists, else from
					// the small device adapter.
					for (final FilterElement docFilterOb : (mobiReportHolderAdapter == null) ? mobiReportHolderMobileAdapter
							.getDocument().getFilterElements() : mobiReportHolderAdapter
							.getDocument().getFilterElements()) {
						// Filters that came from this same form are left out, so the new selection
						// is not sent twice.
						if (!docFilterOb.getCustomId().equals(
								cascade8FormObject.getElementId())) {
							// A document filter is kept for a target when it belongs to the
							// target's block, or when the target is the current page zone's block.
							if (formTarget.getBlockId().equals(
									docFilterOb.getBlockId())
									|| formTarget.getBlockId().equals(
											getPagezone().getBlockId())) {
								// Fills the document filter's own value list in place from its
								// selected values. The change stays on the shared document object.
								if (docFilterOb.getValues().isEmpty()) {
									docFilterOb.getValues().addAll(
											docFilterOb.getSelectedValues());
								}
								filtersList.add(docFilterOb);
							}
						}
					}
					// Keyed by numeric target block id. Two targets with the same block id keep
					// only the later list.
					filtersForDDOpt.put(Integer.parseInt(formTarget.getBlockId()),
							filtersList);
				}
				ArrayList<String> objectUIDs = new ArrayList<String>();
				objectUIDs.add(cascade8FormObject.getElementId());
				sendFilterDocRequest(report.getContentid(), report.getName(),
						filterElements, formTargets, objectUIDs, false, 0,
						filtersForDDOpt, pageZone, isHasSection(), null, true);
			} catch (UnsupportedEncodingException e) {
				mLogger.e(TAG, Arrays.toString(e.getStackTrace()));
			}
		}
	}

	public void performFullScreen() {
		// Only the child views the pager currently holds are visited, not every report part.
		int reportPartsCount = viewPager.getChildCount();
		// Kept in the field so the page acted on stays known after this call.
		actionOnReportPartPageNo = viewPager.getCurrentItem();
		for (int i = 0; i < reportPartsCount; i++) {
			CustomFrameLayout objTemp = (CustomFrameLayout) viewPager
					.getChildAt(i);
			// The child whose page number matches the current item goes full screen. Every other
			// held child is redrawn with false.
			if (objTemp.getPageNo() == actionOnReportPartPageNo) {
				executeFS(objTemp);
			} else {
				callRedraw(i, false);
			}
		}

	}

}
