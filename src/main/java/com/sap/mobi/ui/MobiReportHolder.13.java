package com.sap.mobi.ui;

import com.sap.mobi.R;
import com.sap.mobi.data.model.Cell;
import com.sap.mobi.data.model.Document;
import com.sap.mobi.data.model.DrillDefinition;
import com.sap.mobi.data.model.FilterElement;
import com.sap.mobi.data.model.Form;
import com.sap.mobi.data.model.FormObject;
import com.sap.mobi.data.model.FormTarget;
import com.sap.mobi.data.model.MobiChartMetaData;
import com.sap.mobi.data.model.PageZoneElement;
import com.sap.mobi.data.model.Report;
import com.sap.mobi.data.model.Row;
import com.sap.mobi.data.model.Table;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiReportHolderHoneycombAdapter;
import com.sap.mobi.providers.MobiReportHolderSmallDeviceAdapter;
import com.sap.mobi.viewer.BaseViewerActivity;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to show the mobile reports and interact with it.
 */
public class MobiReportHolder extends BaseViewerActivity {

	private MobiReportHolderHoneycombAdapter mobiReportHolderAdapter;
	private MobiReportHolderSmallDeviceAdapter mobiReportHolderMobileAdapter;

	private int currentPage;
	private String TAG;

	private SDMLogger mLogger;

	private String docId = null;

	private HashMap<Integer, Form> reportElementLinkingForm = new HashMap<Integer, Form>();

	Runnable clearDialogTask = new Runnable() {
		@Override
		public void run() {
			clearDialog();
		}
	};

