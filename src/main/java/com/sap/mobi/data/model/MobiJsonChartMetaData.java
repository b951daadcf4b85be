/*
 * Turns a chart's table-cell JSON and its property JSON into row data sets, drill-context maps, a
 * color map, axis titles and an XML chart description. setChartDataSets drives the work in a fixed
 * order: it locates the chart's properties and axes, reads the title, palettes and scale limits,
 * then parses the measure and dimension arrays for the chart type. It then settles the chart type
 * from the measures' region types, fills chartJsonData through createJsonDataSet or
 * createJsonDataSetForBubbleChart, and finally sets axis labels, zoom level and the color map.
 * getMobiDesignXML and setMobileCharts read the state left behind (chartType, hierarchyChart,
 * categoryLevel, display names, zoomLevel, multiCharts), so they give meaningful output only after
 * setChartDataSets has run. Any parsing step can flag the content as not supported, which makes
 * setChartDataSets return false.
 */
package com.sap.mobi.data.model;

import android.support.v4.app.FragmentActivity;

import com.sap.mobi.data.provider.SQLiteDBConstants;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.UIUtility;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MobiJsonChartMetaData.java - MobiJsonChartMetaData class helps in fetching
 * the axes display names and labels for different chart types
 */
public class MobiJsonChartMetaData extends MobiChartMetaData {

    /**
     * Drill-context strings rebuilt row by row while the data sets are built. Each holds segments
     * of the form "cid#$$$#values#|||#" produced by appendDrillContext, and the builders reset
     * them before each row or member.
     */
    String xDrillContext = "";
    String zDrillContext = "";
    String yDrillContext = "";
    /**
     * Receives one "cid#$$$#NO_DATA_REQUIRED#|||#" segment for every y-axis context appended by
     * appendDrillContext; the builders clear it per measure or per chart.
     */
    String noDataDrillContext = "";

    /**
     * JSONArray representing the primary values of a measure axis.
     */
    private JSONArray primaryValuesJson = new JSONArray();

    /**
     * JSONArray representing the secondary values of measure axis.
     */
    private JSONArray secondaryValuesJson = null;

    /**
     * JSONArray representing the axis labels of a category axis.
     */
    private JSONArray axisLabelsJson = new JSONArray();

    /**
     * JSONArray representing the region color.
     */
    private JSONArray regionColorJson = new JSONArray();

    /**
     * JSONObject representing the value axis for x-axis.
     */
    private JSONObject valueAxis1 = new JSONObject();

    /**
     * JSONObject representing the value axis for y-axis.
     */
    private JSONObject valueAxis2 = new JSONObject();

    /**
     * JSONObject representing the bubble width.
     */
    private JSONObject bubbleWidth = new JSONObject();

    /**
     * JSONObject representing the bubble height.
     */
    private JSONObject bubbleHeight = new JSONObject();

    /**
     * JSONArray representing the bubble shape.
     */
    private JSONArray bubbleShape = new JSONArray();

    /**
     * Whether the data has a bubble height and a bubble shape axis; each is also set in the flag
     * of MobiChartMetaData that bubbleHeightExists and bubbleShapeExists return.
     */
    private boolean hasBubbleHeight = false, hasBubbleShape = false;

    /**
     * Integer representing the primary values count.
     */
    private int primaryValuesCount = 0;

    /**
     * Output of createHierarchyData for the bubble shape and region color columns. The builders
     * read these instead of the raw arrays only when isBubbleShapeHierarchy or
     * isRegionColorHierarchy is set.
     */
    JSONArray bubbleShapeHierarchy = new JSONArray();
    JSONArray regionColorHierarchy = new JSONArray();

    /** Sets the axis Label hierarchy object */
    JSONArray axisLabelHierarchy = new JSONArray();

    /** Boolean represents if region color has hierarchy */
    private boolean isRegionColorHierarchy = false;

    /** Boolean represents if bubble shape has hierarchy */
    private boolean isBubbleShapeHierarchy = false;
    /**
     * Set by setMutiSeriesMeasureProperties. When true, createJsonDataSet adds a series label
     * column to every row, and setChartDataSets forces multiCharts on.
     */
    boolean isMultiSeries = false;

