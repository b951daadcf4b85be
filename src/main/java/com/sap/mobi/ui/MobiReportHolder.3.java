package com.sap.mobi.ui;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;
import com.sap.mobi.biviewer.BIView;
import com.sap.mobi.biviewer.TableView;
import com.sap.mobi.data.model.Axis;
import com.sap.mobi.data.model.Cell;
import com.sap.mobi.data.model.Document;
import com.sap.mobi.data.model.FilterElement;
import com.sap.mobi.data.model.Form;
import com.sap.mobi.data.model.FormObject;
import com.sap.mobi.data.model.MetaData;
import com.sap.mobi.data.model.PageZoneElement;
import com.sap.mobi.data.model.Row;
import com.sap.mobi.data.model.Table;
import com.sap.mobi.layout.AutoLayoutHandler;
import com.sap.mobi.layout.CGRect;
import com.sap.mobi.layout.CGSize;
import com.sap.mobi.layout.Point;
import com.sap.mobi.layout.ReportPartBound;
import com.sap.mobi.providers.InstanceInfoTableAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.BaseViewerActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobiReportHolder  extends BaseViewerActivity{

	private String TAG;

	private String docId = null;
	private FragmentActivity mActivity;
	/**
	 * Adds the filter for the selected object from one value column of a chart. values holds the
	 * "/"-separated parts of that column, and index (1-based) with numCols decides which axis the
	 * column maps to.
	 */
	private void formFiltersForChart(PageZoneElement rootPageZoneElement,
			ArrayList<FilterElement> filters, FormObject selectedObject,
			Form form, Table reportPart, String[] values, int index,
			int numCols, String type) {
		// flagForX counts the x axes (id "x" or "2") seen so far, so values[flagForX - 1] pairs
		// the n-th x axis with the n-th part. In the bubble branch it counts "z" axes instead.
		// flagForSection does the same for z axes (id "z" or "3").
		int flagForX = 0;
		int flagForSection = 0;
		FilterElement filter;
		if (null == type || !type.equals("bubble")) {
			if(selectedObject.getElementId() != null) {
				for (Axis axis : rootPageZoneElement.getAxis()) {
					if (reportPart.isSectionRP()) {
						if (axis.getElementId().equals("x")
								|| axis.getElementId().equals("2")) {
							flagForX++;
							if (selectedObject.getElementId().equals(axis.getqId())) {
								// With two or more columns, index 2 belongs to the x axis and
								// index 1 to the section axis. With a single column, index 1
								// belongs to the x axis.
								if (numCols > 1) {
									if (index == 2) {
										filter = new FilterElement(
												selectedObject.getElementId(),
												selectedObject.getElementName(),
												Utility.ChangeOperatorCase(form
														.getOp()),
												form.getElementId());
										filter.setFormId(form.getElementId());
										filter.getValues()
										.add(values[flagForX - 1]);
										filters.add(filter);
										break;
									}
								} else {
									if (index == 1) {
										filter = new FilterElement(
												selectedObject.getElementId(),
												selectedObject.getElementName(),
												Utility.ChangeOperatorCase(form
														.getOp()),
												form.getElementId());
										filter.setFormId(form.getElementId());
										filter.getValues()
										.add(values[flagForX - 1]);
										filters.add(filter);
										break;
									}
								}
							}
						}
						if (axis.getElementId().equals("z")
								|| axis.getElementId().equals("3")) {
							flagForSection++;
							if (selectedObject.getElementId().equals(
									axis.getqId())) {
								if (numCols > 1) {
									if (index == 1) {
										filter = new FilterElement(
												selectedObject.getElementId(),
												selectedObject.getElementName(),
												Utility.ChangeOperatorCase(form
														.getOp()),
												form.getElementId());
										filter.setFormId(form.getElementId());
										filter.getValues()
										.add(values[flagForSection - 1]);
										filters.add(filter);
										break;
									}

								}

							}
						}
					} else {
						if (axis.getElementId().equals("2")
								|| axis.getElementId().equals("x")) {
							if (numCols == 1) {
								flagForX++;
								if (index == 1) {
									if (axis.getqId() != null
											&& axis.getqId().equals(
													selectedObject
													.getElementId())) {
										filter = new FilterElement(
												selectedObject.getElementId(),
												selectedObject.getElementName(),
												Utility.ChangeOperatorCase(form
														.getOp()),
												form.getElementId());
										filter.setFormId(form.getElementId());
										filter.getValues()
										.add(values[flagForX - 1]);
										filters.add(filter);
										break;
									}
								}

							} else {
								flagForX++;
								if (index == 2) {
									if (axis.getqId() != null
											&& axis.getqId().equals(
													selectedObject
													.getElementId())) {
										filter = new FilterElement(
												selectedObject.getElementId(),
												selectedObject.getElementName(),
												Utility.ChangeOperatorCase(form
														.getOp()),
												form.getElementId());
										filter.setFormId(form.getElementId());
										filter.getValues()
										.add(values[flagForX - 1]);
										filters.add(filter);
										break;
									}
								}
							}
						}
						if (axis.getElementId().equals("3")
								|| axis.getElementId().equals("z")) {
							if (numCols > 1) {
								flagForSection++;
								if (index == 1) {
									if (axis.getqId() != null
											&& axis.getqId().equals(
													selectedObject
													.getElementId())) {
										filter = new FilterElement(
												selectedObject.getElementId(),
												selectedObject.getElementName(),
												Utility.ChangeOperatorCase(form
														.getOp()),
												form.getElementId());
										filter.setFormId(form.getElementId());
										filter.getValues()
										.add(values[flagForSection - 1]);
										filters.add(filter);
										break;
									}
								}

							}
						}
					}
				}
			} else {
				for (Axis axis : rootPageZoneElement.getAxis()) {
					if (reportPart.isSectionRP()) {
						if (axis.getElementId().equals("x")
								|| axis.getElementId().equals("2")) {
							flagForX++;
							if (numCols > 1) {
								if (index == 2) {
									// The axis formula must contain "=[" or formulas[1] throws.
									// options[0] is the text up to the next "]", so "=[Year]"
									// gives "Year". With no element id there is no break, so every
									// matching axis adds a filter.
									String formulas[] = axis.getFormula().split("=\\[");
									String options[] = formulas[1].split("\\]");
									if (options[0] == null) {
										continue;
									}

									filter = new FilterElement(axis.getqId(),
											options[0], Utility
											.ChangeOperatorCase(form.getOp()),
											form.getElementId());
									filter.setFormId(form.getElementId());
									filter.getValues().add(values[flagForX - 1]);
									filters.add(filter);


								}
							} else {
								if (index == 1) {
									String formulas[] = axis.getFormula().split(
											"=\\[");
									String options[] = formulas[1]
											.split("\\]");
									if (options[0] == null) {
										continue;
									}
									filter = new FilterElement(axis.getqId(),
											options[0], Utility
											.ChangeOperatorCase(form.getOp()),
											form.getElementId());
									filter.setFormId(form.getElementId());
									filter.getValues().add(values[flagForX - 1]);
									filters.add(filter);

								}
							}
						}
						if (axis.getElementId().equals("z")
								|| axis.getElementId().equals("3")) {
							if (numCols > 1) {
								flagForSection++;
								if (index == 1) {
									String formulas[] = axis.getFormula().split(
											"=\\[");
									String options[] = formulas[1]
											.split("\\]");
									if (options[0] == null) {
										continue;
									}
									filter = new FilterElement(axis.getqId(),
											options[0], Utility
											.ChangeOperatorCase(form.getOp()),
											form.getElementId());
									filter.setFormId(form.getElementId());
									filter.getValues()
									.add(values[flagForSection - 1]);
									filters.add(filter);

								}
							}
						}

					} else {

						if (axis.getElementId().equals("2")
								|| axis.getElementId().equals("x")) {
							if (numCols == 1) {
								flagForX++;
								if (index == 1) {
									String formulas[] = axis.getFormula().split(
											"=\\[");
									String options[] = formulas[1]
											.split("\\]");
									filter = new FilterElement(axis.getqId(),
											options[0], Utility
											.ChangeOperatorCase(form.getOp()),
											form.getElementId());
									filter.setFormId(form.getElementId());
									filter.getValues().add(values[flagForX - 1]);
									filters.add(filter);

								}

							} else {
								flagForX++;
								if (index == 2) {

									String formulas[] = axis.getFormula().split(
											"=\\[");
									String options[] = formulas[1]
											.split("\\]");
									filter = new FilterElement(axis.getqId(),
											options[0], Utility
											.ChangeOperatorCase(form.getOp()),
											form.getElementId());
									filter.setFormId(form.getElementId());
									filter.getValues().add(values[flagForX - 1]);
									filters.add(filter);

								}
							}
						}
						if (axis.getElementId().equals("3")
								|| axis.getElementId().equals("z")) {
							if (numCols > 1) {
								flagForSection++;
								if (index == 1) {
									String formulas[] = axis.getFormula().split(
											"=\\[");
									String options[] = formulas[1]
											.split("\\]");
									filter = new FilterElement(axis.getqId(),
											options[0], Utility
											.ChangeOperatorCase(form.getOp()),
											form.getElementId());
									filter.setFormId(form.getElementId());
									filter.getValues()
									.add(values[flagForSection - 1]);
									filters.add(filter);

								}
							}
						}
					}
				}
			}
		} else {

			if(selectedObject.getElementId() != null) {
				for (Axis axis : rootPageZoneElement.getAxis()) {

					if (axis.getElementId().equals("z")) {
						flagForX++;
						if (axis.getqId().equals(selectedObject.getElementId())) {

							filter = new FilterElement(
									selectedObject.getElementId(),
									selectedObject.getElementName(), Utility
									.ChangeOperatorCase(form.getOp()),
									form.getElementId());
							filter.setFormId(form.getElementId());
							filter.getValues().add(values[flagForX - 1]);
							filters.add(filter);
							break;

						}
					} 
				}



			} else {
				for (Axis axis : rootPageZoneElement.getAxis()) {

					if (axis.getElementId().equals("z")) {
						flagForX++;

						String formulas[] = axis.getFormula().split("=\\[");
						String options[] = formulas[1].split("\\]");
						if (options[0] == null) {
							continue;
						}
						filter = new FilterElement(axis.getqId(), options[0],
								Utility.ChangeOperatorCase(form.getOp()),
								form.getElementId());
						filter.setFormId(form.getElementId());
						filter.getValues().add(values[flagForX - 1]);
						filters.add(filter);

					} 
				}
			}
		}
	}
	/* Filters for Json Chart */
	private void formFiltersForJsonChart(Document document,
			ArrayList<FilterElement> filters, FormObject selectedObject,
			Form form, Table reportPart, String[] values, String type) {

		int flagX = 0;
		JSONArray jsonArray = null;

		try {

			// The chart description is JSON text in the first cell of the first row. AxisLabels is
			// the array used unless the chart type selects another.
			JSONObject jsonObj = new JSONObject(
					((Cell) ((Row) reportPart.getRows().get(0)).getCells()
							.get(0)).getText());
			jsonArray = jsonObj.optJSONArray("AxisLabels");
			if (values.length == 1) {

				if ("bubble".equalsIgnoreCase(type)) {
					jsonArray = jsonObj.optJSONArray("RegionColor");
				} else if ("pie".equalsIgnoreCase(type)) {
					jsonArray = jsonObj.optJSONArray("PieSectorColor");
				}
				// flagX stays 0, so the single-value case uses values[0] split on "/".
				String options[] = values[flagX].split("/");
				if (jsonArray != null) {
					addFilterElement(document.getQualifications(), filters, selectedObject, form, options, flagX, jsonArray);
				}

			} else {
				// flag is true when the selected object has no element id. In that case both the
				// values[1] and the values[0] lookups run, and each can add a filter. Otherwise
				// the first lookup for which addFilterElement returns true ends the method.
				boolean flag = false;
				if (null == selectedObject
						|| null == selectedObject.getElementId()) {
					flag = true;
				}

				if ("bubble".equalsIgnoreCase(type)) {
					jsonArray = jsonObj.optJSONArray("RegionColor");
				}
				if (null != jsonArray) {
					String options[] = values[1].split("/");
					if (addFilterElement(document.getQualifications(), filters, selectedObject, form, options, flagX, jsonArray) && !flag) {
						return;
					}
				}

				// Here non-bubble charts match values[0] against RegionColor, and bubble charts
				// use RegionShape.
				jsonArray = jsonObj.optJSONArray("RegionColor");
				if ("bubble".equalsIgnoreCase(type)) {
					jsonArray = jsonObj.optJSONArray("RegionShape");
				}
				String options[] = values[0].split("/");
				if (null != jsonArray) {
					if (addFilterElement(document.getQualifications(), filters, selectedObject, form, options, flagX, jsonArray) && !flag) {
						return;
					}
				}
			}

		} catch (JSONException e) {
			// On malformed JSON the stack trace is logged, and any filters already added stay in
			// the list.
			MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
		}

	}

	/* Filters which are Form on Section Charts */
	private void formFiltersForSectionChart(Document document,
			PageZoneElement pageZoneElementParameter,
			ArrayList<FilterElement> filters, FormObject selectedObject,
			Form form, int sectionId, Table reportPart, String[] values, String type) {

		if (pageZoneElementParameter != null
				&& !pageZoneElementParameter.getElements().isEmpty()) {
			for (PageZoneElement pageZoneElement : pageZoneElementParameter
					.getElements()) {
				if (pageZoneElement.getBlockId().equals(
						Integer.toString(sectionId))) {
					// Each value is passed with the 1-based index i + 1 and with numCols =
					// values.length, which formFiltersForChart uses to pick the axis. Once a
					// filter exists for an object with an element id, the remaining values are
					// skipped.
					for (int i = 0; i < values.length; i++) {
						if(selectedObject.getElementId() != null && !filters.isEmpty()){
							break;
						}

						String options[] = values[i].split("/");
						// Types of 1000 and above are JSON charts. They take the whole values
						// array in one call, hence the break.
						if(reportPart.getType() >= 1000){
							formFiltersForJsonChart(document, filters, selectedObject,
									form, reportPart, values, type);
							break;
						}else{
							formFiltersForChart(pageZoneElement, filters,
									selectedObject, form, reportPart, options, i + 1,
									values.length, type);
						}
					}
					// Only the first element whose block id equals sectionId is used.
					break;

				} else if (pageZoneElement.getEleType().equals("section")
						|| pageZoneElement.getEleType().equals("bag")) {
					// Sections and bags are searched depth-first, and the remaining ones are
					// skipped once any filter has been added.
					if (!filters.isEmpty()) {
						continue;
					}
					formFiltersForSectionChart(document, pageZoneElement, filters,
							selectedObject, form, sectionId, reportPart, values, type);
				}
			}

		}
	}

	private void formFiltersSingleObject(PageZoneElement rootPageElement,
			Cell cell, FormObject selectedObject, Form form,
			ArrayList<FilterElement> filters, Table table) {
		// Elements with no qtype are containers. They are searched recursively until a filter
		// exists, and after that the next container ends the scan.
		for (PageZoneElement pageZoneElement : rootPageElement.getElements()) {

			if (pageZoneElement.getQtype() == null) {
				if (filters.isEmpty()) {
					formFiltersSingleObject(pageZoneElement, cell,
							selectedObject, form, filters, table);
				} else {
					break;
				}
			} else {
				// Block ids must parse as integers or this throws NumberFormatException. A filter
				// is produced only for an element matching both the cell id and the selected
				// object's id, and only for DIMENSION or ATTRIBUTE. Its value is the cell text.
				if (Integer.parseInt(pageZoneElement.getBlockId()) == cell.getId()) {
					if (pageZoneElement.getQid().equals(
							selectedObject.getElementId())) {
						if (pageZoneElement.getQtype().equals("DIMENSION")
								|| pageZoneElement.getQtype().equals(
										"ATTRIBUTE")) {

							FilterElement filter = new FilterElement(
									selectedObject.getElementId(),
									selectedObject.getElementName(),

									Utility.ChangeOperatorCase(form.getOp()),
									form.getElementId());
							filter.setFormId(form.getElementId());
							filter.getValues().add(cell.getText());
							filters.add(filter);
							break;
						}
					}

				}
			}

		}

	}

	/* for adding the form items for responsible object in section type report */

	private void formFiltersSingleObjectForSection(
			PageZoneElement pageZoneParameter, Cell cell,
			FormObject selectedObject, Form form,
			ArrayList<FilterElement> filters, Table table, int sectionRBId) {

		if (pageZoneParameter != null
				&& !pageZoneParameter.getElements().isEmpty()) {
			for (PageZoneElement element : pageZoneParameter.getElements()) {
				// Delegates to the first element with the section's block id and stops there.
				if (element.getBlockId().equals(Integer.toString(sectionRBId))) {
					formFiltersSingleObject(element, cell, selectedObject,
							form, filters, table);
					break;
				} else if (element.getEleType().equals("section")
						|| element.getEleType().equals("bag")) {
					if (!filters.isEmpty()) {
						continue;
					}
					formFiltersSingleObjectForSection(element, cell,
							selectedObject, form, filters, table, sectionRBId);
				}
			}
		}

	}

	/* Collects the filters from a list of cells in a section type report */

	private void formFiltersSingleObjectForSection(
			PageZoneElement pageZoneParameter, List<Cell> cells,
			FormObject selectedObject, Form form,
			ArrayList<FilterElement> filters, Table table, int sectionRBId,
			Cell mainCell, boolean isTableType, boolean compareCellIndex) {

		if (pageZoneParameter != null) {
			for (PageZoneElement element : pageZoneParameter.getElements()) {
				if (element.getBlockId().equals(Integer.toString(sectionRBId))) {

					for (int index = 0; index < cells.size(); index++) {

						Cell cell = null;

						// isTableType takes precedence over compareCellIndex. Table parts use
						// header cells only. Otherwise, with compareCellIndex set, only cells in
						// mainCell's column are used, and without it every cell is used.
						if (isTableType) {

							if (cells.get(index).isHeader()) {
								cell = cells.get(index);
							}

						} else if (compareCellIndex) {

							if (mainCell.getColIndex() == cells.get(index)
									.getColIndex()) {
								cell = cells.get(index);
							}
						} else {
							cell = cells.get(index);
						}

						// The loop stops at the first cell that yields a filter. Cells with null
						// text are skipped.
						if (!filters.isEmpty()) {
							break;
						} else if (cell != null && cell.getText() != null) {

							formFiltersSingleObject(element, cell,
									selectedObject, form, filters, table);
						}
					}
					break;
				} else if (element.getEleType().equals("section")
						|| element.getEleType().equals("bag")) {
					if (!filters.isEmpty()) {
						continue;
					}
					formFiltersSingleObjectForSection(element, cells,
							selectedObject, form, filters, table, sectionRBId,
							mainCell, isTableType, compareCellIndex);
				}
			}
		}
	}


	private AutoLayoutHandler getLayout(
			final ArrayList<MetaData> nonSectionParts, int orientation, boolean isVisualReportPart) {
		if(nonSectionParts != null) {
			for(MetaData data : nonSectionParts){
				// Only the first type 103 section part is widened to the display width. The break
				// leaves any later ones unchanged.
				if(data.getType() == 103){
					if(data.isSectionRP()){
						data.setWidth(UIUtility.getDeviceDisplayWidth(getApplicationContext()));
						break;
					}
				}
			}
		}

		AutoLayoutHandler layoutStraegy = null;
		if(!isVisualReportPart) {
			ArrayList<ReportPartBound> visibleParts = new ArrayList<ReportPartBound>();

			if(nonSectionParts != null) {
				for(MetaData part : nonSectionParts) {
					int type = part.getType();
					int width = part.getWidth() - 2;
					int height;
					// Parts of types 105, 106 and 107 are cast to Table, so they must be Table
					// instances.
					if(type == 105 || type == 106 || type == 107) {
						int numCellsInRow;
						if(type == 106) {
							numCellsInRow = ((Table)part).getNumCols();
						}
						else {
							numCellsInRow = ((Table)part).getNumRows();
						}

						height = numCellsInRow * BIView.getOrgCellHeight(getApplicationContext()) ;
						// For type 106 the width is derived from the row count and a character width

						if(type == 106) {
							TextView txt = new TextView(getApplicationContext());
							Paint txtPaint = txt.getPaint();
							int charWidth;
							if(UIUtility.isHoneycombXlargeTablet(this)) {
								// The (int) cast applies to measureText before the multiply. A "W"
								// of 10.6 px gives 10 * 7 = 70 here, or 10 * 3 = 30 below.
								charWidth = (int) txtPaint.measureText("W") * 7;
							}
							else  {
								charWidth =(int) txtPaint.measureText("W") * 3;
							}

							// For type 106 the height above comes from the column count and the
							// width from the row count. For example, 4 rows with a 30 px character
							// width give a width of 120.
							width =(((Table)part).getNumRows()) * charWidth;
						}
					}
					else {
						height = part.getHeight();
						if(type == 103)
							height += 40;
					}


					CGRect frame = new CGRect();
					Point origin = new Point();
					origin.setX(part.getXoffset());
					origin.setY(part.getYoffset());
					CGSize size = new CGSize();
					size.setHeight(height);
					size.setWidth(width);
					frame.setOrigin(origin);
					frame.setSize(size);

					ReportPartBound bounds = new ReportPartBound(part.getContentid(),
							frame, width, height, part.getType(), 1,part.getId(), part.getParent_id());
					visibleParts.add(bounds);
				}
			}

			int DeviceHeight,DeviceWidth;
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				DeviceHeight = UIUtility.getDeviceDisplayHeight(this,true);
				DeviceWidth = UIUtility.getDeviceDisplayWidth(getApplicationContext());
				// The 135 is subtracted only when the release string is exactly "3.1".
				DeviceWidth = Build.VERSION.RELEASE.equals("3.1") ?
						DeviceWidth - 135 : DeviceWidth;

			}else{
				// In portrait the display height and width readings are swapped into width and
				// height, so the 135 reduction applies to the height.
				DeviceWidth = UIUtility.getDeviceDisplayHeight(this,true);
				DeviceHeight = UIUtility.getDeviceDisplayWidth(getApplicationContext());
				DeviceHeight= Build.VERSION.RELEASE.equals("3.1") ?
						DeviceHeight - 135 : DeviceHeight;
			}

			layoutStraegy = new AutoLayoutHandler(visibleParts, this.docId,
					DeviceWidth, DeviceHeight, true);
		}

		else {

			ArrayList<ReportPartBound> adaptiveReportParts = new ArrayList<ReportPartBound>();
			int deviceDisplayWidth = UIUtility.getDeviceDisplayWidth(getApplicationContext());
			int deviceDisplayHeight = UIUtility.getDeviceDisplayHeight(this, false);
			// nonSectionParts must not be null on this path, because it is iterated without the
			// check used above. Type 103 parts are left out here, while the other branch keeps
			// them with 40 added to their height.
			for (MetaData part : nonSectionParts) {
				if (part.getType() == 103) {
					continue;
				}
				int width = part.getWidth();
				int height = part.getHeight();

				CGRect frame = new CGRect();
				Point origin = new Point();
				origin.setX(part.getXoffset());
				origin.setY(part.getYoffset());
				CGSize size = new CGSize();
				size.setHeight(height);
				size.setWidth(width);
				frame.setOrigin(origin);
				frame.setSize(size);

				ReportPartBound bounds = new ReportPartBound(part.getContentid(),
						frame, width, height, part.getType(), 1,part.getId(), part.getParent_id());
				adaptiveReportParts.add(bounds);
			}

			layoutStraegy = new AutoLayoutHandler(adaptiveReportParts, this.docId,
					deviceDisplayWidth, deviceDisplayHeight, false);
		}
		// The layout is defined before returning, so callers get a handler with positions already
		// computed.
		layoutStraegy.defineLayout();
		return layoutStraegy;
	}
	
	private String getOldInstanceId(String newInstanceId)
	{		

		// mActivity is the database context here, so it must be set before this runs.
		InstanceInfoTableAdapter instanceInfoTableAdapter = new InstanceInfoTableAdapter(mActivity);
		String oldInstanceId=instanceInfoTableAdapter.getOldInstanceIdFromDb(newInstanceId);
		return oldInstanceId;
	}
	
	
	/* To get filter for sub elements */
	private void getSubElements(PageZoneElement pageZoneElement,
			TableView tableView, ArrayList<FilterElement> filters, Form form,
			ArrayList<String> filersForNamesAlreadyAdded) {

		List<PageZoneElement> pageZoneList = pageZoneElement.getElements();
		List<Cell> cells = tableView.getTableRow().getRow().getCells();
		for (PageZoneElement element : pageZoneList) {
			if (element.getQtype() != null) {
				if (element.getQtype().equals("DIMENSION")) {
					for (int i = 0; i < cells.size(); i++) {
						Cell cell = cells.get(i);
						if (cell.getId() == Integer.parseInt(element
								.getBlockId())) {
							// Names already in filersForNamesAlreadyAdded are skipped, and the
							// list is only read here. The break leaves only the cell loop, so each
							// DIMENSION child can add one filter.
							if (cell.getText() != null	&& !filersForNamesAlreadyAdded.contains(element.getQname())){
								FilterElement filter = new FilterElement(
										element.getQid(),
										element.getQname(),
										Utility.ChangeOperatorCase(form
												.getOp()),
												form.getElementId());
								filter.setFormId(form.getElementId());
								filter.getValues().add(cell.getText());
								filters.add(filter);
								break;
							}
						}
					}
				}
			} else {
				// Containers are searched only while no filter exists. Once one does, the next
				// container ends the scan.
				if (!filters.isEmpty()) {
					break;
				} else {
					getSubElements(element, tableView, filters, form,filersForNamesAlreadyAdded);
				}
			}
		}

	}

	/**
	 * To get Filter for all the sub elements
	 */
	private void getSubElementsForAllObjects(PageZoneElement pageZoneElement,
			TableView tableView, ArrayList<FilterElement> filters, Form form,
			ArrayList<String> filersForNamesAlreadyAdded) {

		List<PageZoneElement> pageZoneList = pageZoneElement.getElements();
		List<Cell> cells = tableView.getTableRow().getRow().getCells();
		for (PageZoneElement element : pageZoneList) {
			// Unlike getSubElements, every container is searched regardless of filters already
			// added, so all DIMENSION elements in the tree can contribute.
			if (element.getQtype() == null) {

				getSubElementsForAllObjects(element, tableView, filters, form,filersForNamesAlreadyAdded);

			} else {
				if (element.getQtype().equals("DIMENSION")) {
					for (int i = 0; i < cells.size(); i++) {
						Cell cell = cells.get(i);
						if (cell.getId() == Integer.parseInt(element	.getBlockId())) {
							if (cell.getText() != null	&& !filersForNamesAlreadyAdded.contains(element.getQname())){
								FilterElement filter = new FilterElement(
										element.getQid(),
										element.getQname(),
										Utility.ChangeOperatorCase(form	.getOp()),
										form.getElementId());
								filter.setFormId(form.getElementId());
								filter.getValues().add(cell.getText());
								filters.add(filter);
								break;
							}

						}
					}
				}
			}
		}

	}

	/**
	 * To get filter for Section elements
	 */
	private void getSubElementsForSection(PageZoneElement pageZoneElement,
			TableView tableView, ArrayList<FilterElement> filters, Form form,
			int sectionRPId, ArrayList<String> filersForNamesAlreadyAdded) {

		List<PageZoneElement> pageZoneList = pageZoneElement.getElements();
		for (PageZoneElement element : pageZoneList) {

			// A matching block does not end the loop. Later matching blocks are searched while
			// filters stay empty, and the first one met after a filter exists ends the loop.
			if (element.getBlockId().equals(Integer.toString(sectionRPId))) {
				if (!filters.isEmpty()) {
					break;
				}

				getSubElements(element, tableView, filters, form,filersForNamesAlreadyAdded);

			} else if (element.getEleType().equals("section")
					|| element.getEleType().equals("bag")) {
				if (!filters.isEmpty()) {
					continue;
				} else {
					getSubElementsForSection(element, tableView, filters, form,sectionRPId,

							filersForNamesAlreadyAdded);
				}
			}

		}
	}
}