	/**
	 * Performs a drill on the selected chart component. When no drill is
	 * defined for the selected component, the linked filters are applied
	 * instead.
	 * 
	 * @param selectedDrillComponent
	 *            the selected chart component
	 * @param reportPartIdForChart
	 *            the report part id of the chart
	 * @param table
	 *            the chart's table
	 * @param chartMetaData
	 *            the chart's meta data
	 * @param rp
	 *            the report
	 */
	public void performDrillOnChart(String selectedDrillComponent,
			int reportPartIdForChart, Table table,
			MobiChartMetaData chartMetaData, Report rp) {
		if (selectedDrillComponent.equals("undefined"))
			return;

		boolean sectionRP = table.isSectionRP();

		/**
		 * The respective name of the selected columnId for barcharts(also in
		 * case of stacked bars) and piecharts and doughnut charts
		 */
		String columnId = "";
		/**
		 * The respective Legend namesfor barcharts(also in case of stacked
		 * bars) and piecharts and doughnut charts
		 */
		String seriesLegendName = "";
		/**
		 * Set to the series name when a series value is marked as
		 * NO_DATA_REQUIRED.
		 */
		String drillKey = "";
		/**
		 * Set of drillValues
		 */
		ArrayList<String> drillValue = new ArrayList<String>();
		/**
		 * Drilled id value for particular 'drillValue'
		 */
		ArrayList<Integer> drillId = new ArrayList<Integer>();

		mLogger.i(TAG, "selectedDrillComponent==" + selectedDrillComponent);

		/**
		 * A way to find out the correct dimension over which drilling needs
		 * to happen.
		 */
		int virtualDimensionNo = 0;
		String selectedDrillDisplayName = "";

		if (chartMetaData != null) {
			virtualDimensionNo = chartMetaData.getVirtualDimension();
			// The component is a ";;;"-separated list of "/"-separated parts. For "A/B;;;C/D",
			// dimension 2 gives "C", dimension 1 gives "D" and dimension 3 gives "A". Any other
			// dimension leaves the name empty.
			if (virtualDimensionNo == 2) {
				String tmpArray2[] = selectedDrillComponent.split(";;;");
				selectedDrillDisplayName = tmpArray2[tmpArray2.length - 1]
						.split("/")[0];
			} else if (virtualDimensionNo == 1) {
				// based on the output obtained above in tmpArray2, find the
				// dimension
				String tmpArray2[] = selectedDrillComponent.split(";;;");
				String tmpArray3[] = tmpArray2[tmpArray2.length - 1]
						.split("/");
				selectedDrillDisplayName = tmpArray3[tmpArray3.length - 1];
			} else if (virtualDimensionNo == 3) {
				String tmpArray2[] = selectedDrillComponent.split(";;;");
				selectedDrillDisplayName = tmpArray2[0].split("/")[0];
			}
		}

		String seriesArray[] = null;

		// the "Others" slice of a pie chart is not drilled upon
		if (chartMetaData != null
				&& !(chartMetaData.getChartType().equals("pie") && selectedDrillComponent
						.equals(";;;Others"))) {
			try {
				HashMap<String, JSONObject> x = chartMetaData
						.getDrillContextX();
				HashMap<String, JSONObject> z = chartMetaData
						.getDrillContextZ();
				HashMap<String, JSONObject> y = chartMetaData
						.getDrillContextY();

				if (chartMetaData != null) {
					seriesArray = selectedDrillComponent.split(";;;");

					// Two or more segments means series;;;category. The first segment keys Z and
					// the Y measure index, and the second keys X and Y.
					if (seriesArray.length > 1) {
						if (z == null || z.isEmpty()) {

						} else {

							// Encoded as blocks split by "#|||#", each holding "id#$$$#value". For
							// "12#$$$#East#|||#0#$$$#NO_DATA_REQUIRED", id 12 and value "East" are
							// kept. The second block only sets drillKey to the series name.
							String Value = z.get(seriesArray[0])
									.getString("v");
							String[] colId_colVal = Value
									.split("[#][|][|][|][#]");
							for (int blockIdVal = 0; blockIdVal < colId_colVal.length; blockIdVal++) {
								String[] colVal = colId_colVal[blockIdVal]
										.split("[#][$][$][$][#]");
								// Id 0 is never collected, and a repeated id is added once. Ids
								// whose value is NO_DATA_REQUIRED are skipped.
								if (!drillId.contains(Integer
										.parseInt(colVal[0])))
									if (!"NO_DATA_REQUIRED"
											.equals(colVal[1])
											&& !(Integer
													.parseInt(colVal[0]) == 0))
										drillId.add(Integer
												.parseInt(colVal[0]));
								// A value equal to the selected display name is left out, because
								// that name is appended to displayColName separately.
								if (!"NO_DATA_REQUIRED".equals(colVal[1])) {
									if (!colVal[1]
											.equals(selectedDrillDisplayName))
										drillValue.add(colVal[1]);
								} else
									drillKey = seriesArray[0];
							}
						}

						if (x != null && !x.isEmpty()) {
							String valueX = "";
							// A series with no X entry is treated as an empty value string.
							try {
								valueX = x.get(seriesArray[1]).getString(
										"v");
							} catch (Exception npX) {
								valueX = "";
							}

							String colId_colValX[] = valueX
									.split("[#][|][|][|][#]");

							for (String s : colId_colValX) {
								String[] colValX = s
										.split("[#][$][$][$][#]");

								if (!drillId.contains(Integer
										.parseInt(colValX[0])))
									if (!(Integer.parseInt(colValX[0]) == 0)) {
										drillId.add(Integer
												.parseInt(colValX[0]));
									}
								if (!colValX[1]
										.equals(selectedDrillDisplayName))
									drillValue.add(colValX[1]);
							}
						}

						String valueY = "";
						int indexOfAggr = 0;
						// Types below 1000 are table-based charts; 1000 and above are JSON-based.
						if (table.getType() < 1000)
							// non-JSON based
							indexOfAggr = getIndexOfYMeasure(table,
									seriesArray[0]);
						else
							indexOfAggr = getIndexOfYMeasureJson(
									chartMetaData, seriesArray[0]);

						try {
							valueY = y.get(seriesArray[1]).getString("v");
						} catch (Exception npY) {
							valueY = "";
						}

						// drillIndexY counts Y blocks from the number of values already gathered.
						// Only the block whose position equals indexOfAggr gives a drill id.
						// Example: 2 values gathered and indexOfAggr 3 means only the second Y
						// block (2+1) is used.
						int drillIndexY = drillValue.size();
						String[] colId_colValY = valueY
								.split("[#][|][|][|][#]");

						for (int blockIdVal = 0; blockIdVal < colId_colValY.length; blockIdVal++) {
							String[] colValY = colId_colValY[blockIdVal]
									.split("[#][$][$][$][#]");
							int colId = 0;
							try {
								// An id that cannot be parsed is logged and treated as 0, so it is
								// not collected.
								colId = Integer.parseInt(colValY[0]);
							} catch (Exception e) {
								mLogger.e(TAG, e.getLocalizedMessage());
							}

							if (!drillId.contains(colId)) {
								if (colId != 0 && indexOfAggr == drillIndexY) {
									drillId.add(colId);
								}
							}
							drillIndexY++;
						}
					} else {
						// A single segment keys X and Y directly. The text after the last Y id
						// becomes the legend name.
						if (!chartMetaData.getChartType().equals("bubble")) {
							String valueX = "";
							String valueY = "";

							try {
								valueX = x.get(seriesArray[0])
										.getString("v");
							} catch (Exception npX) {
								valueX = "";
							}
							String colId_colValX[] = valueX
									.split("[#][|][|][|][#]");
							for (int blockIdVal = 0; blockIdVal < colId_colValX.length; blockIdVal++) {
								String[] colValX = colId_colValX[blockIdVal]
										.split("[#][$][$][$][#]");
								if (!drillId.contains(Integer
										.parseInt(colValX[0])))
									if (!(Integer.parseInt(colValX[0]) == 0))
										drillId.add(Integer
												.parseInt(colValX[0]));
								if (!colValX[1]
										.equals(selectedDrillDisplayName))
									drillValue.add(colValX[1]);
							}
							try {
								valueY = y.get(seriesArray[0])
										.getString("v");
							} catch (Exception npY) {
								valueY = "";
							}
							String colId_colValY[] = valueY
									.split("[#][|][|][|][#]");
							for (int blockIdVal = 0; blockIdVal < colId_colValY.length; blockIdVal++) {
								String[] colValY = colId_colValY[blockIdVal]
										.split("[#][$][$][$][#]");

								if (!drillId.contains(Integer
										.parseInt(colValY[0])))
									if (!(Integer.parseInt(colValY[0]) == 0)) {
										drillId.add(Integer
												.parseInt(colValY[0]));
										if (colValY.length > 1) {
											columnId = colValY[1];
										}
									}

							}

						} else {
							// Bubble charts read Z the same way as the multi-segment branch, then
							// take ids and the legend name from Y.
							if (z == null || z.isEmpty()) {

							} else {
								String[] valueZ = z.get(seriesArray[0])
										.getString("v")
										.split("[#][|][|][|][#]");
								for (String v : valueZ) {
									String[] colVal = v
											.split("[#][$][$][$][#]");
									if (!drillId.contains(Integer
											.parseInt(colVal[0])))
										if (!"NO_DATA_REQUIRED"
												.equals(colVal[1])
												&& !(Integer
														.parseInt(colVal[0]) == 0))
											drillId.add(Integer
													.parseInt(colVal[0]));

									if (!"NO_DATA_REQUIRED".equals(colVal[1])) {
										if (!colVal[1]
												.equals(selectedDrillDisplayName))
											drillValue.add(colVal[1]);
									} else {
										drillKey = seriesArray[0];
									}
								}
							}
							String valueY = y.get(seriesArray[0])
									.getString("v");
							String[] Y = valueY.split("[#][|][|][|][#]");
							for (String s : Y) {
								String[] str = s.split("[#][$][$][$][#]");
								if (!drillId.contains(Integer
										.parseInt(str[0])))
									if (!(Integer.parseInt(str[0]) == 0)) {
										drillId.add(Integer
												.parseInt(str[0]));
										if (str.length > 1) {
											columnId = str[1];

										}
									}
							}
						}
					}
				}
			} catch (JSONException e) {
				mLogger.e(TAG, "e=" + e);
			} catch (NullPointerException e) {
				mLogger.e(TAG, "e=" + e);
			}

		}
		// The legend name falls back to the values joined by ";", e.g. ["East","2020"] gives
		// "East;2020".
		seriesLegendName = columnId;

		String selectedSeriesName = "";

		for (int i = 0; i < drillValue.size(); i++) {
			selectedSeriesName = selectedSeriesName + drillValue.get(i);
			if (i != (drillValue.size() - 1))
				selectedSeriesName = selectedSeriesName + ";";
		}
		String seriesName = "";
		if (seriesLegendName == null || seriesLegendName.equals("")) {
			seriesLegendName = selectedSeriesName;
		}
		ArrayList<String> displayColName = new ArrayList<String>();

		int in = 0;
		// One header name is taken per drill value, at the same position. Afterwards in equals
		// drillValue.size() and picks the next header as the series name.
		for (int displayNameIndex = 0; displayNameIndex < drillValue.size(); displayNameIndex++) {
			if (chartMetaData != null) {

				if (table.getType() < 1000) {
					// non-JSON based
					String val = ((Cell) ((Row) chartMetaData.getHeaderRow()
							.get(0)).getCells().get(displayNameIndex))
							.getText();
					displayColName.add(val);
				} else
					// JSON based
					displayColName.add(chartMetaData.getHeaderNames().get(
							displayNameIndex));
			}
			in++;
		}
		// Exactly one extra name is appended: the selected display name, the next header, or the
		// NO_DATA_REQUIRED series key, in that order of preference.
		if (!selectedDrillDisplayName.equals("")) {
			displayColName.add(selectedDrillDisplayName);
		} else {

			if (drillKey.equals("")) {
				if (chartMetaData != null) {
					if (table.getType() < 1000) {
						// non-JSON based
						seriesName = ((Cell) ((Row) chartMetaData
								.getHeaderRow().get(0)).getCells().get(in))
								.getText();

					} else// JSON based
						seriesName = chartMetaData.getHeaderNames().get(in);
					displayColName.add(seriesName);
				}
			} else {
				displayColName.add(drillKey);

			}

		}

		// With no drill ids, the selection applies the linked form's filters to its targets
		// instead of drilling.
		if (drillId.size() == 0) {

			// On small devices the page number comes from the report part sequence at currentPage,
			// when that index is in range.
			int pageNo = reportPartIdForChart;

			if (mobiReportHolderMobileAdapter != null) {
				if (mobiReportHolderMobileAdapter.getReportPartSequence() != null) {
					if (currentPage < mobiReportHolderMobileAdapter
							.getReportPartSequence().size())
						pageNo = (Integer) mobiReportHolderMobileAdapter
								.getReportPartSequence().get(currentPage);
				}

			}

			// Get the linking form
			Form linkingForm = getReportElementLinkingForm(pageNo);
			FormObject fob = null;
			ArrayList<String> linkingElementId = new ArrayList<String>();
			ArrayList<FilterElement> fes = new ArrayList<FilterElement>();
			ArrayList<PageZoneElement> pzeArray = getPagezone()
					.getPageZoneElements();
			Document mDocument = null;
			if (linkingForm != null) {
				fob = linkingForm.getFormObject();
				if (fob != null) {
					Iterator<PageZoneElement> it = pzeArray.iterator();

					PageZoneElement pze = null;
					ArrayList<PageZoneElement> sections = new ArrayList<PageZoneElement>();
					// Plain charts use the page zone element whose numeric block id equals pageNo.
					// Section charts consider every section element.
					if (!sectionRP) {
						while (it.hasNext()) {
							PageZoneElement p = it.next();
							if (Integer.parseInt(p.getBlockId()) == pageNo) {
								pze = p;
								break;
							}
						}
					} else {
						while (it.hasNext()) {
							PageZoneElement p = it.next();
							if (p.getEleType().equals("section")) {
								sections.add(p);
							}
						}
					}
					String[] dimName_ColIds = selectedDrillComponent
							.split(";;;");
					ArrayList<FilterElement> sectionFilters = new ArrayList<FilterElement>();
					// The document comes from the large-screen adapter when present, otherwise
					// from the small-device adapter.
					if (mobiReportHolderAdapter == null) {
						mDocument = mobiReportHolderMobileAdapter
								.getDocument();

					} else {
						mDocument = mobiReportHolderAdapter.getDocument();
					}
					if (sectionRP) {
						if (fob.getElementId() != null) {
							// Stops at the first section that produces filters.
							for (int seqNo = 0; (seqNo < sections.size())
									&& (fes.isEmpty()); seqNo++) {
								if (chartMetaData != null) {
									formFiltersForSectionChart(
											mDocument,
											sections.get(seqNo),
											fes, fob, linkingForm,
											pageNo, table,
											dimName_ColIds,
											chartMetaData.getChartType());
								}
							}
						} else {
							for (int seqNo = 0; (seqNo < sections.size())
									&& (fes.isEmpty()); seqNo++) {
								if (chartMetaData != null) {
									formFiltersForSectionChart(
											mDocument,
											sections.get(seqNo),
											fes, fob, linkingForm,
											pageNo, table,
											dimName_ColIds,
											chartMetaData.getChartType());
								}
							}
						}
					} else {
						for (int j = 0; j < dimName_ColIds.length; j++) {
							String[] seriesValue = null;
							seriesValue = dimName_ColIds[j].split("/");
							if (seriesValue != null) {
								if (chartMetaData != null) {

									// JSON charts build filters from all segments in one call.
									// Table charts are called once per segment with its 1-based
									// position and the segment count.
									if (table.getType() >= 1000) {
										// for json based
										formFiltersForJsonChart(mDocument,
												fes, fob, linkingForm,
												table, dimName_ColIds,
												chartMetaData.getChartType());
										break;
									} else {
										int totalSeries = dimName_ColIds.length;
										formFiltersForChart(pze, fes, fob,
												linkingForm, table,
												seriesValue, j + 1,
												totalSeries,
												chartMetaData.getChartType());
									}
								}
							}
						}
					}
					if (!sectionFilters.isEmpty()) {
						fes.addAll(sectionFilters);
					}
				}

			}

			if (!fes.isEmpty())
				if (linkingForm != null) {

					try {
						ArrayList<FormTarget> targetList = linkingForm
								.getFormTargets();
						HashMap<Integer, ArrayList<FilterElement>> targetFilters = new HashMap<Integer, ArrayList<FilterElement>>();

						// Each target gets the document's filters on its block or on the page
						// zone's block, except the linking form's own filter. They are keyed by
						// the target's numeric block id.
						for (FormTarget ft : targetList) {

							ArrayList<FilterElement> targetBlockFilter = new ArrayList<FilterElement>();
							if (mDocument == null) {
								mDocument = mobiReportHolderAdapter == null ? mobiReportHolderMobileAdapter
										.getDocument()
										: mobiReportHolderAdapter
												.getDocument();
							}

							for (FilterElement fe : mDocument
									.getFilterElements()) {

								if (!fe.getCustomId().equals(
										linkingForm.getElementId())) {

									if ((ft.getBlockId().equals(fe
											.getBlockId()) || ft
											.getBlockId().equals(
													getPagezone()
															.getBlockId()))) {

										// A filter with no values is given its selected values.
										// This changes the document's own FilterElement.
										if (fe.getValues().isEmpty()) {
											fe.getValues().addAll(
													fe.getSelectedValues());
										}
										targetBlockFilter.add(fe);
									}

								}
							}
							targetFilters.put(
									Integer.parseInt(ft.getBlockId()),
									targetBlockFilter);
						}
						linkingElementId.add(linkingForm.getElementId());
						sendFilterDocRequest(rp.getContentid(),
								rp.getName(), fes,
								linkingForm.getFormTargets(),
								linkingElementId, false, 0, targetFilters,
								getPagezone(), isHasSection(), null, true);
					} catch (UnsupportedEncodingException e) {
						mLogger.e(TAG, Arrays.toString(e.getStackTrace()));
					}
				}
		} else {
			// There were "drills" found with the selected series.

			ArrayList<String> drillTypePath = new ArrayList<String>();
			ArrayList<String> drillValueArray = new ArrayList<String>();
			ArrayList<String> drillKeyArray = new ArrayList<String>();
			ArrayList<Boolean> drillDirections = new ArrayList<Boolean>();
			List<List<DrillDefinition>> drillDefList = new ArrayList<List<DrillDefinition>>();

			for (int i = 0; i < drillValue.size(); i++) {
				drillKeyArray.add(drillValue.get(i));
			}

			// The legend name is appended last to the drill keys. If it repeats a value, a blank
			// display name is appended, and a blank name offers no drill-down option.
			if (drillKeyArray.contains(seriesLegendName)) {
				displayColName.add("");
			}
			drillKeyArray.add(seriesLegendName);

			/**
			 * Drill definitions for each drill id
			 */
			ArrayList<List<DrillDefinition>> drillIdList = new ArrayList<List<DrillDefinition>>();

			int rpId = rp.getContentid();

			for (int i = 0; i < drillId.size(); i++) {

				drillIdList.add(rp
						.getDrillDefFromId((Integer) drillId.get(i)));

			}

			String drillTo = "";

			String drillFrom = "";
			int index = 0;
			// Each drill id may give one UP and one DOWN option. Labels read displayColName and
			// drillKeyArray at the id's position, so both must hold at least as many entries as
			// drillIdList.
			for (int i = 0; i < drillIdList.size(); i++) {
				List<DrillDefinition> selectedDrillDef = drillIdList.get(i);

				drillTo = "";
				drillFrom = "";
				for (int j = 0; j < selectedDrillDef.size(); j++) {
					// Only types above 1000 get the chart's report part id as parent block id.
					if (table.getType() > 1000)
						selectedDrillDef.get(j).setParentBid(
								reportPartIdForChart);
					// Captions are joined with ", " and the trailing two characters dropped, so
					// "Year" and "Quarter" give "Year, Quarter".
					if (selectedDrillDef.get(j).getDrillDirection()
							.equals("UP"))
						drillTo += selectedDrillDef.get(j)
								.getHierarchyCaption() + ", ";
					else if (selectedDrillDef.get(j).getDrillDirection()
							.equals("DOWN")) {
						drillFrom += selectedDrillDef.get(j)
								.getHierarchyCaption() + ", ";
					}
				}

				// An identical label is offered once, even when several drill ids produce it.
				if ((drillTo.length() > 0)
						&& (!drillTypePath
								.contains(getResources()
										.getString(R.string.drill_up)
										+ " "
										+ drillTo.substring(0,
												drillTo.length() - 2)
										+ " "
										+ getResources().getString(
												R.string.drill_from)
										+ " "
										+ displayColName.get(i)
										+ " "
										+ drillKeyArray.get(index)))) {
					drillDirections.add(Boolean.valueOf(true));
					drillTypePath.add(getResources().getString(
							R.string.drill_up)
							+ " "
							+ drillTo.substring(0, drillTo.length() - 2)
							+ " "
							+ getResources().getString(R.string.drill_from)
							+ " "
							+ displayColName.get(i)
							+ " "
							+ drillKeyArray.get(index));
					drillDefList.add(selectedDrillDef);
					drillValueArray.add(drillKeyArray.get(index));
				}
				if ((drillFrom.length() > 0)
						&& (!displayColName.get(i).equals(""))
						&& (!drillTypePath
								.contains(getResources()
										.getString(R.string.drill_down)
										+ " "
										+ drillFrom.substring(0,
												drillFrom.length() - 2)
										+ " "
										+ getResources().getString(
												R.string.drill_from)
										+ " "
										+ displayColName.get(i)
										+ " "
										+ drillKeyArray.get(index)))) {
					drillDirections.add(Boolean.valueOf(false));
					drillTypePath.add(getResources().getString(
							R.string.drill_down)
							+ " "
							+ drillFrom.substring(0, drillFrom.length() - 2)
							+ " "
							+ getResources().getString(R.string.drill_from)
							+ " "
							+ displayColName.get(i)
							+ " "
							+ drillKeyArray.get(index));
					drillDefList.add(selectedDrillDef);
					drillValueArray.add(drillKeyArray.get(index));
				}
				index++;
			}

			String direction = "";
			// Several options open a chooser. A single option drills at once. With no options
			// nothing happens.
			if (drillTypePath.size() > 1) {
				showDrillOptionsDialog(rp, drillValueArray,
						drillDirections, drillDefList, drillTypePath);
			} else if (drillDirections.size() > 0) {
				direction = drillDirections.get(0).booleanValue() ? "UP"
						: "DOWN";
				sendDrillRequest(docId, drillDefList.get(0), direction,
						drillValueArray.get(0), rpId);
			}

		}
	}

}