    /**
     * Only hands the activity to the superclass; setFormatStringForTotal later uses that activity
     * to read the device language.
     */
    public MobiJsonChartMetaData(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    /**
     * This method appends drill context values in required format.
     * 
     * @param jsonArrayIndex
     *            The position of the selected item in JSONObject
     * @param drillArray
     *            context array for the corresponding axis
     * @param axis
     *            Axis to which which this drill context belongs to
     * @param label
     *            The label of an item value, used when there is no context array
     * @return Drill context value as string
     * @throws JSONException
     *             ,Require this exception since it invokes getString(key) which
     *             throws JSONException
     */
    private String appendDrillContext(int jsonArrayIndex, JSONArray drillArray, String axis, String label) throws JSONException {
        // Without a context array the segment uses cid "0" and the caller's label as its value.
        String contextValue = label;
        String kvStr = "0";

        // The label is ignored once a context array exists; the value comes from the "v" list of
        // entry jsonArrayIndex. A missing "d" object or "cid" string, or an index past the array's
        // end, throws JSONException to the caller.
        if (drillArray != null) {
            contextValue = "";
            kvStr = drillArray.getJSONObject(jsonArrayIndex).getJSONObject("d").getString("cid");
            JSONArray array = drillArray.getJSONObject(jsonArrayIndex).getJSONObject("d").optJSONArray("v");
            if (array != null) {
                // The "v" entries are joined in reverse order. For example, v = ["a","b","c"]
                // gives "c;b;a": indexes 2 and 1 add "c;" and "b;", then index 0 is appended
                // without a trailing semicolon.
                for (int i = array.length() - 1; i > 0; i--) {
                    contextValue = contextValue.concat(array.getString(i)).concat(";");
                }
                contextValue = contextValue.concat(array.getString(0));
            }
        }

        // Every segment ends with the five-character "#|||#". The callers trim exactly five
        // characters from the end to drop the last separator, so "0#$$$#A#|||#" becomes "0#$$$#A".
        contextValue = kvStr + "#$$$#" + contextValue + "#|||#";
        // Only y-axis calls feed noDataDrillContext, which the builders store as the z context of
        // multi-series rows. The cid is reused with a fixed value.
        if ("y".equalsIgnoreCase(axis)) {
            noDataDrillContext = noDataDrillContext.concat(kvStr + "#$$$#" + "NO_DATA_REQUIRED" + "#|||#");
        }
        return contextValue;
    }

    /**
     * This method appends array.
     * 
     * @param axis1items
     *            array1
     * @param axis2items
     *            array2
     * @return JSONArray.
     * @throws JSONException
     *             ,Require this exception since it invokes getString(key) which
     *             throws JSONException
     */
    private JSONArray appendJsonArray(JSONArray axis1items, JSONArray axis2items) throws JSONException {
        // Builds a new array holding all of axis1items followed by all of axis2items, leaving both
        // inputs unchanged. setAxisValuesFromTable relies on this order: after primary values are
        // joined with secondary values, every index at or above primaryValuesCount is a secondary
        // measure.
        JSONArray seriesArray = new JSONArray();
        for (int i = 0; i < axis1items.length(); i++) {
            seriesArray.put(axis1items.get(i));
        }
        for (int i = 0; i < axis2items.length(); i++) {
            seriesArray.put(axis2items.get(i));
        }

        return seriesArray;
    }

    /**
     * This method concatenates the axis values.
     * 
     * @param axisArray
     *            The array to which the values belong
     * @param columnValue
     *            The actual value of an item
     * @param cellRow
     *            The current row number
     * @return String representing the value of an item
     * @throws JSONException
     *             ,Require this exception since it invokes getString(key) which
     *             throws JSONException
     */
    private String concatAxisValue(JSONArray axisArray, String columnValue, int cellRow) throws JSONException {
        // Joins the value at cellRow from each column of axisArray that has a "values" array,
        // separated by "/". Every caller passes an empty columnValue, so the result is only the
        // joined values. For example, columns with values[cellRow] "2020" and "Q1" give
        // "2020/Q1/", and the final step trims this to "2020/Q1".
        String value = columnValue;

        for (int j = 0; j < axisArray.length(); j++) {
            if (axisArray.getJSONObject(j).optJSONArray("values") != null) {
                // getString throws JSONException when cellRow is past the end of a column, and
                // that aborts the calling builder.
                String tempValue = (axisArray.getJSONObject(j).optJSONArray("values")).getString(cellRow);
                // Column names reach headerNames only on calls made for row 0. Repeated calls with
                // row 0 add the names again.
                if (cellRow == 0) {
                    String headerName = (axisArray.getJSONObject(j)).optString("name");
                    headerNames.add(headerName);
                }

                // Values holding "[" are passed to processFormula before they are joined.
                if (tempValue != null && tempValue.contains("[")) {
                    tempValue = processFormula(tempValue);
                }
                tempValue = tempValue + "/";
                value = value + tempValue;
            }
        }

        // Removes the trailing "/" left by the loop; an empty result is returned as it is.
        value = (value == null || value.isEmpty()) ? value : value.substring(0, value.length() - 1);
        return value;
    }

    /**
     * This method is used for Hierarchy.
     * 
     * @param axis
     * @param widthOrHeight
     * @param dataFor
     * @return JSONArray
     */
    private JSONArray createHierarchyData(JSONArray axis, boolean widthOrHeight, String dataFor) {
        // Converts each column of axis into an object whose "values" list holds display names. For
        // hierarchical columns, widthOrHeight turns on path building: each node's name is prefixed
        // with its parent's full path, separated by ":/:". maxLength counts the deepest path, plus
        // one for each flat column, and feeds categoryLevel for the x axis.
        JSONArray relationArray = new JSONArray();
        JSONObject obj = new JSONObject();
        JSONArray hierarchyArray = new JSONArray();
        JSONObject l2Obj = new JSONObject();
        JSONArray l2Array = new JSONArray();
        HashMap<String, String> ids = new HashMap<String, String>();
        int maxLength = 1;

        try {
            for (int i = 0; i < axis.length(); i++) {
                obj = (JSONObject) axis.get(i);
                relationArray = obj.optJSONArray("values");

                try {
                    // Plain string values reach the catch block: optJSONObject(0) returns null for
                    // a non-object entry, the call on it throws, and the column is copied
                    // unchanged.
                    if (relationArray.optJSONObject(0).optString("unique") == null) {
                        JSONObject l1Obj = new JSONObject();
                        l1Obj.put("values", relationArray);
                        hierarchyArray.put(l1Obj);
                        maxLength = maxLength + 1;
                        continue;
                    }

                    // Reaching here means the column is hierarchical. The flag set depends on
                    // dataFor: "x" sets the superclass hierarchyChart, "z" sets the region color
                    // flag, and any other value sets the bubble shape flag.
                    if ("x".equalsIgnoreCase(dataFor)) {
                        hierarchyChart = true;
                    } else if ("z".equalsIgnoreCase(dataFor)) {
                        isRegionColorHierarchy = true;
                    } else {
                        isBubbleShapeHierarchy = true;
                    }
                } catch (Exception e) {
                    // Values without hierarchy information are taken over as they are
                    JSONObject l1Obj = new JSONObject();
                    l1Obj.put("values", relationArray);
                    hierarchyArray.put(l1Obj);
                    maxLength = maxLength + 1;
                    continue;
                }

                // Entry 0 is skipped because it is the object whose "unique" field was just
                // tested; the tree nodes start at index 1.
                l2Array = new JSONArray();
                for (int k = 1; k < relationArray.length(); k++) {
                    l2Obj = relationArray.getJSONObject(k);
                    String name = l2Obj.optString("v");
                    String id = l2Obj.optString("id");
                    String pId = l2Obj.optString("pid");
                    int noOFParent;
                    // The parent's name is found through ids, so a parent must come before its
                    // children in the array. Otherwise the child keeps its bare name. Example: A
                    // (id 1, pid -1) gives "A"; B (pid 1) gives "A:/:B" with 2 parts; C (pid of B)
                    // gives "A:/:B:/:C" with 3 parts, which raises maxLength to 3.
                    if (widthOrHeight && !"-1".equals(pId) && ids.get(pId) != null) {
                        name = ids.get(pId) + ":/:" + name;
                        String[] names = name.split(":/:");
                        noOFParent = names.length;
                    } else {
                        noOFParent = 0;
                    }

                    // ids stores the full path, so grandchildren build on their parent's whole
                    // path and not only on the parent's name.
                    ids.put(id, name);
                    l2Array.put(name);
                    if (noOFParent > maxLength) {
                        maxLength = noOFParent;
                    }
                }
                JSONObject mainObj = new JSONObject();
                mainObj.put("values", l2Array);

                // categoryLevel takes the running maximum after each hierarchical x column, so the
                // last column processed sets the final value.
                if ("x".equalsIgnoreCase(dataFor)) {
                    categoryLevel = maxLength;
                }
                hierarchyArray.put(mainObj);
            }
        } catch (JSONException e) {
            // A malformed node ends the scan; the columns converted so far are still returned.
            MobiDbUtility.sdmLogger.e(logTag, Arrays.toString(e.getStackTrace()));
        }

        return hierarchyArray;
    }

    /**
     * This method creates json data set.
     * 
     * @throws JSONException
     *             ,Require this exception since it invokes getString(key) which
     *             throws JSONException
     */
    private void createJsonDataSet() throws JSONException {
        JSONObject xDrillObj = new JSONObject();
        JSONObject zDrillObj = new JSONObject();
        JSONObject yDrillObj = new JSONObject();
        JSONObject noDataDrillObj = new JSONObject();
        // Both percent flags are recomputed from the formatted values below; a percent sign found
        // in an earlier call does not carry over.
        displayPercentForYAxis = false;
        displayPercentForY2Axis = false;

        // One pass per region color member. It stays 1 without a color axis, so the inner loop
        // still runs exactly once per category.
        int multiChartsZ = 1;

        // Requires a "yaxis" object in propsJson; without one, this call throws a
        // NullPointerException.
        String stackedState = propsJson.optJSONObject("yaxis").optString("stackedState");
        if ((regionColorJson != null) && (regionColorJson.length() > 0)) {
            JSONArray axisLabels = isRegionColorHierarchy && regionColorHierarchy != null ? regionColorHierarchy : regionColorJson;
            multiChartsZ = ((JSONObject) axisLabels.get(0)).optJSONArray("values").length();
        }
        String tempValue = "";
        boolean combinedBarLine = false;
        // For these types chartJsonData already holds one empty slot per measure, created in
        // setChartDataSets, and rows go into those slots instead of the flat list.
        if (chartType.equals("combined_bar_line") || chartType.equals("dual_combined_bar_line") || chartType.equals("dual_bar")) {
            combinedBarLine = true;
        }
        // The row count comes from the first label column, in hierarchy form when the x axis is
        // hierarchical.
        JSONArray labels = hierarchyChart ? axisLabelHierarchy : axisLabelsJson;
        labels = ((JSONObject) labels.get(0)).optJSONArray("values");

        // One pass per category row i. Inside it, a pass per color member and then a pass per
        // measure together emit one chart row for each combination.
        for (int i = 0; i < labels.length(); i++) {
            String xAxisValue = "";
            xDrillContext = "";

            // For a hierarchical x axis the value is the ":/:" path and no x drill context is
            // built, so xDrillObj keeps whatever it held before.
            if (hierarchyChart) {
                xAxisValue = concatAxisValue(axisLabelHierarchy, xAxisValue, i);
            } else {
                xAxisValue = concatAxisValue(axisLabelsJson, xAxisValue, i);

                // Each x column adds one drill segment for row i, labelled with the joined
                // category text.
                for (int xIndex = 0; xIndex < axisLabelsJson.length(); xIndex++) {
                    JSONArray values = ((JSONObject) axisLabelsJson.get(xIndex)).optJSONArray("ctx");
                    xDrillContext = xDrillContext.concat(appendDrillContext(i, values, "x", xAxisValue));
                }

                try {
                    if (xDrillContext.length() > 5) {
                        xDrillObj.put("v", xDrillContext.substring(0, xDrillContext.length() - 5));
                    }
                } catch (JSONException e) {
                    MobiDbUtility.sdmLogger.e(logTag, Arrays.toString(e.getStackTrace()));
                }
            }
            // zIndex picks the color member; its joined value becomes rootValue when multiCharts
            // is on.
            for (int zIndex = 0; zIndex < multiChartsZ; zIndex++) {
                String rootValue = "";
                zDrillContext = "";

                if (multiCharts) {
                    JSONArray axisLabels = isRegionColorHierarchy ? regionColorHierarchy : regionColorJson;
                    rootValue = concatAxisValue(axisLabels, rootValue, zIndex);
                }

                // Hierarchical color axes get no z drill context. Only flat color columns carry
                // "ctx" entries that are used here.
                if ((regionColorJson == null) || (isRegionColorHierarchy)) {
                    zDrillContext = "";
                } else {
                    for (int regionIndex = 0; regionIndex < regionColorJson.length(); regionIndex++) {
                        JSONArray values = regionColorJson.getJSONObject(regionIndex).optJSONArray("ctx");
                        zDrillContext = zDrillContext.concat(appendDrillContext(zIndex, values, "z", rootValue));
                    }
                }
                try {
                    if (zDrillContext.length() > 5) {
                        zDrillObj.put("v", zDrillContext.substring(0, zDrillContext.length() - 5));
                    }
                } catch (JSONException e) {
                    MobiDbUtility.sdmLogger.e(logTag, Arrays.toString(e.getStackTrace()));
                }
                JSONArray labelArray = ((JSONObject) primaryValuesJson.get(0)).optJSONArray("values");
                boolean isFirst = true;
                int firstChartType = 0;

                // Measures are visited in the order of primaryValuesJson, so secondary measures
                // follow primary ones and their index j is at or above primaryValuesCount.
                for (int j = 0; j < primaryValuesJson.length(); j++) {
                    yDrillContext = "";
                    noDataDrillContext = "";
                    JSONArray yAxisValues = new JSONArray();
                    JSONObject obj = (JSONObject) primaryValuesJson.get(j);
                    JSONArray keyvalues = obj.getJSONArray("values");
                    headerNames.add(obj.getString("name"));
                    JSONArray labelValue2 = obj.getJSONArray("fvalues");
                    // Reaching the first secondary measure resets isFirst, so globally stacked
                    // secondary bars collect in their own slot. Example: primaryValuesCount 2 with
                    // bar measures 0 to 3 puts 0 and 1 into slot 0, and 2 and 3 into slot 2.
                    if (j == primaryValuesCount) {
                        isFirst = true;
                    }
                    String actualData = "";
                    String formattedData = "";

                    // With a color axis, "values" and "fvalues" are nested per color member, so
                    // the cell is values[zIndex][i] and fvalues[zIndex][i].
                    if (multiCharts) {
                        actualData = keyvalues.getJSONArray(zIndex).getString(i);
                        labelValue2 = labelValue2.getJSONArray(zIndex);
                    } else {
                        actualData = keyvalues.getString(i);
                    }

                    formattedData = labelValue2.getString(i);

                    try {
                        if (primaryValuesJson != null) {
                            // The y context for row i gathers one segment from every measure, not
                            // only measure j. A measure without "ctx" adds "0#$$$##|||#", and
                            // every segment also appends to noDataDrillContext.
                            for (int primaryValueIndex = 0; primaryValueIndex < primaryValuesJson.length(); primaryValueIndex++) {
                                JSONArray values = primaryValuesJson.getJSONObject(primaryValueIndex).optJSONArray("ctx");
                                if (values == null) {
                                    yDrillContext = yDrillContext.concat(appendDrillContext(i, primaryValuesJson.getJSONObject(primaryValueIndex).optJSONArray("ctx"), "y", ""));
                                } else {
                                    yDrillContext = yDrillContext.concat(
                                        appendDrillContext(i, primaryValuesJson.getJSONObject(primaryValueIndex).optJSONArray("ctx"), "y", actualData));
                                }
                            }
                        } else {
                            yDrillContext = "";
                        }
                    } catch (JSONException e) {
                        // The drill context built so far is kept
                    }

                    try {
                        // Both strings are trimmed only when the y context is non-empty. By then
                        // each y segment has also added a segment to noDataDrillContext, so that
                        // string is long enough to trim.
                        if (yDrillContext.length() > 5) {
                            yDrillObj.put("v", yDrillContext.substring(0, yDrillContext.length() - 5));
                            noDataDrillObj.put("v", noDataDrillContext.substring(0, noDataDrillContext.length() - 5));
                        }
                    } catch (JSONException e) {
                        MobiDbUtility.sdmLogger.e(logTag, Arrays.toString(e.getStackTrace()));
                    }

                    // A hierarchy row spreads the path over categoryLevel columns and pads missing
                    // levels with "". For example, categoryLevel 3 and "A:/:B" give "A", "B", "".
                    if (hierarchyChart) {
                        String[] axisLabels = xAxisValue.split(":/:");
                        for (int m = 0; m < categoryLevel; m++) {
                            yAxisValues.put(m < axisLabels.length ? axisLabels[m] : "");
                        }
                    } else {
                        yAxisValues.put(xAxisValue);
                    }

                    // Drill maps are keyed by the display text, so a later row with the same text
                    // replaces an earlier entry. The toString round trip stores a copy, so later
                    // puts into the reused drill objects do not change stored entries.
                    drillContextX.put(xAxisValue, new JSONObject(xDrillObj.toString()));
                    drillContextY.put(xAxisValue, new JSONObject(yDrillObj.toString()));

                    // The series label column depends on the mode: the measure name for
                    // multi-series, "root/measure" when a color axis is also present, the color
                    // value alone for a single measure with a color axis, and no column otherwise.
                    if (isMultiSeries && !multiCharts) {
                        yAxisValues.put(((JSONObject) primaryValuesJson.get(j)).optString("name"));
                        drillContextZ.put(((JSONObject) primaryValuesJson.get(j)).optString("name"), new JSONObject(noDataDrillObj.toString()));
                    } else if (isMultiSeries && multiCharts) {
                        yAxisValues.put(rootValue + "/" + ((JSONObject) primaryValuesJson.get(j)).optString("name"));
                        drillContextZ.put(rootValue + "/" + ((JSONObject) primaryValuesJson.get(j)).optString("name"), new JSONObject(zDrillObj.toString()));
                        drillContextY.put(rootValue + "/" + ((JSONObject) primaryValuesJson.get(j)).optString("name"), new JSONObject(yDrillObj.toString()));
                    } else if (!isMultiSeries && multiCharts) {
                        yAxisValues.put(rootValue);
                        drillContextZ.put(rootValue, new JSONObject(zDrillObj.toString()));
                        drillContextY.put(rootValue, new JSONObject(yDrillObj.toString()));
                    }

                    // The actual value is kept only when its formatted text is non-empty;
                    // otherwise the value column is empty. Waterfall charts instead drop such a
                    // row entirely, because continue skips the put into chartJsonData.
                    if (formattedData != null && !formattedData.trim().isEmpty()) {
                        tempValue = "" + actualData;
                    } else if (!chartType.equals("waterfallbar") && !chartType.equals("waterfallcolumn")) {
                        tempValue = "";
                    } else {
                        continue;
                    }

                    // A finished row is the category columns, then the optional series label, then
                    // the actual value, then the formatted text.
                    yAxisValues.put(tempValue);
                    yAxisValues.put(formattedData);
                    // Secondary measures set the Y2 percent flag. Primary measures set the Y flag,
                    // and the first primary value ending in "%" also sets the format string used
                    // for totals.
                    if (j >= primaryValuesCount) {
                        if (!displayPercentForY2Axis && formattedData != null && formattedData.endsWith("%")) {
                            displayPercentForY2Axis = true;

                        }
                    } else {
                        if (!displayPercentForYAxis && formattedData != null && formattedData.endsWith("%")) {
                            displayPercentForYAxis = true;
                            setFormatStringForTotal(formattedData);
                        }
                    }

                    // Needs regionTypes in measure order, filled by setChartTypeBasedOnRegionType.
                    // When bars are globally stacked, every bar measure of an axis writes into the
                    // slot of that axis's first bar measure; all other measures write into their
                    // own slot j.
                    if (combinedBarLine) {
                        if (stackedState.equals("globallyStacked") && regionTypes.get(j).equalsIgnoreCase("bars")) {
                            if (isFirst) {
                                firstChartType = j;
                                isFirst = false;
                            }
                            JSONArray stackedInnerObj = chartJsonData.getJSONArray(firstChartType);
                            stackedInnerObj.put(yAxisValues);
                            chartJsonData.put(firstChartType, stackedInnerObj);
                        } else {
                            JSONArray allRegionsInnerObj = chartJsonData.getJSONArray(j);
                            allRegionsInnerObj.put(yAxisValues);
                            chartJsonData.put(j, allRegionsInnerObj);
                        }
                    } else {
                        chartJsonData.put(yAxisValues);
                    }
                }
            }
        }
        // Empty slots are dropped. This removes the slots left by bar
        // measures merged into the first one.
        if (combinedBarLine && stackedState.equals("globallyStacked")) {
            // Slots emptied by stacking merges are removed, so the layer count in chartJsonData
            // matches the layers the XML emits.
            JSONArray multiChartData = new JSONArray();
            for (int k = 0; k < chartJsonData.length(); k++) {
                if (((JSONArray) chartJsonData.get(k)).length() > 0) {
                    multiChartData.put(chartJsonData.get(k));
                }
            }
            chartJsonData = multiChartData;
        }
    }

    /**
     * This method creates data set for bubble chart.
     * 
     * @throws JSONException
     *             ,Require this exception since it invokes getString(key) which
     *             throws JSONException
     */
    private void createJsonDataSetForBubbleChart() throws JSONException {
        JSONObject xDrillObj = new JSONObject();
        JSONObject zDrillObj = new JSONObject();
        JSONObject yDrillObj = new JSONObject();
        JSONObject noDataDrillObj = new JSONObject();

        // Bubble charts check percent signs only on the two value axes; the flags are rebuilt
        // below.
        displayPercentForXAxis = false;
        displayPercentForYAxis = false;

        int multiChartsZ = 1;

        // With a shape axis, each color member gets one point per shape member. Without one,
        // multiChartsZ stays 1.
        if (hasBubbleShape) {
            JSONArray axisValues = isBubbleShapeHierarchy && bubbleShapeHierarchy != null ? bubbleShapeHierarchy : bubbleShape;
            axisValues = ((JSONObject) axisValues.get(0)).optJSONArray("values");
            if (axisValues != null && axisValues.length() > 0) {
                multiChartsZ = axisValues.length();
            }

        }
        xDrillContext = "";
        zDrillContext = "";
        yDrillContext = "";
        noDataDrillContext = "";
        String bubbleHeightFormatedValue = "";
        double bubbleHeightActualValue = 0;
        // The region color column drives the outer loop, so this method needs a non-null,
        // non-empty RegionColor array; getJSONObject(0) throws otherwise.
        JSONArray axisValues = isRegionColorHierarchy ? regionColorHierarchy : regionColorJson;
        axisValues = axisValues.getJSONObject(0).optJSONArray("values");

        for (int i = 0; i < axisValues.length(); i++) {
            String rootValue = "";
            String parentValue = "";
            zDrillContext = "";
            if (isRegionColorHierarchy) {
                rootValue = concatAxisValue(regionColorHierarchy, rootValue, i);
            } else {
                rootValue = concatAxisValue(regionColorJson, rootValue, i);
            }

            // parentValue is the text before the first "/" of the joined color value. For example,
            // "Europe/France" gives "Europe", and a value without "/" is used whole.
            if (rootValue != null && !rootValue.isEmpty()) {
                if (rootValue.contains("/")) {
                    parentValue = rootValue.substring(0, rootValue.indexOf("/"));
                } else {
                    parentValue = rootValue;
                }
            }

            // Flat color columns give the z drill context, labelled with parentValue when a column
            // has no "ctx".
            if (!isRegionColorHierarchy) {
                for (int regionIndex = 0; regionIndex < regionColorJson.length(); regionIndex++) {
                    JSONArray values = (((JSONObject) regionColorJson.get(regionIndex)).optJSONArray("ctx"));
                    zDrillContext = zDrillContext.concat(appendDrillContext(i, values, "z", parentValue));
                }

                if (zDrillContext.length() > 5) {
                    zDrillObj.put("v", zDrillContext.substring(0, zDrillContext.length() - 5));
                }
            }
            for (int shapeIndex = 0; shapeIndex < multiChartsZ; shapeIndex++) {
                String bubbleShapeValue = "";
                if (hasBubbleShape) {
                    if (isBubbleShapeHierarchy) {
                        bubbleShapeValue = concatAxisValue(bubbleShapeHierarchy, bubbleShapeValue, shapeIndex);
                    } else {
                        bubbleShapeValue = concatAxisValue(bubbleShape, bubbleShapeValue, shapeIndex);
                        // x drill context here comes from the shape columns, labelled with the
                        // shape text, and is rebuilt for every shape member.
                        xDrillContext = "";
                        if (!isBubbleShapeHierarchy) {
                            for (int ctxIndex = 0; ctxIndex < bubbleShape.length(); ctxIndex++) {
                                JSONArray values = (((JSONObject) bubbleShape.get(ctxIndex)).optJSONArray("ctx"));
                                xDrillContext = xDrillContext.concat(appendDrillContext(shapeIndex, values, "x", bubbleShapeValue));
                            }
                        }
                        if (xDrillContext.length() > 5) {
                            xDrillObj.put("v", xDrillContext.substring(0, xDrillContext.length() - 5));
                        }
                    }

                }

                // All measure arrays are read again on every pass, and value axis 1's name is
                // added to headerNames each time.
                JSONArray valueAxis1DataSet = valueAxis1.optJSONArray("values");
                JSONArray valueAxis1FormatedDataSet = valueAxis1.optJSONArray("fvalues");
                headerNames.add(valueAxis1.getString("name"));
                JSONArray valueAxis2DataSet = valueAxis2.optJSONArray("values");
                JSONArray valueAxis2FormatedDataSet = valueAxis2.optJSONArray("fvalues");

                JSONArray bubbleWidthDataSet = bubbleWidth.optJSONArray("values");
                JSONArray bubbleWidthFormatedDataSet = bubbleWidth.optJSONArray("fvalues");

                JSONArray bubbleHeightDataSet = bubbleHeight.optJSONArray("values");
                JSONArray bubbleHeightFormatedDataSet = bubbleHeight.optJSONArray("fvalues");

                double valueAxis1ActualValue = 0;
                double valueAxis2ActualValue = 0;
                double bubbleWidthActualValue = 0;

                String valueAxis1FormatedValue = "";
                String valueAxis2FormatedValue = "";
                String bubbleWidthFormatedValue = "";

                yDrillContext = "";
                JSONArray yAxisValues = new JSONArray();
                // Contexts split per shape use the entry for shapeIndex. When that lookup fails,
                // the caught JSONException leaves the whole array in use.
                JSONArray contexts = valueAxis1.optJSONArray("ctx");
                if (contexts != null) {
                    try {
                        contexts = contexts.getJSONArray(shapeIndex);
                    } catch (JSONException e) {
                        // Contexts that are not split per shape are used as they are
                    }
                }
                // With a shape axis, every measure array is nested per shape member, so the cell
                // is [shapeIndex][i]. Otherwise each array is indexed by i alone. A bubble height
                // value is read only when a second bubble size entry exists.
                if (hasBubbleShape) {

                    valueAxis1ActualValue = valueAxis1DataSet.getJSONArray(shapeIndex).getDouble(i);
                    valueAxis1FormatedValue = valueAxis1FormatedDataSet.getJSONArray(shapeIndex).getString(i);

                    valueAxis2ActualValue = valueAxis2DataSet.getJSONArray(shapeIndex).getDouble(i);
                    valueAxis2FormatedValue = valueAxis2FormatedDataSet.getJSONArray(shapeIndex).getString(i);

                    bubbleWidthActualValue = bubbleWidthDataSet.getJSONArray(shapeIndex).getDouble(i);
                    bubbleWidthFormatedValue = bubbleWidthFormatedDataSet.getJSONArray(shapeIndex).getString(i);
                    if (hasBubbleHeight) {
                        bubbleHeightActualValue = bubbleHeightDataSet.getJSONArray(shapeIndex).getDouble(i);
                        bubbleHeightFormatedValue = bubbleHeightFormatedDataSet.getJSONArray(shapeIndex).getString(i);
                    }
                } else {
                    valueAxis1ActualValue = valueAxis1DataSet.getDouble(i);
                    valueAxis1FormatedValue = valueAxis1FormatedDataSet.getString(i);

                    valueAxis2ActualValue = valueAxis2DataSet.getDouble(i);
                    valueAxis2FormatedValue = valueAxis2FormatedDataSet.getString(i);

                    bubbleWidthActualValue = bubbleWidthDataSet.getDouble(i);
                    bubbleWidthFormatedValue = bubbleWidthFormatedDataSet.getString(i);
                    if (hasBubbleHeight) {
                        bubbleHeightActualValue = bubbleHeightDataSet.getDouble(i);
                        bubbleHeightFormatedValue = bubbleHeightFormatedDataSet.getString(i);
                    }
                }
                // A value equal to 1.7E308 is written as an empty string; other numbers are
                // written as their double text, for example "12.0".
                String xActualValue = (valueAxis1ActualValue == 1.7E308) ? "" : valueAxis1ActualValue + "";
                yDrillContext = yDrillContext.concat(appendDrillContext(i, contexts, "y", xActualValue));
                if (yDrillContext.length() > 5) {
                    yDrillObj.put("v", yDrillContext.substring(0, yDrillContext.length() - 5));
                    noDataDrillObj.put("v", noDataDrillContext.substring(0, noDataDrillContext.length() - 5));
                }

                // Only points with formatted values on both axes are added to the data set
                if (valueAxis1FormatedValue != null && !valueAxis1FormatedValue.trim().isEmpty()) {
                    yAxisValues.put(xActualValue);
                    yAxisValues.put(valueAxis1FormatedValue);
                    if (!displayPercentForXAxis) {
                        if (valueAxis1FormatedValue != null && valueAxis1FormatedValue.endsWith("%")) {
                            displayPercentForXAxis = true;

                        }
                    }

                    if (valueAxis2FormatedValue != null && !valueAxis2FormatedValue.trim().isEmpty()) {
                        xActualValue = (valueAxis2ActualValue == 1.7E308) ? "" : valueAxis2ActualValue + "";
                        yAxisValues.put(xActualValue);
                        if (!displayPercentForYAxis) {
                            if (valueAxis2FormatedValue != null && valueAxis2FormatedValue.endsWith("%")) {
                                displayPercentForYAxis = true;

                            }
                        }

                        yAxisValues.put(valueAxis2FormatedValue);
                        if (bubbleWidthFormatedValue != null && !bubbleWidthFormatedValue.trim().isEmpty() && bubbleWidthActualValue != 1.7E308) {
                            xActualValue = bubbleWidthActualValue + "";
                            yAxisValues.put(xActualValue);
                        } else {
                            yAxisValues.put("");
                        }
                        yAxisValues.put(bubbleWidthFormatedValue);
                        yAxisValues.put(parentValue);
                        yAxisValues.put(rootValue);

                        // Drill maps are keyed by the full color value and, with a shape axis,
                        // also by the shape text. Later points with the same key replace earlier
                        // ones.
                        drillContextZ.put(rootValue, new JSONObject(zDrillObj.toString()));
                        drillContextY.put(rootValue, new JSONObject(yDrillObj.toString()));

                        if (hasBubbleShape) {
                            yAxisValues.put(bubbleShapeValue);
                            yAxisValues.put(bubbleShapeValue);
                            drillContextX.put(bubbleShapeValue, new JSONObject(xDrillObj.toString()));
                            drillContextY.put(bubbleShapeValue, new JSONObject(yDrillObj.toString()));
                        }
                        if (hasBubbleHeight) {
                            if (bubbleHeightFormatedValue != null && !bubbleHeightFormatedValue.trim().isEmpty() && bubbleHeightActualValue != 1.7E308) {
                                xActualValue = bubbleHeightActualValue + "";
                                yAxisValues.put(xActualValue);
                            } else {
                                yAxisValues.put("");
                            }

                            yAxisValues.put(bubbleHeightFormatedValue);
                        }

                        chartJsonData.put(yAxisValues);
                        continue;
                    }
                }
                // A point whose x or y formatted text is empty never reaches chartJsonData; the
                // empty string lands only in the local row array.
                yAxisValues.put("");
            }
        }
    }

    /**
     * This method is used for getting the shape mapping
     * 
     * @return map of marker point lists to shape names
     */
    private HashMap<String, String> getBubbleShapeMap() {
        // Maps marker point-list strings, as written in the "markerplt" property, to shape names.
        // parseColorPalettes looks up each marker entry by exact text. Two different keys map to
        // RightTriangle.
        HashMap<String, String> shapeHashMap = new HashMap<String, String>();
        shapeHashMap.put("0;0;0;500", "Circle");
        shapeHashMap.put("0;-500;-500;500;-500;500;500;-500;500", "Square");
        shapeHashMap.put("0;-500;0;0;-500;500;0;0;500", "Diamond");
        shapeHashMap.put("0;0;-500;500;500;-500;500", "Triangle");
        shapeHashMap.put("0;-500;-500;500;0;-500;500", "RightTriangle");
        shapeHashMap.put("0;500;-500;500;500;-500;0", "LeftTriangle");
        shapeHashMap.put("0;-500;-500;500;-500;0;500", "InvertedTriangle");

        shapeHashMap.put("0;0;-500;125;60;500;500;0;300;-500;500;-125;60", "RightTriangle");

        shapeHashMap.put("0;0;-500;125;-125;500;0;125;125;0;500;-125;125;-500;0;-125;-125", "Star4");
        shapeHashMap.put("0;0;-500;118;-137;500;-137;191;88;309;450;0;226;-309;450;-191;88;-500;-137;-118;-137", "Star5");
        shapeHashMap.put("0;0;-500;133;-250;500;-250;367;0;500;250;133;250;0;500;-133;250;-500;250;-367;0;-500;-250;-133;-250", "Star6");
        shapeHashMap.put(
            "0;0;-500;163;-338;391;-312;366;-83;487;111;293;234;217;450;0;375;-217;450;-293;234;-487;111;-366;-83;-391;-312;-163;-338",
            "Star7");
        shapeHashMap.put(
            "0;0;-500;104;-250;354;-354;250;-104;500;0;250;104;354;354;104;250;0;500;-104;250;-354;354;-250;104;-500;0;-250;-104;-354;-354;-104;-250",
            "Star8");

        return shapeHashMap;
    }

    /**
     * Checks whether the region types allow the chart to stay a pure bar chart.
     * 
     * @param isAllBarCharts
     *            initial value of the result
     * @return false if a region type does not fit the chart type
     */
    private boolean isAllBarCharts(boolean isAllBarCharts) {
        // A "surfaces" region flags the content as not supported and returns false at once,
        // without checking later regions.
        for (int i = 0; i < regionTypes.size(); i++) {
            if ("surfaces".equalsIgnoreCase(regionTypes.get(i))) {
                setContentNotSupported(true);
                return false;
            } else if ((chartType.equals("combined_bar_line") || chartType.equals("dual_combined_bar_line"))
                && (!"bars".equalsIgnoreCase(regionTypes.get(i)) && !("default".equalsIgnoreCase(regionTypes.get(i)) && i == 0))) {
                // For combined types, any region other than "bars" clears the result. A "default"
                // region in position 0 is the one exception.
                isAllBarCharts = false;
            } else if ((chartType.equals("stackedcolumn") || chartType.equals("column") || chartType.equals("bar") || chartType.equals("bar")
                || chartType.equals("dual_bar")) && "lines".equalsIgnoreCase(regionTypes.get(i))) {
                // For bar and column types, any "lines" region clears the result. A false result
                // makes setChartTypeBasedOnRegionType switch to combined_bar_line.
                isAllBarCharts = false;
            }
        }
        return isAllBarCharts;
    }

    /**
     * This method processes bubble charts data
     * 
     * @param data
     * @return
     * @throws JSONException
     */
    private boolean processBubbleChartData(JSONObject data) throws JSONException {
        // Needs at least two AxesValuesPair entries, used as the x and y axes, and at least one
        // BubbleSize entry. Otherwise the content is flagged as not supported and false is
        // returned before any field changes.
        JSONArray axesValPair = data.optJSONArray("AxesValuesPair");

        if (axesValPair == null || axesValPair.length() < 2) {
            setContentNotSupported(true);
            return false;
        } else {
            valueAxis1 = axesValPair.getJSONObject(0);
            valueAxis2 = axesValPair.getJSONObject(1);
        }

        // ------------BubbleSize---------------------------
        JSONArray bubbleSize = data.optJSONArray("BubbleSize");
        if (bubbleSize == null || bubbleSize.length() < 1) {
            setContentNotSupported(true);
            return false;
        } else {
            bubbleWidth = bubbleSize.getJSONObject(0);
            // A second BubbleSize entry is the bubble height; its flag is set both here and in the
            // superclass field that bubbleHeightExists reads.
            if (bubbleSize.length() > 1) {
                bubbleHeight = bubbleSize.getJSONObject(1);
                hasBubbleHeight = super.bubbleHeight = true;
            }
        }
        // ---------------RegionColor--------------------

        regionColorJson = data.optJSONArray("RegionColor");

        // ----------------Bubble Shape------------------------
        bubbleShape = data.optJSONArray("RegionShape");
        // Shape columns are converted without path building, so hierarchical shape names stay
        // unprefixed.
        if (bubbleShape != null && bubbleShape.length() > 0) {
            hasBubbleShape = super.bubbleShape = true;
            bubbleShapeHierarchy = createHierarchyData(bubbleShape, false, "shape");
        }

        // RegionColor is converted without a null check; the bubble data set builder needs this
        // array to be present.
        regionColorHierarchy = createHierarchyData(regionColorJson, false, "z");
        return true;
    }

    /**
     * This method sets the axis labels.
     */
    private void setAxesLabel() {

        // For pie and bubble charts this branch is skipped, and pie charts get no display names
        // here.
        if (!(chartType.equals("pie") || chartType.equals("bubble"))) {
            String categoryDisplayName = "";
            String valueDisplayName = "";
            String labelValue = "";
            String seriesDisplayName = "";
            String regionDisplayName = "";
            int k;

            if (primaryValuesJson != null) {
                // Measure names are joined with "/": primary measures form the value axis name and
                // secondary measures form the series name. For example, "Revenue", "Cost" |
                // "Margin" gives "Revenue/Cost" and "Margin".
                for (int j = 0; j < primaryValuesJson.length(); j++) {
                    if (j < primaryValuesCount) {
                        labelValue = primaryValuesJson.optJSONObject(j).optString("name");
                        valueDisplayName = valueDisplayName.concat(labelValue).concat("/");
                    } else {
                        labelValue = primaryValuesJson.optJSONObject(j).optString("name");
                        seriesDisplayName = seriesDisplayName.concat(labelValue).concat("/");
                    }
                }
                if (!valueDisplayName.isEmpty()) {
                    valueDisplayName = valueDisplayName.substring(0, valueDisplayName.length() - 1);
                }
                if (!seriesDisplayName.isEmpty()) {
                    seriesDisplayName = seriesDisplayName.substring(0, seriesDisplayName.length() - 1);
                }
            }

            if (axisLabelsJson != null) {
                labelValue = "";
                // Label column names are joined with "/", the last one appended without a
                // separator. For example, "Year" and "Quarter" give "Year/Quarter".
                for (k = 0; k < axisLabelsJson.length() - 1; k++) {
                    labelValue = labelValue.concat((axisLabelsJson.optJSONObject(k)).optString("name")).concat("/");
                }
                labelValue = labelValue.concat((axisLabelsJson.optJSONObject(k)).optString("name"));
                categoryDisplayName = categoryDisplayName.concat(labelValue);
            }

            if (regionColorJson != null) {

                labelValue = "";
                for (k = 0; k < regionColorJson.length() - 1; k++) {
                    labelValue = labelValue.concat((regionColorJson.optJSONObject(k)).optString("name")).concat("/");
                }
                regionDisplayName = labelValue.concat((regionColorJson.optJSONObject(k)).optString("name"));
            }
            // Color column names are appended to the category name, so "Year/Quarter" plus
            // "Country" becomes "Year/Quarter/Country".
            if (regionDisplayName != null && !regionDisplayName.isEmpty()) {
                categoryDisplayName = categoryDisplayName.concat("/").concat(regionDisplayName);
            }

            // Titles read from the chart properties by setChartTitle take priority over the names
            // built from the columns.
            setCategoryDisplayName(xAxisTitle == null ? categoryDisplayName.substring(0, categoryDisplayName.length()) : xAxisTitle);
            setValueDisplayName(yAxisTitle == null ? valueDisplayName.substring(0, valueDisplayName.length()) : yAxisTitle);
            if (seriesDisplayName != null && seriesDisplayName.length() > 0) {
                setSeriesDisplayName(y2AxisTitle == null ? seriesDisplayName.substring(0, seriesDisplayName.length()) : y2AxisTitle);
            }
            if (regionDisplayName != null) {
                setBubbleSizeDisplayName(regionDisplayName.length() > 0 ? regionDisplayName.substring(0, regionDisplayName.length()) : "");
            }
        }

        if (chartType.equals("bubble")) {
            String categoryDisplayName = "";
            String valueDisplayName = "";
            String bubbleWidthDisplayName = "";
            String color = "";
            String shape = "";
            String height = "";

            // Bubble charts take the x title from value axis 1 and the y title from value axis 2.
            // The color name comes only from the first color column, while shape names are joined
            // with "/".
            valueDisplayName = valueAxis1.optString("name");
            categoryDisplayName = valueAxis2.optString("name");
            bubbleWidthDisplayName = bubbleWidth.optString("name");

            // ---------ColorRegion
            color = color.concat(regionColorJson.optJSONObject(0).optString("name"));
            // ---------Shape
            if (hasBubbleShape) {
                int k;
                for (k = 0; k < bubbleShape.length() - 1; k++) {
                    shape = shape.concat(bubbleShape.optJSONObject(k).optString("name")).concat("/");
                }
                shape = shape.concat(bubbleShape.optJSONObject(k).optString("name"));
            }
            if (hasBubbleHeight) {
                height = bubbleHeight.optString("name");
            }

            setCategoryDisplayName(xAxisTitle == null ? valueDisplayName : xAxisTitle);
            setValueDisplayName(yAxisTitle == null ? categoryDisplayName : yAxisTitle);
            setBubbleSizeDisplayName(bubbleWidthDisplayName);
            setColorDisplayName(color);
            setShapeDisplayName(shape);
            setHeightDisplayName(height);
        }
    }

    /**
     * This method sets axis properties from table data.
     */
    private void setAxisPropertiesFromTable(int index, ArrayList<PageZoneElement> tableList) {
        // findBlockElement runs for every section element, with the table id and the element list.
        if (sectionElements.size() > 0) {
            for (PageZoneElement element : sectionElements) {
                findBlockElement(element, tableId, tableList);
            }
        }
        // When no axes are known yet, the element whose block id equals tableId is found. If none
        // matches, the index passed in is used, which setChartDataSets sets to 0. Its first
        // property's content becomes propsJson, and its axes are taken over.
        if (axes == null) {
            int position = 0;

            for (PageZoneElement element : pageZone.getPageZoneElements()) {
                // identify the content for table using its id
                String block = element.getBlockId();
                if (tableId.equals(block)) {
                    index = position;
                    break;
                }
                position++;
            }
            propsList = pageZone.getPageZoneElements().get(index).getPropsList();
            try {
                // Invalid JSON is only logged, leaving propsJson as it was; later calls that read
                // "yaxis" from it need a valid object.
                propsJson = new JSONObject(propsList.get(0).getContent());
            } catch (JSONException e) {
                MobiDbUtility.sdmLogger.e(logTag, Arrays.toString(e.getStackTrace()));
            }
            axes = pageZone.getPageZoneElements().get(index).getAxis();
        }
    }

    /**
     * Reads the chart values from the table cell JSON depending on the chart type.
     * 
     * @throws JSONException
     */
    private void setAxisValuesFromTable() throws JSONException {
        // All chart values come from the text of the first cell of the first xyAxis entry, parsed
        // as one JSON object.
        JSONObject data = new JSONObject((xyAxis.get(0).getCells().get(0).getText()));
        if (chartType.equals("pie")) {
            primaryValuesJson = data.optJSONArray("PieSectorSize");
            axisLabelsJson = data.optJSONArray("PieSectorColor");

        } else if (chartType.equals("bubble")) {
            if (!processBubbleChartData(data)) {
                setContentNotSupported(true);
            }
        } else {
            primaryValuesJson = data.optJSONArray("PrimaryValues");
            // The primary count is taken before secondary values are appended, so it marks where
            // secondary measures begin in the joined array.
            primaryValuesCount = primaryValuesJson != null ? primaryValuesJson.length() : 0;

            // Dual types need both PrimaryValues and SecondaryValues; the secondary measures are
            // appended after the primary ones.
            if (chartType.equals("dual_combined_bar_line") || chartType.equals("dual_bar")) {
                secondaryValuesJson = data.optJSONArray("SecondaryValues");
                if (secondaryValuesJson == null || primaryValuesJson == null) {
                    setContentNotSupported(true);
                    return;
                }
                primaryValuesJson = appendJsonArray(primaryValuesJson, secondaryValuesJson);
                chartAxisVisibleFlag = true;
            }
            axisLabelsJson = data.optJSONArray("AxisLabels");
            regionColorJson = data.optJSONArray("RegionColor");

        }

        // Non-bubble charts need both measures and labels. Otherwise the content is flagged and no
        // hierarchy data is built.
        if ((primaryValuesJson == null || axisLabelsJson == null) && (!chartType.equals("bubble"))) {
            setContentNotSupported(true);
        } else {
            if (!chartType.equals("bubble")) {
                // Create hierarchy data
                if (chartType.equals("pie") || chartType.equals("bar") || chartType.equals("bar") || chartType.equals("waterfallbar")) {
                    // For PIE and bar chart hierarchy is not enabled
                    axisLabelHierarchy = createHierarchyData(axisLabelsJson, false, "x");
                } else {
                    // For other charts hierarchy is enabled
                    axisLabelHierarchy = createHierarchyData(axisLabelsJson, true, "x");
                }
                // The color hierarchy is built only when color columns exist, so
                // regionColorHierarchy may stay an empty array.
                if ((regionColorJson != null) && (regionColorJson.length() > 0)) {
                    regionColorHierarchy = createHierarchyData(regionColorJson, false, "z");
                }
            }
        }

    }

    /**
     * This method sets the chart title.
     */
    private void setChartTitle() {
        // Chart properties with these four keys supply the chart title and the three axis titles;
        // other keys are ignored here.
        if (chartProperties != null) {
            for (ChartProperties property : chartProperties) {
                if (property.getKey().equals("root/title/label")) {
                    rootTitle = property.getVal();
                } else if (property.getKey().equals("xaxis/titlevalue/label")) {
                    xAxisTitle = property.getVal();
                } else if (property.getKey().equals("yaxis/titlevalue/label")) {
                    yAxisTitle = property.getVal();
                } else if (property.getKey().equals("yaxis2/titlevalue/label")) {
                    y2AxisTitle = property.getVal();
                }
            }
        }

        boolean showTitle = true;
        // A root title whose "vis" is "Never" hides the title. A "root" object without "title"
        // throws a NullPointerException here.
        if (propsJson != null && (propsJson.optJSONObject("root") != null)) {
            if ("Never".equalsIgnoreCase(propsJson.optJSONObject("root").optJSONObject("title").optString("vis"))) {
                showTitle = false;
            }
        }

        if (showTitle) {
            if (rootTitle == null) {
                if (propsList != null && propsList.size() > 0) {
                    // When the first property is of type SPROP, its content is JSON and gives no
                    // plain title, so the title becomes empty once the content parses. Any other
                    // type uses the content itself as the title.
                    if (propsList.get(0).getType() == SQLiteDBConstants.ReportStructure.SPROP) {
                        String content = propsList.get(0).getContent();
                        try {
                            // JSON content does not carry a plain title
                            JSONObject propjsonObj = new JSONObject(content);
                            chartTitle = "";
                        } catch (JSONException e) {
                            MobiDbUtility.sdmLogger.e(logTag, Arrays.toString(e.getStackTrace()));
                        }
                    } else {
                        chartTitle = propsList.get(0).getContent();
                        if (chartTitle == null) {
                            chartTitle = "";
                        }
                    }
                }
            } else {
                chartTitle = rootTitle;
            }

            // Double quotes and "=" are removed. "My Title" becomes empty; any other title has &,
            // < and > escaped as XML entities.
            chartTitle = chartTitle.replace("\"", "");
            chartTitle = chartTitle.replace("=", "");
            if (chartTitle.equals("My Title")) {
                chartTitle = "";
            } else {
                chartTitle = chartTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replace(">", "&gt;");
            }
        } else {
            chartTitle = "";
        }
    }

    /**
     * This method sets the chart type based on region type
     * 
     * @throws JSONException
     *             ,Require this exception since it invokes getString(key) which
     *             throws JSONException
     */
    private void setChartTypeBasedOnRegionType() throws JSONException {
        boolean allBarCharts = true;
        // Count of various chart type available
        if (!(chartType.equals("pie") || chartType.equals("bubble") || chartType.equals("waterfallcolumn") || chartType.equals("waterfallbar"))) {

            seriesCount = 0;
            String stackedState = propsJson.optJSONObject("yaxis").optString("stackedState");
            boolean addStackedSeries = false;
            for (int j = 0; j < primaryValuesJson.length(); j++) {
                JSONObject obj = (JSONObject) primaryValuesJson.get(j);
                String regionType = obj.getString("regionType");
                // regionTypes grows in measure order, and createJsonDataSet and
                // getCombinationChartMetaData index it by measure position. Globally stacked bars
                // count as a single series; for example, bars, bars, lines gives seriesCount 2.
                regionTypes.add(regionType);

                if (stackedState.equalsIgnoreCase("globallyStacked") && regionType.equals("bars")) {
                    if (!addStackedSeries) {
                        seriesCount++;
                        addStackedSeries = true;
                    }
                } else {
                    seriesCount++;
                }
            }
        }
        // sets the chart type based on the regionType tag defined.
        if (seriesCount > 1) {
            // Mixed region types are checked only when there is more than one series; a "surfaces"
            // region ends setup here.
            allBarCharts = isAllBarCharts(true);
            if (getContentNotSupported()) {
                return;

            }
        }

        // A bar chart with mixed regions keeps horizontal bars and becomes a combined bar and line
        // chart; any other chart type becomes combined_bar_line without the horizontal flag.
        if (allBarCharts == false) {
            if (chartType.equals("bar")) {
                horizontalBars = true;
            }
        }

        if (allBarCharts == false) {
            chartType = "combined_bar_line";
        }
    }

    /**
     * This method is used to set the format to each charts
     * 
     * @param formatedValue
     */
    private void setFormatStringForTotal(String formatedValue) {
        // Set Format String
        String currencyPrefix = "";
        // The caller passes only values ending in "%", so charAt(0) always has a character. A
        // leading non-digit such as a currency sign becomes the prefix.
        if ((formatedValue.charAt(0) >= '0' && formatedValue.charAt(0) <= '9')) {
            currencyPrefix = currencyPrefix.concat("");
        } else {
            currencyPrefix = currencyPrefix.concat("" + formatedValue.charAt(0));
        }

        // Separators follow the device language. For example, "$12%" on an English device gives
        // "$###,###.00".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale(
            UIUtility.getDeviceLanguage(activity.getApplicationContext())));
        char groupDelimiter = symbols.getGroupingSeparator();
        // French devices use "." for grouping, giving "###.###,00".
        if ("fr".equalsIgnoreCase(UIUtility.getDeviceLanguage(activity.getApplicationContext()))) {
            groupDelimiter = '.';
        }
        formatString = currencyPrefix + "###" + groupDelimiter + "###" + symbols.getDecimalSeparator() + "00";
    }

    /**
     * This method set the Multiple measures for different charts
     */
    private void setMutiSeriesMeasureProperties() {
        // A non-empty color axis turns multiCharts on for the data set builders; setChartDataSets
        // and setZoomLevel may change it again later.
        if ((regionColorJson != null) && (regionColorJson.length() > 0)) {
            setIfMultiCharts(true);

        } else {
            setIfMultiCharts(false);
        }

        // Bubble charts, charts with more than one measure, and dual charts with secondary values
        // are all treated as multi-series.
        isMultiSeries = chartType.equals("bubble") || primaryValuesJson.length() > 1;
        if (secondaryValuesJson != null) {
            isMultiSeries = true;
        }

    }

    /**
     * This method Sets the zoom level for different chart types
     */
    private void setZoomLevel() {
        int noOfdimensions = 0;
        try {
            // Zoom depth is derived from the width of the first row. With no rows the exception is
            // logged, the width stays 0, and the zoom level comes out negative.
            noOfdimensions = chartJsonData.getJSONArray(0).length();
        } catch (JSONException e) {
            logger.e(logTag, "Error=" + e);
        }
        int zoomLevels;
        if (chartType.equals("bubble")) {
            int zoom = 8;
            if (bubbleShapeExists()) {
                zoom = zoom + 2;
            }
            if (bubbleHeightExists()) {
                zoom = zoom + 2;
            }
            // Bubble rows have 8 base columns, plus 2 for a shape axis and 2 for height. A row
            // with a shape therefore has width 10 and zoom level 0.
            zoomLevels = noOfdimensions - zoom;
        } else {
            // Other rows carry a value and its text plus the label columns. For example, a row of
            // [category, series, value, text] has width 4 and gives zoom level 0, while [category,
            // value, text] gives -1.
            zoomLevels = noOfdimensions - 4;
        }
        setZoomLevels(zoomLevels);
        // Rows with more than three columns turn multiCharts on for bubble rows wider than 5 and
        // for non-hierarchy, non-bubble charts. Narrower rows turn it off unless the chart is
        // multi-series.
        if (noOfdimensions > 3) {
            if ((noOfdimensions > 5) && (chartType.equals("bubble"))) {
                setIfMultiCharts(true);
            } else if (!hierarchyChart) {
                if (!chartType.equals("bubble")) {
                    setIfMultiCharts(true);
                } else {
                    setIfMultiCharts(false);
                }
            }
        } else {
            if (!isMultiSeries) {
                setIfMultiCharts(false);
            }
        }
    }

    /**
     * This method is used to build clrMap for data types
     * 
     * @param clrMapData
     * @return
     * @throws JSONException
     */
    @Override
    protected JSONArray buildClrMapData(JSONArray clrMapData) throws JSONException {
        // Pairs each row index j with a palette color from propsJson "colors" whose context path
        // matches the row's label. The result holds [j, color] pairs.
        JSONArray clrMapList = new JSONArray();
        for (int j = 0; j < clrMapData.length(); j++) {
            String colorLabel = "";
            // The label column depends on the chart type: column 0 for pie, column 6 (parent
            // color) for bubble with column 8 (shape) prefixed when shapes exist, and column 1
            // otherwise. For combined charts each element is a slot, so its first row is read,
            // falling back to the flat row.
            if (chartType.equals("pie")) {
                colorLabel = clrMapData.getJSONArray(j).getString(0);
            } else if (chartType.equals("bubble")) {
                if (hasBubbleShape) {
                    colorLabel = clrMapData.getJSONArray(j).getString(8) + "/" + clrMapData.getJSONArray(j).getString(6);
                } else {
                    colorLabel = clrMapData.getJSONArray(j).getString(6);
                }
            } else {
                if (chartType.equals("combined_bar_line") || chartType.equals("dual_combined_bar_line")) {
                    try {
                        colorLabel = clrMapData.getJSONArray(j).getJSONArray(0).getString(1);
                    } catch (JSONException e) {
                        colorLabel = clrMapData.getJSONArray(j).getString(1);
                    }
                    
                } else {
                    colorLabel = clrMapData.getJSONArray(j).getString(1);

                }
            }

            String parentName = "";
            JSONArray colors = propsJson.optJSONArray("colors");
            // Every colors entry must carry a "ctx" array; colrCtx is used without a null check.
            for (int k = 0; k < colors.length(); k++) {
                JSONObject colorObj = colors.optJSONObject(k);
                String clrMapFromProps = colorObj.optString("clr");
                JSONArray colrCtx = colorObj.optJSONArray("ctx");
                StringBuilder colorContextValue = new StringBuilder();
                // Contexts with fewer than two entries compare against the parent part only:
                // column 6 for bubbles, or the text before the first "/" of the label.
                if (colrCtx.length() < 2) {
                    if (chartType.equals("bubble")) {
                        parentName = clrMapData.getJSONArray(j).getString(6);
                    } else {
                        if (colorLabel.contains("/")) {
                            parentName = colorLabel.substring(0, colorLabel.indexOf("/"));
                        }
                    }
                }

                if (!chartType.equals("bubble")) {
                    int i = 0;
                    // Single-series or color-axis charts join the "v" values of all context
                    // entries but the last. A single series then drops the trailing "/", while
                    // multi-series appends the last entry's "n". For example,
                    // [{v:"France"},{n:"Revenue"}] gives "France/Revenue".
                    if (!isMultiSeries || (regionColorJson != null && regionColorJson.length() > 0)) {
                        for (i = 0; i < colrCtx.length() - 1; i++) {
                            if (colrCtx.optJSONObject(i) != null) {
                                colorContextValue.append(colrCtx.optJSONObject(i).optString("v"));
                                colorContextValue.append("/");
                            }
                        }
                        if (colorContextValue.length() > 0) {
                            if (!isMultiSeries || chartType.equals("bubble")) {
                                if (chartType.equals("bubble")) {
                                    colorContextValue.append(colrCtx.optJSONObject(i).optString("v"));
                                } else {
                                    colorContextValue.deleteCharAt(colorContextValue.length() - 1);
                                }
                            } else {
                                colorContextValue.append(colrCtx.optJSONObject(i).optString("n"));
                            }
                        }
                    } else {
                        // Multi-series charts without a color axis match on the first context
                        // entry's "n", the measure name used as the row's series label.
                        colorContextValue.append(colrCtx.optJSONObject(0).optString("n"));
                    }

                } else {
                    // Bubble contexts join every "v" value with "/".
                    int i = 0;
                    for (i = 0; i < colrCtx.length() - 1; i++) {
                        if (colrCtx.optJSONObject(i) != null) {
                            colorContextValue.append(colrCtx.optJSONObject(i).optString("v"));
                            colorContextValue.append("/");
                        }
                    }
                    if (colrCtx.optJSONObject(i) != null) {
                        colorContextValue.append(colrCtx.optJSONObject(i).optString("v"));
                    }
                }

                // An empty parent name falls back to the whole label; the result must equal the
                // context path exactly for the color to be taken.
                if (parentName == null || parentName.isEmpty()) {
                    parentName = colorLabel;
                }

                if (parentName.equals(colorContextValue.toString())) {
                    JSONArray tempArray = new JSONArray();
                    tempArray.put(j);
                    tempArray.put(clrMapFromProps);
                    clrMapList.put(tempArray);
                }
                parentName = "";
            }
        }
        return clrMapList;
    }

    /**
     * This method is used to get the min-max values for different axes
     */
    @Override
    protected void loadAxisScaleValues() {
        JSONArray xy = new JSONArray();
        // 1-XaxisMin, 2-XaxisMax, 3-Y1axisMin, 4-Y1AxisMax, 5-Y2AxisMin,
        // 6-Y2AxisMax
        for (int i = 0; i < 6; i++) {
            xy.put((String) null);
        }
        try {

            // Only properties whose value parses as a BigDecimal are used; toPlainString turns
            // "1E+3" into "1000". Other properties are skipped.
            if (chartProperties != null) {
                for (ChartProperties property : chartProperties) {
                    String val = "";
                    try {
                        BigDecimal bval = new BigDecimal(property.getVal());
                        val = bval.toPlainString();
                    } catch (Exception e) {
                        continue;
                    }

                    String xMax = "";
                    String xMin = "";
                    String yMax = "";
                    String yMin = "";
                    String y2Max = "";
                    String y2Min = "";

                    // A missing scale key reads as "fixed", and a missing axis object leaves "".
                    // Either way the limit is taken, because only "auto" suppresses it.
                    if (propsJson != null && (propsJson.optJSONObject("xaxis") != null)) {
                        xMax = propsJson.optJSONObject("xaxis").optString("scalemax", "fixed");
                        xMin = propsJson.optJSONObject("xaxis").optString("scalemin", "fixed");
                    }
                    if (propsJson != null && (propsJson.optJSONObject("yaxis") != null)) {
                        yMax = propsJson.optJSONObject("yaxis").optString("scalemax", "fixed");
                        yMin = propsJson.optJSONObject("yaxis").optString("scalemin", "fixed");
                    }
                    if (propsJson != null && (propsJson.optJSONObject("yaxis2") != null)) {
                        y2Max = propsJson.optJSONObject("yaxis2").optString("scalemax", "fixed");
                        y2Min = propsJson.optJSONObject("yaxis2").optString("scalemin", "fixed");
                    }

                    // The put calls fill index 0 for the x minimum up to index 5 for the y2
                    // maximum. Each property fills at most one slot.
                    if (!"auto".equalsIgnoreCase(xMin)) {
                        if (property.getKey().equals("xaxis/scalingmode/axismin/value")) {
                            xy.put(0, val);
                            continue;
                        }
                    }
                    if (!"auto".equalsIgnoreCase(xMax)) {
                        if (property.getKey().equals("xaxis/scalingmode/axismax/value")) {
                            xy.put(1, val);
                            continue;
                        }
                    }
                    if (!"auto".equalsIgnoreCase(yMin)) {
                        if (property.getKey().equals("yaxis/scalingmode/axismin/value")) {
                            xy.put(2, val);
                            continue;
                        }
                    }
                    if (!"auto".equalsIgnoreCase(yMax)) {
                        if (property.getKey().equals("yaxis/scalingmode/axismax/value")) {
                            xy.put(3, val);
                            continue;
                        }
                    }
                    if (!"auto".equalsIgnoreCase(y2Min)) {
                        if (property.getKey().equals("yaxis2/scalingmode/axismin/value")) {
                            xy.put(4, val);
                            continue;
                        }
                    }
                    if (!"auto".equalsIgnoreCase(y2Max)) {
                        if (property.getKey().equals("yaxis2/scalingmode/axismax/value")) {
                            xy.put(5, val);
                            continue;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            MobiDbUtility.sdmLogger.e(logTag, Arrays.toString(e.getStackTrace()));
            return;
        }
        // The limits are published only after all properties are read; a JSONException leaves the
        // previous axisScaleValues in place.
        axisScaleValues = xy;
    }

    /**
     * This method parse the color palettes and put in to Arrays for different palettes
     */
    @Override
    protected void parseColorPalettes() {
        if (propsJson != null) {
            String colorPlt = null;
            String colorPltPrimary = null, colorPltSecondary = null, markerPlt = null;
            if (propsJson.optJSONObject("root") != null && (propsJson.optJSONObject("root") != null)) {
                // optString gives an empty string when a key is missing, so the palettes below
                // then see one empty entry that fails to parse and is logged.
                colorPlt = propsJson.optJSONObject("root").optString("plt");
                colorPltPrimary = propsJson.optJSONObject("root").optString("pltprimary");
                colorPltSecondary = propsJson.optJSONObject("root").optString("pltsecondary");
                markerPlt = propsJson.optJSONObject("root").optString("markerplt");
            }

            // Title and axis-line visibility are read here, before any data is parsed.
            setIfAxisVisible(propsJson);

            if (colorPlt != null) {
                String[] allColors = colorPlt.split(",");
                for (int k = 0; k < allColors.length; k++) {
                    try {
                        // Each comma-separated entry loses its first "#" and is parsed as
                        // hexadecimal; for example, "#FF0000" gives 16711680. Entries that fail
                        // are logged and skipped, so later colors move up one position.
                        colorPalette.put(Integer.parseInt(allColors[k].replaceFirst("#", ""), 16));
                    } catch (NumberFormatException e) {
                        logger.i(logTag, "Number Format Exception :" + e);
                    }
                }
            }
            if (colorPltPrimary != null) {
                String[] allColors = colorPltPrimary.split(",");
                for (int k = 0; k < allColors.length; k++) {
                    try {
                        colorPalettePrimary.put(Integer.parseInt(allColors[k].replaceFirst("#", ""), 16));
                    } catch (NumberFormatException e) {
                        logger.i(logTag, "Number Format Exception :" + e);
                    }
                }
            }
            if (colorPltSecondary != null) {
                String[] allColors = colorPltSecondary.split(",");
                for (int k = 0; k < allColors.length; k++) {
                    try {
                        colorPaletteSecondary.put(Integer.parseInt(allColors[k].replaceFirst("#", ""), 16));
                    } catch (NumberFormatException e) {
                        logger.i(logTag, "Number Format Exception :" + e);
                    }
                }
            }

            String shapeStr[] = { "Circle", "Square", "Diamond", "Triangle", "RightTriangle", "LeftTriangle", "InvertedTriangle", "RightTriangle",
                "Star4", "Star5", "Star6", "Star7", "Star8" };

            // The marker list is reduced to plain entries: the text after the first ":", with
            // spaces removed, "];[" turned into "," and the brackets dropped, then split on ",".
            // Each entry must match a key of getBubbleShapeMap exactly.
            if (markerPlt != null && !markerPlt.trim().isEmpty()) {
                markerPlt = markerPlt.substring(markerPlt.indexOf(":") + 1);
                markerPlt = markerPlt.replaceAll(" ", "");
                markerPlt = markerPlt.replaceAll("\\];\\[", ",");
                markerPlt = markerPlt.replaceAll("\\[", "");
                markerPlt = markerPlt.replaceAll("\\]", "");
                shapeStr = markerPlt.split(",");
            }
            String shapeName = "";
            HashMap<String, String> shapeHashMap = getBubbleShapeMap();

            // Entries with no matching key become "Circle", so shapePalette always gets one name
            // per entry.
            for (int i = 0; i < shapeStr.length; i++) {
                shapeName = shapeHashMap.get(shapeStr[i]);
                if (shapeName == null) {
                    shapeName = "Circle";
                }
                shapePalette.put(shapeName);
            }

        }
    }

    /**
     * This method builds the colormap based on the charttype
     * 
     * @throws JSONException
     */
    @Override
    protected void buildClrMap() throws JSONException {
        // getJSONArray throws when "colors" is missing, so the null test never returns here.
        // Charts with multiMeasures keep their palette unchanged.
        JSONArray colors = propsJson.getJSONArray("colors");
        if (colors == null || multiMeasures) {
            return;
        }
        // A single color entry with a one-entry context, or a bubble chart whose rows are narrower
        // than 6 columns, needs no per-row map: that color replaces palette slot 0.
        // combined_bar_line never takes this path.
        if (!chartType.equals("combined_bar_line") && colors != null
            && (((colors.length() == 1) && (colors.optJSONObject(0).optJSONArray("ctx").length() == 1))
            || (chartType.equals("bubble") && (chartJsonData.getJSONArray(0).length() < 6)))) {
            String clrCode = "";
            JSONObject clrMapData = colors.optJSONObject(0);
            if (clrMapData != null) {
                clrCode = clrMapData.optString("clr");
            }
            colorPalette.put(0, Integer.parseInt(clrCode.replaceFirst("#", ""), 16));
        } else {
            // Combined types map colors per slot, so clrMap gets one list per layer, in slot
            // order.
            if (chartType.equals("combined_bar_line") || chartType.equals("dual_combined_bar_line") || chartType.equals("dual_bar")) {
                for (int i = 0; i < chartJsonData.length(); i++) {
                    JSONArray clrMapOfStacked = buildClrMapData(chartJsonData.getJSONArray(i));
                    clrMap.put(i, clrMapOfStacked);
                }
            } else {
                clrMap = buildClrMapData(chartJsonData);
            }
        }

    }

    /**
     * This method build the structure for Combination charts
     * 
     * @param chartXml
     * @param queryId
     */
    @Override
    public void getCombinationChartMetaData(StringBuilder chartXml, String queryId) {
        // Writes one OverlayGroup with a shared category axis and one Layer per measure. Hierarchy
        // charts get one Category per level, named "dimention0" up to categoryLevel minus 1.
        chartXml.append("<OverlayGroup Name='group_1' Animation='none' Title='");
        chartXml.append(escapeQuotes(chartTitle));

        chartXml.append(hierarchyChart ? "' SuppliedTotals= 'true'>" : "'>");
        if (hierarchyChart) {
            chartXml.append("<Categories display='all'>");
            for (int i = 0; i < categoryLevel; i++) {
                String columnName = "dimention" + i;
                chartXml.append("<Category Column='" + columnName + "' ");
                if (categoryTitleVisible) {
                    chartXml.append(" DisplayName = '");
                    String value = getCategoryDisplayName() != null ? getCategoryDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                        .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : getCategoryDisplayName();
                    chartXml.append(value);
                    chartXml.append("'");
                }
                chartXml.append(" " + "Showlabel='true'" + "/>");
            }
            chartXml.append("</Categories>");
        } else {
            chartXml.append("<Category  Column='dimention0'");
            if (categoryTitleVisible) {
                chartXml.append(" DisplayName = '");
                String value = getCategoryDisplayName() != null ? getCategoryDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                    .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : getCategoryDisplayName();
                chartXml.append(value);
                chartXml.append("'");
            }
            chartXml.append("/>");
        }
        String queryName = "mobiquery";
        String stackedState = propsJson.optJSONObject("yaxis").optString("stackedState");
        boolean isPrimaryBarChart = true, isSecondaryBarChart = true;
        // j counts measures from 1, so layer names end in 1, 2 and so on, and regionTypes is read
        // at j - 1. Measures past primaryValuesCount are drawn on the secondary axis.
        for (int j = 1; j <= primaryValuesJson.length(); j++) {
            String isSecondary = "";
            if (j > primaryValuesCount) {
                isSecondary = "Color='red' secondaryAxis='true'";
            }
            String regionType = regionTypes.get(j - 1);
            boolean isSecondaryBarChartFlag = false;
            if (isSecondary.equals("")) {
                isSecondaryBarChartFlag = isPrimaryBarChart;
            } else {
                isSecondaryBarChartFlag = isSecondaryBarChart;
            }
            // Globally stacked bars of an axis are drawn by a single layer
            if ("bars".equalsIgnoreCase(regionType) && !isSecondaryBarChartFlag) {
                continue;
            }
            chartNameList.put("chart_" + queryId + j);
            chartXml.append("<Layer " + "Name" + "='" + "chart_" + queryId + j + "'" + " " + "ChartType" + "='");
            if (hierarchyChart) {
                chartXml.append("hierarchy");
            }
            if ("bars".equalsIgnoreCase(regionType)) {
                if ("globallyStacked".equalsIgnoreCase(stackedState)) {
                    if (isSecondary.equals("")) {
                        isPrimaryBarChart = false;
                    } else {
                        isSecondaryBarChart = false;
                    }
                    chartXml.append(horizontalBars ? "bar" : "stackedcolumn");
                } else {
                    chartXml.append(horizontalBars ? "bar" : "column");
                }
            } else if ("lines".equalsIgnoreCase(regionType)) {
                chartXml.append(!horizontalBars ? "line" : "verticalline");
            } else {
                // Region types other than bars or lines draw bars only for the first measure, or
                // for every measure of a dual_bar chart; the others draw lines.
                if (j == 1 || chartType.equalsIgnoreCase("dual_bar")) {
                    if ("globallyStacked".equalsIgnoreCase(stackedState)) {
                        chartXml.append(horizontalBars ? "bar" : "stackedcolumn");
                        if (isSecondary.equals("")) {
                            isPrimaryBarChart = false;
                        } else {
                            isSecondaryBarChart = false;
                        }
                    } else {
                        chartXml.append(horizontalBars ? "bar" : "column");
                    }
                } else {
                    chartXml.append(!horizontalBars ? "line" : "verticalline");
                }
            }
            // An empty query id falls back to the "mobiquery" query name.
            chartXml.append("".equalsIgnoreCase(queryId) ? "' Query='" + queryName + "'" : "' Query='" + queryId + "'");
            chartXml.append(" Title='");
            chartXml.append(escapeQuotes(chartTitle));
            chartXml.append("'>");

            // Series Data
            if (multiCharts) {
                chartXml.append("<Series Column='");
                chartXml.append("product");
                chartXml.append("'" + "/>");
            }

            chartXml.append("<Values " + isSecondary + ">" + "<Value Expression='revenue'" + " " + "DisplayText" + " " + "= 'displaytext'" + " ");

            // Secondary layers show the series name, or a blank name when the series title is
            // hidden. Primary layers show the value name only when the value title is visible.
            if (!isSecondary.equals("")) {
                if (!seriesTitleVisible) {
                    chartXml.append(" DisplayName = ' ' ");
                } else {
                    chartXml.append(" DisplayName = '");
                    String data = getSeriesDisplayName();
                    if (data != null) {
                        data = data.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;")
                            .replaceAll("'", "&apos;");
                    }
                    chartXml.append(data);
                    chartXml.append("'");

                }
            } else {
                if (valueTitleVisible) {
                    chartXml.append(" DisplayName = '");
                    String data = getValueDisplayName();
                    if (data != null) {
                        data = data.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;")
                            .replaceAll("'", "&apos;");
                    }
                    chartXml.append(data);
                    chartXml.append("'");

                }
            }
            chartXml.append(" "
                + "/>" + "</Values>");
            chartXml.append("</Layer>");
        }
        chartXml.append("</OverlayGroup>");
    }

    /**
     * This method gets the chart meta data based on chart type
     * 
     * @param queryId
     * @return
     */
    @Override
    public String getMobiDesignXML(String queryId) {

        StringBuilder chartXml = new StringBuilder();
        // Bubble, pie and bar charts never use the hierarchy form, whatever the axis data said.
        if (chartType.equals("bubble") || chartType.equals("pie") || chartType.equals("bar") || chartType.equals("bar")) {
            hierarchyChart = false;
        }
        if (chartType.equals("combined_bar_line") || chartType.equals("dual_combined_bar_line") || chartType.equals("dual_bar")) {
            getCombinationChartMetaData(chartXml, queryId);
        } else {
            chartXml.append("<Chart Name='chart_");
            chartXml.append(queryId);
            chartXml.append("' ChartType='");
            if (hierarchyChart) {
                chartXml.append("hierarchy" + chartType);
                chartXml.append("' ");
                chartXml.append("SuppliedTotals= 'true' ");
                chartXml.append(" Query='");
                chartXml.append(queryId);
                chartXml.append("' ");

                // Hierarchy waterfall columns pass the root "showtotal" property through as
                // ShowTotal. Since optString never returns null, the attribute is written whenever
                // a root object exists.
                if (chartType.equalsIgnoreCase("waterfallcolumn")) {
                    if (propsJson != null && propsJson.optJSONObject("root") != null && propsJson.optJSONObject("root").optString("showtotal") != null) {
                        String data = "ShowTotal='" + propsJson.optJSONObject("root").optString("showtotal") + "' ";
                        chartXml.append(data);
                    }
                }
            } else {
                // A waterfall column whose root "horizontal" is "true" is written as waterfallbar.
                if (chartType.equalsIgnoreCase("waterfallcolumn")) {
                    chartXml.append(propsJson != null && propsJson.optJSONObject("root") != null
                        && "true".equalsIgnoreCase(propsJson.optJSONObject("root").optString("horizontal")) ? "waterfallbar" : chartType);
                    chartXml.append("' ");
                    if (chartType.equalsIgnoreCase("waterfallcolumn")) {
                        if (propsJson != null && propsJson.optJSONObject("root") != null
                            && propsJson.optJSONObject("root").optString("showtotal") != null) {
                            String data = "ShowTotal='" + propsJson.optJSONObject("root").optString("showtotal") + "' ";
                            chartXml.append(data);
                        }
                    }
                } else {
                    chartXml.append(chartType + "' ");
                }
            }

            if (chartType.equalsIgnoreCase("pie")) {
                chartXml.append(" PieStyle = '");
                chartXml.append(chartType);
                chartXml.append("'");
            }
            chartXml.append(" Title='");
            chartXml.append(escapeQuotes(chartTitle));

            chartXml.append("'>");

            // Hierarchy charts list one Category per level. Flat charts use a single Category that
            // shows the value display text.
            if (hierarchyChart) {
                chartXml.append("<Categories display='all'>");
                for (int i = 0; i < categoryLevel; i++) {
                    String columnName = "dimention" + i;
                    chartXml.append("<Category Column='" + columnName + "' ");
                    if (categoryTitleVisible) {
                        chartXml.append(" DisplayName = '");
                        String value = getCategoryDisplayName() != null ? getCategoryDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                            .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : getCategoryDisplayName();
                        chartXml.append(value);
                        chartXml.append("'");
                    }
                    chartXml.append(" " + "Showlabel='true'" + "/>");
                }
                chartXml.append("</Categories>");
            } else {
                chartXml.append("<Category DisplayText='valuedisplaytext' ");
                if (categoryTitleVisible) {
                    chartXml.append(" DisplayName = '");
                    String value = getCategoryDisplayName() != null ? getCategoryDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                        .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : getCategoryDisplayName();
                    chartXml.append(value);
                    chartXml.append("'");
                }
                chartXml.append("/>");
            }

            // Series Data
            if (multiCharts && !chartType.equals("bubble")) {
                chartXml.append("<Series Column='");
                chartXml.append("product");
                chartXml.append("'" + "/>");
            }

            // Every chart has the revenue value. Bubble charts add bubble size and color values,
            // plus shape and height values when those axes exist.
            chartXml.append("<Values><Value Expression='revenue'  DisplayText = 'displaytext'");
            if (valueTitleVisible) {
                chartXml.append(" DisplayName = '");
                String value = getValueDisplayName() != null ? getValueDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                    .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : getValueDisplayName();
                chartXml.append(value);
                chartXml.append("'");
            }
            chartXml.append(" " + "/>");
            if (chartType.equalsIgnoreCase("bubble")) {
                chartXml.append("<Value DisplayText='bubblevaluedisplaytext' Expression='bubbleSize'" + " " + "DisplayName" + " " + "= '");
                String value = getBubbleSizeDisplayName() != null ? getBubbleSizeDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                    .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : getBubbleSizeDisplayName();
                chartXml.append(value);
                chartXml.append("'");
                chartXml.append("/>");
                chartXml.append("<Value  Expression='color' DisplayText = 'colorValue' DisplayName = '");
                value = getColorDisplayName() != null ? getColorDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                    .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : getColorDisplayName();
                chartXml.append(value);
                chartXml.append("'");
                chartXml.append("/>");
                if (hasBubbleShape) {
                    chartXml.append("<Value Expression='shape'" + " " + " DisplayText = 'shapeDisplayValueText' " + "DisplayName=" + "'");
                    value = getShapeDisplayName() != null ? getShapeDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                        .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : getShapeDisplayName();
                    chartXml.append(value);
                    chartXml.append("'");
                    chartXml.append("/>");
                }
                if (hasBubbleHeight) {
                    chartXml.append("<Value Expression='height'" + " " + " DisplayText = 'heightDisplayValueText' " + "DisplayName=" + "'");
                    value = getHeightDisplayName() != null ? getHeightDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                        .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : getHeightDisplayName();
                    chartXml.append(value);
                    chartXml.append("'");
                    chartXml.append("/>");
                }
            }
            chartXml.append("</Values>");
            // The ZoomingLevels element is skipped for hierarchy charts.
            if (!hierarchyChart) {
                chartXml.append("<ZoomingLevels>");
                // A negative zoom level still writes one level for column 0 with the query
                // attached, so the chart keeps a query.
                if (this.zoomLevel < 0) {
                    chartXml.append("<ZoomingLevel" + " " + "CategoryColumn='");
                    chartXml.append(dimensionPrefix);
                    chartXml.append(0);
                    String displayName = getCategoryDisplayName();
                    if (displayName != null) {
                        displayName = displayName.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replace(">", "&gt;").replaceAll("\"", "&quot;")
                            .replaceAll("'", "&apos;");
                    }
                    chartXml.append("' Title = '");
                    chartXml.append(displayName);
                    chartXml.append("'");
                    chartXml.append(" Query='");
                    chartXml.append(queryId);
                    chartXml.append("'");
                    chartXml.append("/>");
                }
                // Levels 0 to zoomLevel are written, and only the last carries the query. For
                // example, zoomLevel 1 writes the prefix followed by 0 and then 1, with the query
                // on 1.
                for (int i = 0; i < this.zoomLevel + 1; i++) {
                    chartXml.append("<ZoomingLevel" + " " + "CategoryColumn='");
                    chartXml.append(dimensionPrefix);
                    chartXml.append(i);

                    String displayName = getCategoryDisplayName();
                    if (displayName != null) {
                        displayName = displayName.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replace(">", "&gt;").replaceAll("\"", "&quot;")
                            .replaceAll("'", "&apos;");
                    }
                    chartXml.append("' Title = '");
                    chartXml.append(displayName);
                    chartXml.append("'");
                    if (i == this.zoomLevel) {
                        chartXml.append(" Query='");
                        chartXml.append(queryId);
                        chartXml.append("'");
                    }
                    chartXml.append("/>");
                }
                chartXml.append("</ZoomingLevels>");
            }

            chartXml.append("</Chart>");
        }

        // The XML is kept in chartMetaDataXml as well as returned.
        chartMetaDataXml = chartXml.toString();
        return chartMetaDataXml;

    }

    /**
     * This method is used to set the Table Data
     * 
     * @param tdata
     *            has table data
     */
    @Override
    public void setTableData(Table tdata) {
        // Stores the table model for later getTableData calls; nothing is parsed here.
        tableData = tdata;
    }

    /**
     * This method is used to get the Table Data
     * 
     * @return the tableData
     */
    @Override
    public Table getTableData() {
        return tableData;
    }

    /**
     * This method is used to set the chart datasets. It compares and match the relation between axis values and measures.
     * 
     * @return true If the axis values are computed properly
     */
    @Override
    public boolean setChartDataSets() {
        // Each step reads fields set by the ones before it, so the call order below must be kept.
        ArrayList<PageZoneElement> tableList = pageZone.getPageZoneElements();
        int i = 0;
        addSectionsList(tableList);
        // Index 0 is the fallback element when no element carries the table id.
        setAxisPropertiesFromTable(i, tableList);

        setChartTitle();
        // Set color palettes from properties of chart
        parseColorPalettes();
        // Load axis scale values from the chart properties
        loadAxisScaleValues();
        // Resetting multicharts property
        setIfMultiCharts(false);

        try {
            setAxisValuesFromTable();
            if (getContentNotSupported()) {
                return false;
            }
            setChartTypeBasedOnRegionType();

            if (getContentNotSupported()) {
                return false;
            }
            // Combined types need one empty slot per measure before createJsonDataSet writes into
            // slots by measure index.
            if (chartType.equals("combined_bar_line") || chartType.equals("dual_combined_bar_line") || chartType.equals("dual_bar")) {
                for (int j = 0; j < primaryValuesJson.length(); j++) {
                    JSONArray tempArray = new JSONArray();
                    chartJsonData.put(tempArray);
                }
            }
            setMutiSeriesMeasureProperties();

            if (chartType.equals("bubble")) {
                createJsonDataSetForBubbleChart();
            } else {
                createJsonDataSet();
            }
        } catch (JSONException e) {
            MobiDbUtility.sdmLogger.e(logTag, Arrays.toString(e.getStackTrace()));
        }

        if (isMultiSeries) {
            setIfMultiCharts(true);
        }

        // Combined charts add up the rows of all slots and stop once the running total passes
        // 2000. Flat charts compare their row count with the same limit. Either way, a chart over
        // the limit returns false before labels, zoom and colors are set.
        if (chartType.equals("combined_bar_line") || chartType.equals("dual_combined_bar_line") || chartType.equals("dual_bar")) {
            JSONArray totalValues = new JSONArray();
            int rowCount = 0;
            for (int count = 0; count < chartJsonData.length(); count++) {
                try {
                    totalValues = chartJsonData.getJSONArray(count);
                } catch (JSONException e) {
                    continue;
                }
                if (totalValues != null) {
                    rowCount += totalValues.length();
                }
                if (rowCount > 2000) {
                    return false;
                }
            }
        } else {
            if (chartJsonData.length() > 2000) {
                return false;
            }
        }

        // Labels, zoom and colors come last because they read the finished rows; setZoomLevel may
        // change multiCharts again.
        setAxesLabel();
        setZoomLevel();

        try {
            buildClrMap();
        } catch (JSONException e) {
            MobiDbUtility.sdmLogger.e(logTag, Arrays.toString(e.getStackTrace()));
        }
        return true;
    }

    /**
     * This method is used to set the Chart Properties
     */
    @Override
    public void setChartProperties(List<ChartProperties> p) {
        // Stores the property list that setChartTitle and loadAxisScaleValues read, so it must be
        // set before setChartDataSets runs.
        chartProperties = p;

    }

    /**
     * This method is used to set chart axis type from properties json object.
     * The axis type can be automatic, never or always.
     * 
     * @param propsjsonObj
     *            properties json object
     */

    public void setIfAxisVisible(JSONObject propsjsonObj) {

        // Requires "yaxis" and "xaxis" objects, each with a "title" object; without them, these
        // calls throw a NullPointerException.
        String yAxisAuto = propsjsonObj.optJSONObject("yaxis").optJSONObject("title").optString("vis");
        String xAxisAuto = propsjsonObj.optJSONObject("xaxis").optJSONObject("title").optString("vis");
        String y2AxisAuto = "";

        if ((propsjsonObj.optJSONObject("yaxis2") != null)) {
            y2AxisAuto = propsjsonObj.optJSONObject("yaxis2").optJSONObject("title").optString("vis");
        }
        // "Automatic", "Always" and any case of "auto" show a title, and "Never" hides it. Any
        // other value leaves the current setting unchanged.
        if (xAxisAuto.equals("Automatic") || xAxisAuto.equals("Always")
            || xAxisAuto.equalsIgnoreCase("auto")) {
            categoryTitleVisible = true;
        } else if (xAxisAuto.equals("Never")) {
            categoryTitleVisible = false;
        }

        if (yAxisAuto.equals("Automatic") || yAxisAuto.equals("Always")
            || yAxisAuto.equalsIgnoreCase("auto")) {
            valueTitleVisible = true;
        } else if (yAxisAuto.equals("Never")) {
            valueTitleVisible = false;
        }

        if (y2AxisAuto.equals("Automatic") || y2AxisAuto.equals("Always")
            || y2AxisAuto.equalsIgnoreCase("auto")) {
            seriesTitleVisible = true;
        } else if (y2AxisAuto.equals("Never")) {
            seriesTitleVisible = false;
        }
        String labelSizeyY1Axis = propsjsonObj.optJSONObject("yaxis").optString("vis");
        String labelSizexAxis = propsjsonObj.optJSONObject("xaxis").optString("vis");
        // Without a "yaxis2" object the y2 line setting falls back to the y2 title value, which is
        // then empty, so the y2 line stays visible.
        String labelSizeyY2Axis = y2AxisAuto;
        if (propsjsonObj.optJSONObject("yaxis2") != null) {
            labelSizeyY2Axis = propsjsonObj.optJSONObject("yaxis2").optString("vis");
        }

        // Only "Never", in any case, hides an axis line; every other value shows it.
        if ("Never".equalsIgnoreCase(labelSizexAxis)) {
            xAxisLineVisible = false;

        } else {
            xAxisLineVisible = true;

        }
        if ("Never".equalsIgnoreCase(labelSizeyY1Axis)) {
            yAxisLineVisible = false;

        } else {
            yAxisLineVisible = true;

        }

        if ("Never".equalsIgnoreCase(labelSizeyY2Axis)) {
            yAxis2LineVisible = false;

        } else {
            yAxis2LineVisible = true;

        }

    }

    /**
     * This method is used to generate the Mobi2D chart meta data
     */
    @Override
    public void setMobileCharts() {
        StringBuilder chartXml = new StringBuilder();
        // Same XML as getMobiDesignXML, but with the fixed name chart_1 and the query "mobiquery".
        // Here waterfallbar charts also lose the hierarchy form.
        if (chartType.equals("bubble") || chartType.equals("pie") || chartType.equals("bar") || chartType.equals("bar")
            || chartType.equals("waterfallbar")) {
            hierarchyChart = false;
        }
        if (chartType.equalsIgnoreCase("combined_bar_line") || chartType.equals("dual_combined_bar_line") || chartType.equals("dual_bar")) {
            getCombinationChartMetaData(chartXml, "");
        } else {
            chartXml.append("<Chart Name='chart_1' ChartType='");
            if (hierarchyChart) {
                chartXml.append("hierarchy" + chartType);
                chartXml.append("' ");
                chartXml.append("SuppliedTotals= 'true' ");
                chartXml.append(" Query='mobiquery' ");

                if (chartType.equalsIgnoreCase("waterfallcolumn")) {
                    if (propsJson != null && propsJson.optJSONObject("root") != null && propsJson.optJSONObject("root").optString("showtotal") != null) {
                        String data = "ShowTotal='" + propsJson.optJSONObject("root").optString("showtotal") + "' ";
                        chartXml.append(data);
                    }

                }
            } else {
                if (chartType.equalsIgnoreCase("waterfallcolumn")) {
                    chartXml.append(propsJson != null && propsJson.optJSONObject("root") != null
                        && "true".equalsIgnoreCase(propsJson.optJSONObject("root").optString("horizontal")) ? "waterfallbar" : chartType);
                    chartXml.append("' ");
                    if (propsJson != null && propsJson.optJSONObject("root") != null && propsJson.optJSONObject("root").optString("showtotal") != null) {
                        String data = "ShowTotal='" + propsJson.optJSONObject("root").optString("showtotal") + "' ";
                        chartXml.append(data);
                    }
                } else {
                    chartXml.append(chartType + "' ");
                }
            }

            if (chartType.equalsIgnoreCase("pie")) {
                chartXml.append(" PieStyle = '");
                chartXml.append(chartType);
                chartXml.append("'");
            }
            chartXml.append(" Title='");
            chartXml.append(escapeQuotes(chartTitle));

            chartXml.append("'>");

            if (hierarchyChart) {
                chartXml.append("<Categories display='all'>");
                for (int i = 0; i < categoryLevel; i++) {
                    String columnName = "dimention" + i;
                    chartXml.append("<Category Column='" + columnName + "' ");
                    if (categoryTitleVisible) {
                        chartXml.append(" DisplayName = '");
                        String value = getCategoryDisplayName() != null ? getCategoryDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                            .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : getCategoryDisplayName();
                        chartXml.append(value);
                        chartXml.append("'");
                    }
                    chartXml.append(" " + "Showlabel='true'" + "/>");
                }
                chartXml.append("</Categories>");
            } else {
                chartXml.append("<Category " + " DisplayText='valuedisplaytext'");
                if (categoryTitleVisible) {
                    chartXml.append(" DisplayName = '");
                    String value = getCategoryDisplayName() != null ? getCategoryDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                        .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : getCategoryDisplayName();
                    chartXml.append(value);
                    chartXml.append("'");
                }
                chartXml.append("/>");
            }

            // Hierarchy charts add the Series column when multiCharts is on. Flat charts add it
            // when the zoom level is 0 or more and the chart is not a bubble chart.
            if ((hierarchyChart) ? multiCharts : (this.zoomLevel > -1 && !chartType.equals("bubble"))) {
                chartXml.append("<Series Column='");
                chartXml.append("product");
                chartXml.append("'" + "/>");
            }

            chartXml.append("<Values><Value Expression='revenue' DisplayText = 'displaytext' ");
            if (valueTitleVisible) {
                chartXml.append(" DisplayName = '");
                String value = getValueDisplayName() != null ? getValueDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                    .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : getValueDisplayName();
                chartXml.append(value);
                chartXml.append("'");
            }
            chartXml.append(" " + "/>");
            if (chartType.equalsIgnoreCase("bubble")) {
                chartXml.append("<Value DisplayText='bubblevaluedisplaytext' Expression='bubbleSize'" + " " + "DisplayName" + " " + "= '");
                String value = getBubbleSizeDisplayName() != null ? getBubbleSizeDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                    .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : getBubbleSizeDisplayName();
                chartXml.append(value);
                chartXml.append("'");
                chartXml.append("/>");
                chartXml.append("<Value  Expression='color' DisplayText = 'colorValue' DisplayName = '");
                value = getColorDisplayName() != null ? getColorDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                    .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : getColorDisplayName();
                chartXml.append(value);
                chartXml.append("'");
                chartXml.append("/>");
                if (hasBubbleShape) {
                    chartXml.append("<Value Expression='shape'" + " " + " DisplayText = 'shapeDisplayValueText' " + "DisplayName=" + "'");
                    value = getShapeDisplayName() != null ? getShapeDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                        .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : getShapeDisplayName();
                    chartXml.append(value);
                    chartXml.append("'");
                    chartXml.append("/>");
                }
                if (hasBubbleHeight) {
                    chartXml.append("<Value Expression='height'" + " " + " DisplayText = 'heightDisplayValueText' " + "DisplayName=" + "'");
                    value = getHeightDisplayName() != null ? getHeightDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                        .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : getHeightDisplayName();
                    chartXml.append(value);
                    chartXml.append("'");
                    chartXml.append("/>");
                }
            }
            chartXml.append("</Values>");
            if (!hierarchyChart) {
                chartXml.append("<ZoomingLevels>");
                // A negative zoom level still writes one level for column 0 that carries the
                // query.
                if (this.zoomLevel < 0) {
                    chartXml.append("<ZoomingLevel" + " " + "CategoryColumn='");
                    chartXml.append(dimensionPrefix);
                    chartXml.append(0);
                    String displayName = getCategoryDisplayName();
                    if (displayName != null) {
                        displayName = displayName.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replace(">", "&gt;").replaceAll("\"", "&quot;")
                            .replaceAll("'", "&apos;");
                    }
                    chartXml.append("' Title = '");
                    chartXml.append(displayName);
                    chartXml.append("'");
                    chartXml.append(" Query='");
                    chartXml.append("mobiquery");
                    chartXml.append("'");
                    chartXml.append("/>");
                }
                for (int i = 0; i < this.zoomLevel + 1; i++) {
                    chartXml.append("<ZoomingLevel" + " " + "CategoryColumn='");
                    chartXml.append(dimensionPrefix);
                    chartXml.append(i);

                    String displayName = getCategoryDisplayName();
                    if (displayName != null) {
                        displayName = displayName.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replace(">", "&gt;").replaceAll("\"", "&quot;")
                            .replaceAll("'", "&apos;");
                    }
                    chartXml.append("' Title = '");
                    chartXml.append(displayName);
                    chartXml.append("'");
                    if (i == this.zoomLevel) {
                        chartXml.append(" Query='");
                        chartXml.append("mobiquery");
                        chartXml.append("'");
                    }
                    chartXml.append("/>");
                }
                chartXml.append("</ZoomingLevels>");
            }

            chartXml.append("</Chart>");
        }

        // Unlike getMobiDesignXML, the XML is only stored in chartMetaDataXml, not returned.
        chartMetaDataXml = chartXml.toString();
    }

}
