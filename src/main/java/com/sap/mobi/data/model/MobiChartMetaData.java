/*
 * Holds one chart's layout, design settings and table rows, and turns them into chart data and an
 * XML chart description. After the inputs are set (type, table id, page zone, rows, header row,
 * chart properties), setChartDataSets finds the table's design block, maps each header column to
 * an axis, converts rows into JSON arrays grouped by first value in chartJsonData, and derives
 * titles, display names, palettes, color map, zoom level and flags. getMobiDesignXML or
 * setMobileCharts then writes chartMetaDataXml from those fields. sectionElements, regionTypes,
 * secondaryFlags, the palettes and chartJsonData are never cleared, so a second run adds to the
 * first.
 */
package com.sap.mobi.data.model;

import android.support.v4.app.FragmentActivity;

import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.UIUtility;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class MobiChartMetaData.
 */
public class MobiChartMetaData {

    /**
     * The Chart property list.
     */
    protected List<ChartProperties> chartProperties;

    /**
     * Represents the Design Json Data.
     */
    protected PageZone pageZone;

    /**
     * The Chart meta data xml.
     */
    protected String chartMetaDataXml;

    /**
     * The Category col.
     */
    protected String catagoryColumn;

    /**
     * The Chart title.
     */
    protected String chartTitle;

    /**
     * The Chart type.
     */
    protected String chartType;

    /**
     * The table id.
     */
    protected String tableId;

    /**
     * The table data.
     */
    protected Table tableData;

    /**
     * The Free cell.
     */
    protected boolean freeCell;

    /**
     * The x portrait.
     */
    protected float xPortrait;

    /**
     * The y portrait.
     */
    protected float yPortrait;

    /**
     * The width portrait.
     */
    protected float widthPortrait;

    /**
     * The height portrait.
     */
    protected float heightPortrait;

    /**
     * The x landscape.
     */
    protected float xLandscape;

    /**
     * The y landscape.
     */
    protected float yLandscape;

    /**
     * The width landscape.
     */
    protected float widthLandscape;

    /**
     * The height landscape.
     */
    protected float heightLandscape;

    /**
     * Represents the Category TitleDisplayName.
     */
    protected String categoryDisplayName;

    /**
     * Represents the Value TitleDisplayName.
     */
    protected String valueDisplayName;

    /**
     * Represents the Series TitleDisplayName.
     */
    protected String seriesDisplayName;

    /**
     * Represents the Bubble Size TitleDisplayName.
     */
    protected String bubbleSizeDisplayName;

    /**
     * Represents the Shape TitleDisplayName.
     */
    protected String shapeDisplayName;

    /**
     * Represents the Height TitleDisplayName.
     */
    protected String heightDisplayName;

    /**
     * The Is hierarchy chart.
     */
    protected boolean hierarchyChart;

    /**
     * The Category level.
     */
    protected int categoryLevel;

    /**
     * The MultiMeasures.
     */
    protected boolean multiMeasures = false;

    /**
     * The ContentNotSupported.
     */
    protected boolean contentNotSupported = false;

    /**
     * The MultiCharts.
     */
    protected boolean multiCharts = false;

    /**
     * The dimension Prefix.
     */
    protected String dimensionPrefix = "dimention";

    /**
     * The log tag.
     */
    protected String logTag = "MobiChartMetaData";

    /**
     * Our class needs an SDMLogger.
     */
    protected SDMLogger logger;

    /**
     * Represents the FragmentActivity.
     */
    protected FragmentActivity activity;

    /**
     * The x count value.
     */
    protected int xCountValue = 0;

    /**
     * The z count value.
     */
    protected int zCountValue = 0;

    /**
     * The y count value.
     */
    protected int yCountValue = 0;

    /**
     * The one count value.
     */
    protected int oneCountValue = 0;

    /**
     * The two count value.
     */
    protected int twoCountValue = 0;

    /**
     * Represents the Zoom Level.
     */
    protected int zoomLevel;

    /**
     * Represents the header rows.
     */
    protected List<Row> headerRow;

    /**
     * The Xy axis rows.
     */
    protected ArrayList<Row> xyAxis;

    /**
     * Represents whether all the values are negative of not.
     */
    protected boolean pieAllNegative = false;

    /**
     * The Category title visible.
     */
    protected boolean categoryTitleVisible = false;

    /**
     * The Value title visible.
     */
    protected boolean valueTitleVisible = false;

    /**
     * The Series title visible.
     */
    protected boolean seriesTitleVisible = false;

    /**
     * The Virtual dimension.
     */
    protected int virtualDimension;

    /**
     * Represents whether bubbleshape exists or not.
     */
    protected boolean bubbleShape = false;

    /**
     * Represents whether bubbleheight exists or not.
     */
    protected boolean bubbleHeight = false;

    /**
     * Represents whether the chart is a combination chart.
     */
    protected boolean chartAxisVisibleFlag = false;

    /**
     * The X axis title.
     */
    protected String xAxisTitle;

    /**
     * The Y axis title.
     */
    protected String yAxisTitle;

    /**
     * The Root title.
     */
    protected String rootTitle;

    /**
     * The X axis line visible.
     */
    protected boolean xAxisLineVisible = true;

    /**
     * The Y axis line visible.
     */
    protected boolean yAxisLineVisible = true;

    /**
     * The props list.
     */
    protected List<Prop> propsList = null;

    /**
     * The props json.
     */
    protected JSONObject propsJson = null;

    /**
     * The props.
     */
    protected Props props = null;

    /**
     * The axes.
     */
    protected List<Axis> axes = null;

    /**
     * The section elements.
     */
    protected ArrayList<PageZoneElement> sectionElements = new ArrayList<PageZoneElement>();

    /**
     * The color palette.
     */
    protected JSONArray colorPalette = new JSONArray();

    /**
     * The color palette primary.
     */
    protected JSONArray colorPalettePrimary = new JSONArray();

    /**
     * The color palette secondary.
     */
    protected JSONArray colorPaletteSecondary = new JSONArray();

    /**
     * The shape palette.
     */
    protected JSONArray shapePalette = new JSONArray();

    /**
     * The clr map list.
     */
    protected List<ClrMap> clrMapList = null;

    /**
     * The clr map.
     */
    protected JSONArray clrMap = new JSONArray();

    /**
     * The color display name.
     */
    protected String colorDisplayName;

    /**
     * The series count.
     */
    protected int seriesCount = 0;

    /**
     * The secondary flags.
     */
    protected ArrayList<Boolean> secondaryFlags = new ArrayList<Boolean>();

    /**
     * The region types.
     */
    protected ArrayList<String> regionTypes = new ArrayList<String>();

    /**
     * The horizontal bars.
     */
    protected boolean horizontalBars = false;

    /**
     * The y axis2 line visible.
     */
    protected boolean yAxis2LineVisible = true;

    /**
     * The y axis2 title.
     */
    protected String y2AxisTitle;

    /**
     * The display percent for y axis.
     */
    protected boolean displayPercentForYAxis = false;

    /**
     * The display percent for y2 axis.
     */
    protected boolean displayPercentForY2Axis = false;

    /**
     * The display percent for x axis.
     */
    protected boolean displayPercentForXAxis = false;

    /**
     * The format string.
     */
    protected String formatString = "";

    /**
     * The pageNo represents the pageNumber of Chart.
     */
    protected int pageNo;

    /**
     * The repPartId represents the repPartId of Chart.
     */
    protected int repPartId;

    /**
     * The headerNames represents the header names of Chart.
     */
    protected ArrayList<String> headerNames = new ArrayList<String>();

    /**
     * The chartAxisLabels represents the axis lables of Chart.
     */
    protected ArrayList<String> chartAxisLabels = new ArrayList<String>();

    /**
     * The chartAxisScaleValues represents the JSON Array axis scale values of
     * chart.
     */
    protected JSONArray axisScaleValues;

    /**
     * The string list groups.
     */
    protected ArrayList<ArrayList<String>> stringListGroups = new ArrayList<ArrayList<String>>();

    /**
     * The chartJsonData is JSONArray of JSONArrays.
     */
    protected JSONArray chartJsonData = new JSONArray();

    /**
     * The chart name list.
     */
    protected JSONArray chartNameList = new JSONArray();

    /**
     * The drill context x.
     */
    protected HashMap<String, JSONObject> drillContextX = new HashMap<String, JSONObject>();

    /**
     * The drill context z.
     */
    protected HashMap<String, JSONObject> drillContextZ = new HashMap<String, JSONObject>();

    /**
     * The drill context y.
     */
    protected HashMap<String, JSONObject> drillContextY = new HashMap<String, JSONObject>();

    /**
     * Instantiates a new mobi chart meta data.
     * 
     * @param activity
     *            the activity
     */
    public MobiChartMetaData(final FragmentActivity activity) {
        super();
        // The activity is kept because setChartDataSets reads the device language through its
        // application context when it builds formatString.
        this.activity = activity;
        // The logger is taken once from the activity; getChartType, parseColorPalettes and
        // setChartDataSets log through it, while several catch blocks log through
        // MobiDbUtility.sdmLogger instead.
        logger = SDMLogger.getInstance(activity);
    }

    /**
     * Pad to two digits.
     * 
     * @param value
     *            the value
     * @return the string
     */
    protected static final String padToTwoDigits(final String value) {
        // Used by convertRgbToHex so each color byte takes two hex digits: a one-character value
        // such as "a" becomes "0a", while longer or empty strings come back unchanged. The value
        // must not be null.
        String returnValue = value;
        if (value.length() == 1) {
            returnValue = "0" + value;
        }
        return returnValue;
    }

    /**
     * Escapes quotes for use inside an XML attribute.
     * 
     * @param text
     *            the text, may be null
     * @return the text with quotes escaped, or null
     */
    protected static String escapeQuotes(final String text) {
        // Leaves &, < and > untouched, so the input must already have its ampersands escaped or
        // they stay bare; for example a"b'c becomes a&quot;b&apos;c.
        return text == null ? null : text.replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Escapes a text for use inside an XML attribute: "&" first, so that the entities added after
     * it are not escaped again, then "<", ">" and quotes.
     * 
     * @param text
     *            the text, may be null
     * @return the escaped text, or null
     */
    protected static String escapeXml(final String text) {
        // For example Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;. replaceAll reads its
        // first argument as a regular expression, but none of these five characters has a special
        // meaning there, so each is matched literally.
        return text == null ? null : text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
                .replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
    }

    /**
     * Process formula.
     * 
     * @param formula
     *            the formula
     * @return the string
     */
    public static String processFormula(final String formula) {
        // Returns the text between the last '[' and the last ']' by scanning backwards from the
        // end; =[Year].[Month] gives Month and =[Revenue] gives Revenue. setChartDataSets uses it
        // to turn an axis formula into the header text it matches, and buildClrMapData to turn a
        // color map formula into a compare key.
        int index = formula.length() - 1;
        while (index >= 0 && (formula.charAt(index) != ']')) {
            index--;
        }
        // Steps past the ']' itself; when the formula has no ']' the index is already negative,
        // the copy loop does not run and the result is empty.
        index--;
        final StringBuffer buffer = new StringBuffer();
        // Characters are copied in reverse order until '[' is reached; index 0 is never copied,
        // which is where a leading '[' sits, so [Abc] still gives Abc.
        while (index > 0 && formula.charAt(index) != '[') {
            buffer.append(formula.charAt(index));
            index--;
        }

        // The reversed buffer is put back into reading order; a formula with no '[' before its
        // last ']' yields everything after index 0 up to that ']', so ab] gives b.
        final String stString = buffer.toString();
        final StringBuffer reverseStringBuffer = new StringBuffer();
        for (int i = stString.length() - 1; i >= 0; i--) {
            reverseStringBuffer.append(stString.charAt(i));
        }
        return reverseStringBuffer.toString();
    }

    /**
     * Builds the pie rows and check for negative values.
     * 
     * @param xAndyAxisRows
     *            the x and y axis rows
     * @return the array list
     */
    protected ArrayList<Row> buildPieRows(ArrayList<Row> xAndyAxisRows) {
        // Copies each row cell by cell and reads each row's last cell as its value: raw value
        // first, then text, then "0" when both are null. A value of "Discontinued" (any case) or
        // one that does not parse ends that row's scan and marks the set as not purely numeric;
        // otherwise the row records whether its value is above zero.
        ArrayList<Boolean> checkForZeroAndNegativeValues = new ArrayList<Boolean>();
        Boolean nonZeroAndNegative = false;
        ArrayList<Row> pieRows = new ArrayList<Row>();
        for (int pie = 0; pie < xAndyAxisRows.size(); pie++) {
            pieRows.add(new Row());
            for (int cells = 0; cells < xAndyAxisRows.get(pie).getCells().size(); cells++) {
                Cell cell = new Cell();
                cell = (xAndyAxisRows.get(pie).getCells().get(cells));
                pieRows.get(pie).addCell(cell);
                if (cells == ((xAndyAxisRows.get(pie).getCells().size()) - 1)) {
                    String value = ((pieRows.get(pie).getCells().get(cells)).getRawVal());
                    if (value == null) {
                        value = ((pieRows.get(pie).getCells().get(cells)).getText());
                    }
                    Double last = 0.0;
                    if (value == null) {
                        value = "0";
                    }
                    try {
                        if (!value.equalsIgnoreCase("Discontinued")) {
                            last = Double.parseDouble(value);
                        } else {
                            nonZeroAndNegative = true;
                            // The break only leaves this row's cell loop, and since it is taken at
                            // the last cell, which was already copied, no cells are lost; the
                            // outer loop goes on with the next row.
                            break;
                        }
                    } catch (NumberFormatException e) {
                        nonZeroAndNegative = true;
                        break;
                    }
                    checkForZeroAndNegativeValues.add(last > 0 ? true : false);
                }
            }

        }
        // The second pass runs only when every value parsed and none is above zero, so all are
        // zero or negative; values -5 and 0 qualify. With no rows the list is empty, so this pass
        // also runs, returning an empty list and setting the flag.
        if (nonZeroAndNegative == false) { // every value is numeric
            if (!(checkForZeroAndNegativeValues.contains(true))) // no value is
                                                                 // greater than
                                                                 // zero
            {
                // Rebuilds the copy and replaces each negative last value by its magnitude in the
                // raw value, so -5 is stored as "5.0" from Double.toString while zero stays. The
                // parse reads the same raw-then-text source the first pass already parsed, so it
                // does not throw here.
                pieRows = new ArrayList<Row>();
                for (int pie = 0; pie < xAndyAxisRows.size(); pie++) {
                    pieRows.add(new Row());
                    for (int cells = 0; cells < xAndyAxisRows.get(pie).getCells().size(); cells++) {
                        Cell cell = new Cell();
                        cell = (xAndyAxisRows.get(pie).getCells().get(cells));
                        pieRows.get(pie).addCell(cell);
                        if (cells == ((xAndyAxisRows.get(pie).getCells().size()) - 1)) {
                            String value = ((pieRows.get(pie).getCells().get(cells)).getRawVal());
                            Double temp = 0.0;
                            if (value == null) {
                                value = ((pieRows.get(pie).getCells().get(cells)).getText());
                            }
                            if (value != null) {
                                temp = Double.parseDouble(value);
                            }
                            if (temp < 0) {
                                temp = temp * (-1);
                                (pieRows.get(pie).getCells().get(cells)).setRawVal(temp.toString());
                            }
                        }
                    }
                }
                // Tells setChartDataSets to use these flipped rows instead of its own rows.
                setPieAllNegative(true);
            }
        } else { // a non-numeric value was found
            // A non-numeric value clears the flag. When every value is numeric and at least one is
            // above zero, no branch touches the flag, so it keeps its earlier value, which starts
            // as false.
            setPieAllNegative(false);
        }
        return pieRows;
    }

    /**
     * Builds the clr map data.
     * 
     * @param jsonArray
     *            the json array
     * @return the jSON array
     * @throws JSONException
     *             the jSON exception
     */
    protected JSONArray buildClrMapData(JSONArray jsonArray) throws JSONException {
        // Produces one [rowIndex, "#rrggbb"] pair for each data row whose compare key matches a
        // key built from clrMapList; rows with no match get no pair. clrMapList must be non-null,
        // which buildClrMap checks before calling.
        JSONArray jsonOut = new JSONArray();

        boolean reset = false;
        for (int m = 0; m < jsonArray.length(); m++) {
            StringBuilder builder = new StringBuilder();
            String compareString;
            // The compare key comes from a fixed row position: entry 0 for pie rows, entry 1 for
            // other non-bubble rows, and for bubble rows entry 6, prefixed by entry 8 and "/" when
            // bubbleShape is set. In a bubble row with a z column but no x column,
            // setChartDataSets puts the first z value at entry 6 and the joined shape values at
            // entry 8.
            if (chartType.equals("pie")) {
                compareString = jsonArray.getJSONArray(m).getString(0);
            } else if (chartType.equals("bubble")) {
                String shapeString = "";
                if (bubbleShape) {
                    shapeString = jsonArray.getJSONArray(m).getString(8);
                    shapeString = shapeString + "/" + jsonArray.getJSONArray(m).getString(6);
                    compareString = shapeString;
                } else {
                    compareString = jsonArray.getJSONArray(m).getString(6);
                }
            } else {
                compareString = jsonArray.getJSONArray(m).getString(1);
            }

            // With bubbleShape set, count pairs dimension entries: every second dimension entry
            // sets reset, so keys are built from two dimension values at a time.
            int count = 0;

            // Walks the map entries in order, growing the key: a dimension entry appends its
            // expValue, any other entry appends the bracketed name from its formula and forces a
            // reset. After each append the key is compared with the row's value, so dimension
            // entries build paths such as 2019, then 2019/Q1.
            for (ClrMap clrMap : clrMapList) {
                if (clrMap.getQual().equalsIgnoreCase("dimension")) {
                    reset = false;
                    if (bubbleShape) {
                        count++;
                        if (count > 1) {
                            reset = true;
                            count = 0;
                        }
                    }
                    builder.append(clrMap.getExpValue());
                } else {
                    reset = true;
                    builder.append(processFormula(clrMap.getFormula()));
                }
                String b = builder.toString();
                // The first entry whose key equals the row's value wins: its r;g;b content is
                // converted to hex and the scan for this row stops.
                if (compareString.equals(b)) {
                    String color = clrMap.getContent();
                    color = convertRgbToHex(color);
                    JSONArray arrCon = new JSONArray();
                    arrCon.put(m);
                    arrCon.put(color);
                    jsonOut.put(arrCon);
                    break;
                } else {
                    // On a miss the key either starts over, after a formula entry or after each
                    // pair of dimension entries with bubbleShape, or gets a "/" so the next
                    // dimension value extends the path.
                    if (reset) {
                        builder = new StringBuilder();
                    } else {
                        builder.append("/");
                    }
                }
            }

        }
        return jsonOut;
    }

    /**
     * Update x axis line visibility.
     */
    protected void updateXAxisLineVisibility() {
        // Hidden only when the x axis visibility is "Never" in any case; with no props or no x
        // axis settings the line is shown. Any other visibility returns without writing, so the
        // field keeps its current value, which starts as true.
        if (this.props == null || this.props.getxAxis() == null) {
            this.xAxisLineVisible = true;
            return;
        }

        if (!"Never".equalsIgnoreCase(this.props.getxAxis().getVisibility())) {
            return;
        }

        this.xAxisLineVisible = false;
    }

    /**
     * Find block element.
     * 
     * @param mainChildElement
     *            the main child element
     * @param tableId
     *            the table id
     * @param pageZoneElements
     *            the page zone elements
     */
    protected void findBlockElement(PageZoneElement mainChildElement, String tableId,
            ArrayList<PageZoneElement> pageZoneElements) {
        // Scans the children of mainChildElement in order, appending each visited child to
        // pageZoneElements, and stops at the first child of type block whose blockId equals
        // tableId. That block supplies propsList, propsJson (the first prop's content parsed as
        // JSON), axes, props and clrMapList for setChartDataSets; tableId must be non-null.
        boolean found = false;
        PageZoneElement currentPageZoneElement = null;
        for (Iterator<PageZoneElement> iterator = mainChildElement.getElements().iterator(); iterator.hasNext();) {
            currentPageZoneElement = iterator.next();
            pageZoneElements.add(currentPageZoneElement);

            if ("block".equals(currentPageZoneElement.getEleType())) {
                if (tableId.equals(currentPageZoneElement.getBlockId())) {
                    found = true;
                    this.propsList = currentPageZoneElement.getPropsList();
                    try {
                        this.propsJson = new JSONObject(this.propsList.get(0).getContent());
                    } catch (JSONException e) {
                        // A first prop whose content is not valid JSON is logged and leaves
                        // propsJson as it was; axes, props and clrMapList are still copied from
                        // the block.
                        MobiDbUtility.sdmLogger.e(logTag, Arrays.toString(e.getStackTrace()));
                    }
                    this.axes = currentPageZoneElement.getAxis();
                    this.props = currentPageZoneElement.getProps();
                    this.clrMapList = currentPageZoneElement.getClrMap();
                    break;
                }
            }
        }

        // When nothing matched, only the last child visited is searched next, one level deeper;
        // earlier children are not descended into by this call. With no children
        // currentPageZoneElement stays null and the search ends.
        if (!found && currentPageZoneElement != null) {
            findBlockElement(currentPageZoneElement, tableId, pageZoneElements);
        }
    }

    /**
     * Sets the color display name.
     * 
     * @param displayName
     *            the new color display name
     */
    protected void setColorDisplayName(String displayName) {
        this.colorDisplayName = displayName;
    }

    /**
     * Sets the content not supported.
     * 
     * @param contentNotSupported
     *            the new content not supported
     */
    protected void setContentNotSupported(boolean contentNotSupported) {
        this.contentNotSupported = contentNotSupported;
    }

    /**
     * Adds the sections list.
     * 
     * @param mainPageZoneElements
     *            the main page zone elements
     */
    public void addSectionsList(List<PageZoneElement> mainPageZoneElements) {
        // Collects section elements into sectionElements, descending into each section and, after
        // the loop, into the last element when it is not a section, so each section is added
        // once. The list is never cleared.
        PageZoneElement mainChildElement = null;
        for (Iterator<PageZoneElement> iterator = mainPageZoneElements.iterator(); iterator.hasNext();) {
            mainChildElement = iterator.next();

            if ("section".equals(mainChildElement.getEleType())) {
                this.sectionElements.add(mainChildElement);
                addSectionsList(mainChildElement.getElements());
            }
        }

        // With an empty list mainChildElement stays null and nothing more happens. For [section S,
        // block B], S is added and its children searched inside the loop, then B's children are
        // searched because B is last and not a section.
        if (mainChildElement != null && !"section".equals(mainChildElement.getEleType())) {
            addSectionsList(mainChildElement.getElements());
        }
    }

    /**
     * Convert rgb to hex.
     * 
     * @param jsonRGB
     *            the json rgb
     * @return the string
     */
    protected String convertRgbToHex(String jsonRGB) {
        // Expects decimal content of the form r;g;b, for example 255;128;0, which gives ff, 80 and
        // 00 and so #ff8000. Fewer than three parts or a non-numeric part throws
        // ArrayIndexOutOfBoundsException or NumberFormatException, and the callers in this class
        // only catch JSONException.
        String color = "#";
        String[] colorRGB = jsonRGB.split(";");

        // A value above 255 gives three hex digits, which padding leaves as they are, so the
        // result is then longer than seven characters.
        String red = Integer.toHexString(Integer.parseInt(colorRGB[0]));
        red = padToTwoDigits(red);
        String green = Integer.toHexString(Integer.parseInt(colorRGB[1]));
        green = padToTwoDigits(green);
        String blue = Integer.toHexString(Integer.parseInt(colorRGB[2]));
        blue = padToTwoDigits(blue);

        color = color + red + green + blue;
        return color;
    }

    /**
     * Update y axis line visibility.
     */
    protected void updateYAxisLineVisibility() {
        // Same rule as updateXAxisLineVisibility, applied to the y axis settings and
        // yAxisLineVisible.
        if (this.props == null || this.props.getyAxis() == null) {
            this.yAxisLineVisible = true;
            return;
        }

        if (!"Never".equalsIgnoreCase(this.props.getyAxis().getVisibility())) {
            return;
        }

        this.yAxisLineVisible = false;
    }

    /**
     * Bubble height exists.
     * 
     * @return true, if successful
     */
    public boolean bubbleHeightExists() {
        // Set by setChartDataSets when a bubble row has a column on axis "3"; it adds two to the
        // expected bubble row length and a height Value element to the XML.
        return bubbleHeight;
    }

    /**
     * Bubble shape exists.
     * 
     * @return true, if successful
     */
    public boolean bubbleShapeExists() {
        // Set by setChartDataSets when a bubble row has a column on axis "4"; it adds two to the
        // expected row length and a shape Value element to the XML, and makes buildClrMapData
        // prefix the color key with the shape value.
        return bubbleShape;
    }

    /**
     * Update y axis2 line visibility.
     */
    protected void updateYAxis2LineVisibility() {
        // Same rule as updateXAxisLineVisibility, applied to the second y axis settings and
        // yAxis2LineVisible.
        if (this.props == null || this.props.getyAxis2() == null) {
            this.yAxis2LineVisible = true;
            return;
        }

        if (!"Never".equalsIgnoreCase(this.props.getyAxis2().getVisibility())) {
            return;
        }

        this.yAxis2LineVisible = false;
    }

    /**
     * Check if MultiSeries.
     * 
     * @return true, if successful
     */
    public boolean checkIfMultiSeriesCharts() {
        // Returns multiCharts, which setChartDataSets decides from the axes of a hierarchy chart
        // and from the first data row's length; the XML builders use it for the Series element of
        // hierarchy and combination charts.
        return multiCharts;
    }

    /**
     * Gets the color display name.
     * 
     * @return the color display name
     */
    protected String getColorDisplayName() {
        // Set by setChartDataSets from the header of the first z column met in each row, and
        // written as the color Value name of bubble charts.
        return colorDisplayName;
    }

    /**
     * Sets the value display name.
     * 
     * @param displayName
     *            the new value display name
     */
    protected void setValueDisplayName(String displayName) {
        // Kept as given; the chart XML escapes it where it writes it.
        this.valueDisplayName = displayName;
    }

    /**
     * Load axis scale values.
     */
    protected void loadAxisScaleValues() {
        // Builds six slots in a fixed order: x min, x max, y min, y max, y2 min, y2 max. Each
        // starts as a null placeholder so the index-based puts can fill any slot in any order.
        JSONArray jArr = new JSONArray();

        // lets create an array with 6 nulls to start with
        for (int i = 0; i < 6; i++) {
            jArr.put(null);
        }

        try {
            // Nothing is filled unless chart properties, props and both the x and y axis settings
            // exist; the six placeholders are then stored as they are.
            if ((chartProperties != null) && (props != null) && (props.xAxis != null) && (props.yAxis != null)) {
                for (ChartProperties chartProperty : chartProperties) {
                    // X and y limits are taken only when the matching scale mode is not
                    // "Automatic" in any case; y2 limits are taken whenever their key is present.
                    // A key whose scale mode is automatic matches no later branch and is ignored.
                    // Commas are stripped, so "1,000" is stored as "1000", and a later property
                    // with the same key overwrites the slot.
                    if (!"Automatic".equalsIgnoreCase(props.xAxis.getScalemin())
                            && chartProperty.getKey().equals("xaxis/scalingmode/axismin/value")) {
                        jArr.put(0, (chartProperty.getVal().replaceAll(",", "")));
                    } else if (!"Automatic".equalsIgnoreCase(props.xAxis.getScalemax())
                            && chartProperty.getKey().equals("xaxis/scalingmode/axismax/value")) {
                        jArr.put(1, (chartProperty.getVal().replaceAll(",", "")));
                    } else if (!"Automatic".equalsIgnoreCase(props.yAxis.getScalemin())
                            && chartProperty.getKey().equals("yaxis/scalingmode/axismin/value")) {
                        jArr.put(2, (chartProperty.getVal().replaceAll(",", "")));
                    } else if (!"Automatic".equalsIgnoreCase(props.yAxis.getScalemax())
                            && chartProperty.getKey().equals("yaxis/scalingmode/axismax/value")) {
                        jArr.put(3, (chartProperty.getVal()).replaceAll(",", ""));
                    } else if (chartProperty.getKey().equals("yaxis2/scalingmode/axismin/value")) {
                        jArr.put(4, (chartProperty.getVal()).replaceAll(",", ""));
                    } else if (chartProperty.getKey().equals("yaxis2/scalingmode/axismax/value")) {
                        jArr.put(5, (chartProperty.getVal()).replaceAll(",", ""));
                    }
                }
            }
        } catch (JSONException e) {
            // On a JSON error the method returns before assigning, so axisScaleValues keeps its
            // earlier value, which is null before the first successful call.
            MobiDbUtility.sdmLogger.e(logTag, Arrays.toString(e.getStackTrace()));
            return;
        }
        this.axisScaleValues = jArr;
    }

    /**
     * Sets the series display name.
     * 
     * @param displayName
     *            the new series display name
     */
    protected void setSeriesDisplayName(String displayName) {
        // Kept as given, as in setValueDisplayName.
        this.seriesDisplayName = displayName;
    }

    /**
     * Parses the color palettes.
     */
    protected void parseColorPalettes() {
        // Reads the root content as up to four '|'-separated parts in order: main colors, primary
        // colors, secondary colors and shapes; parts beyond the fourth are ignored and missing
        // ones stay null. props.getRoot() must be non-null whenever props is set.
        if (this.props != null) {
            String color = null;
            String primaryColor = null;
            String secondaryColor = null;
            String shapes = null;
            String[] values;
            if (this.props.getRoot().getContent() != null) {
                values = this.props.getRoot().getContent().split("\\|");
                if (values != null) {
                    for (int j = 0; j < values.length; j++) {
                        switch (j) {
                            case 0:
                                color = values[j];
                                break;
                            case 1:
                                primaryColor = values[j];
                                break;
                            case 2:
                                secondaryColor = values[j];
                                break;
                            case 3:
                                shapes = values[j];
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // Axis title visibility is read from the same props here, so it is decided before
            // setChartDataSets builds display names and the XML builders test the title flags.
            setIfAxisVisible(this.props.getAxisTitleList());
            if (color != null) {
                // The first comma-separated item is skipped; each later item loses its first '#'
                // and is read as a base-16 integer, so #FF0000 is stored as 16711680. An item that
                // does not parse is logged and left out, which moves the later colors one index
                // down.
                String[] colors = color.split(",");
                for (int k = 1; k < colors.length; k++) {
                    try {
                        this.colorPalette.put(Integer.parseInt(colors[k].replaceFirst("#", ""), 16));
                    } catch (NumberFormatException e) {
                        logger.i(logTag, "Number Format Exception :" + e);
                    }
                }
            }

            if (primaryColor != null) {
                // Parsed like the main colors, into the primary palette.
                String[] primaryColors = primaryColor.split(",");
                for (int k = 1; k < primaryColors.length; k++) {
                    try {
                        this.colorPalettePrimary.put(Integer.parseInt(primaryColors[k].replaceFirst("#", ""), 16));
                    } catch (NumberFormatException e) {
                        logger.i(logTag, "Number Format Exception :" + e);
                    }
                }
            }

            if (secondaryColor != null) {
                // Parsed like the main colors, into the secondary palette.
                String[] secondaryColors = secondaryColor.split(",");
                for (int k = 1; k < secondaryColors.length; k++) {
                    try {
                        this.colorPaletteSecondary.put(Integer.parseInt(secondaryColors[k].replaceFirst("#", ""), 16));
                    } catch (NumberFormatException e) {
                        logger.i(logTag, "Number Format Exception :" + e);
                    }
                }
            }

            if (shapes != null) {
                // Keeps the text after the first ':', or the whole part when there is none since
                // indexOf gives -1, splits it on commas, and strips "Symbol" and surrounding
                // spaces, so a:Circle Symbol,Square Symbol gives Circle and Square.
                String[] shapePaletteArray = shapes.substring(shapes.indexOf(":") + 1).split(",");
                for (int shapePaletteint = 0; shapePaletteint < shapePaletteArray.length; shapePaletteint++) {
                    this.shapePalette.put(shapePaletteArray[shapePaletteint].replaceAll("Symbol", "").trim());
                }
            }
        }
    }

    /**
     * Sets the category display name.
     * 
     * @param displayName
     *            the new category display name
     */
    protected void setCategoryDisplayName(String displayName) {
        // Kept as given, as in setValueDisplayName.
        this.categoryDisplayName = displayName;
    }

    /**
     * Builds the clr map.
     * 
     * @throws JSONException
     *             the jSON exception
     */
    protected void buildClrMap() throws JSONException {
        // Decides how colors from clrMapList are applied once chartJsonData and the final
        // chartType are known; it does nothing when there is no color map or when multiMeasures is
        // set.
        if (this.clrMapList == null) {
            return;
        }

        if (multiMeasures) {
            return;
        }

        // One color map entry outside combined_bar_line only overrides palette slot 0: 0;0;255
        // becomes #0000ff and then 255. Bubble charts whose first row has fewer than six entries
        // take the same path with any number of entries, using the first. dual_combined_bar_line
        // and dual_bar are not excluded here, so with a single entry they take it too.
        if (!chartType.equals("combined_bar_line") && ((this.clrMapList.size() == 1)
                || (chartType.equals("bubble") && (this.chartJsonData.getJSONArray(0).length() < 6)))) {
            String color = this.clrMapList.get(0).getContent();
            color = convertRgbToHex(color);
            this.colorPalette.put(0, Integer.parseInt(color.replaceFirst("#", ""), 16));
            return;
        }

        // For combination types chartJsonData holds one array of rows per region, so each region
        // gets its own pair list, stored at the same index of clrMap.
        if ((chartType.equals("combined_bar_line")) || (chartType.equals("dual_combined_bar_line"))
                || (chartType.equals("dual_bar"))) {
            for (int i = 0; i < this.chartJsonData.length(); i++) {
                JSONArray json = buildClrMapData(this.chartJsonData.getJSONArray(i));
                this.clrMap.put(i, json);
            }
            return;
        }

        // Other types map the flat list of rows, so clrMap becomes a single list of [rowIndex,
        // color] pairs.
        this.clrMap = buildClrMapData(this.chartJsonData);
    }

    /**
     * Sets the bubble size display name.
     * 
     * @param displayName
     *            the new bubble size display name
     */
    protected void setBubbleSizeDisplayName(String displayName) {
        // Kept as given, as in setValueDisplayName.
        this.bubbleSizeDisplayName = displayName;
    }

    /**
     * Gets the category column name.
     * 
     * @return the category column
     */
    public String getCatagoryColumn() {
        return catagoryColumn;
    }

    /**
     * Gets the category level.
     * 
     * @return the category level
     */
    public int getCategoryLevel() {
        return categoryLevel;
    }

    /**
     * Gets the axis scale values.
     * 
     * @return the chart axis scale values
     */
    public JSONArray getChartAxisScaleValues() {
        // Null until loadAxisScaleValues completes, which setChartDataSets calls after resolving
        // props and chart properties.
        return this.axisScaleValues;
    }

    /**
     * Returns the Chart json data.
     * 
     * @return the chart json data
     */
    public JSONArray getChartJsonData() {
        // Holds one array per row, or for combination types one array of rows per region, as
        // filled by setChartDataSets; the field itself is returned, so changes by the caller reach
        // this object.
        return chartJsonData;
    }

    /**
     * Gets the chart meta data xml.
     * 
     * @return the chart meta data xml
     */
    public String getChartMetaDataXML() {
        return chartMetaDataXml;
    }

    /**
     * Returns the Chart name.
     * 
     * @return the chart name list
     */
    public JSONArray getChartNameList() {
        // Filled only by getCombinationChartMetaData, one name per layer written, and never
        // cleared, so each call to that method adds its names again.
        return chartNameList;
    }

    /**
     * Gets the chart title.
     * 
     * @return the chart title
     */
    public String getChartTitle() {
        return chartTitle;
    }

    /**
     * Gets the chart type.
     * 
     * @return the chart type
     */
    public String getChartType() {
        // Logs on every call. After setChartDataSets the type may read combined_bar_line although
        // another type was set, because mixed bar and line regions convert the chart.
        logger.i(logTag, "chartType =" + chartType);
        return chartType;
    }

    /**
     * Gets the clr map.
     * 
     * @return the clr map
     */
    public JSONArray getClrMap() {
        // Empty until buildClrMap maps colors; then either a flat pair list or one pair list per
        // region.
        return this.clrMap;
    }

    /**
     * Gets the color palette.
     * 
     * @return the color palette
     */
    public JSONArray getColorPalette() {
        // Colors are stored as integers parsed from hex, and slot 0 may be replaced by
        // buildClrMap.
        return this.colorPalette;
    }

    /**
     * Gets the color palette primary.
     * 
     * @return the color palette primary
     */
    public JSONArray getColorPalettePrimary() {
        return this.colorPalettePrimary;
    }

    /**
     * Gets the color palette secondary.
     * 
     * @return the color palette secondary
     */
    public JSONArray getColorPaletteSecondary() {
        return this.colorPaletteSecondary;
    }

    /**
     * Appends the combination chart meta data.
     * 
     * @param chartXML
     *            the chart xml
     * @param query
     *            the query
     */
    public void getCombinationChartMetaData(StringBuilder chartXML, String query) {

        // Writes an OverlayGroup with one Layer per series for combination and dual charts; it
        // reads seriesCount, secondaryFlags, regionTypes, display names and title flags set by
        // setChartDataSets, and props must carry y axis settings for the stacked state.
        chartXML.append("<OverlayGroup Name='group_1' Animation='none' Title='");
        // The stored title already has &, < and > escaped, so only quotes are escaped here.
        chartXML.append(escapeQuotes(this.chartTitle));
        if (this.hierarchyChart) {
            chartXML.append("' SuppliedTotals= 'true'>");
        } else {
            chartXML.append("'>");
        }

        // Hierarchy charts get one Category per level, dimention0 up to categoryLevel minus one,
        // each named when category titles are visible; other charts get a single dimention0
        // category.
        String categoryColumn = "";
        if (hierarchyChart) {
            chartXML.append("<Categories display='all'>");
            for (int i = 0; i < categoryLevel; i++) {
                categoryColumn = "<Category Column='dimention" + i + "' ";
                chartXML.append(categoryColumn);
                if (categoryTitleVisible) {
                    chartXML.append(" DisplayName = '");
                    if (getCategoryDisplayName() != null) {
                        // Escapes & first and then <, >, and quotes, so R&D <Q1> becomes R&amp;D
                        // &lt;Q1&gt;; a null name is appended by StringBuilder as the text null.
                        String replacedString = getCategoryDisplayName().replaceAll("&", "&amp;")
                                .replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;")
                                .replaceAll("'", "&apos;");
                        chartXML.append(replacedString);
                    } else {
                        chartXML.append(getCategoryDisplayName());
                    }
                    chartXML.append("'");
                }
                chartXML.append(" Showlabel='true'/>");
            }

            chartXML.append("</Categories>");

        } else {
            categoryColumn = "<Category  Column='dimention0'";
            chartXML.append(categoryColumn);
            if (categoryTitleVisible) {
                chartXML.append(" DisplayName = '");
                chartXML.append(escapeXml(getCategoryDisplayName()));
                chartXML.append("'");
            }
            chartXML.append("/>");
        }
        // The stacked state is read once and shared by all layers; "Globally Stacked Chart" turns
        // bars into stacked columns and limits each axis to one bar layer.
        String stackedState = this.props.getyAxis().getStackedState();
        boolean barAvailable = true;
        boolean lineAvailable = true;
        // Series are numbered from 1, and secondaryFlags and regionTypes are read at i - 1; after
        // a single run of setChartDataSets both hold exactly seriesCount entries, one per y axis.
        for (int i = 1; i <= seriesCount; i++) {
            String color = "";
            // A secondary series gets a red color and the secondaryAxis attribute, and this
            // non-empty string also marks the series as secondary in the tests that follow.
            if (secondaryFlags.get(i - 1)) {
                color = "Color='red' secondaryAxis='true'";
            }

            String type = regionTypes.get(i - 1);
            // barAvailable tracks whether the primary axis may still take a stacked bar layer,
            // lineAvailable the same for the secondary axis. For primary series of types bars,
            // bars, lines with global stacking and query q, series 1 becomes a stackedcolumn layer
            // chart_q1, series 2 is skipped and series 3 becomes the line layer chart_q3.
            if ("bars".equalsIgnoreCase(type) && ((color.equals("") && !barAvailable) || (!color.equals("") && !lineAvailable))) {
                // do not add multiple bar regions
                continue;
            }

            // The layer name is recorded only for layers actually written, so chartNameList lines
            // up with the Layer elements.
            chartNameList.put("chart_" + query + i);
            chartXML.append("<Layer Name='chart_" + query + i + "' ChartType='");
            // Hierarchy charts prefix the layer type with hierarchy, giving for example
            // hierarchycolumn.
            if (hierarchyChart) {
                chartXML.append("hierarchy");
            }

            // Horizontal bar charts write bar and verticalline instead of the column types and
            // line.
            if ("bars".equalsIgnoreCase(type)) {
                if ("Globally Stacked Chart".equalsIgnoreCase(stackedState)) {
                    if (color.equals("")) {
                        barAvailable = false;
                    } else {
                        lineAvailable = false;
                    }
                    chartXML.append(horizontalBars ? "bar" : "stackedcolumn");
                } else {
                    chartXML.append(horizontalBars ? "bar" : "column");
                }
            } else if ("lines".equalsIgnoreCase(type)) {
                chartXML.append(!horizontalBars ? "line" : "verticalline");
            } else {
                // Regions that are neither bars nor lines treat the first series, or every series
                // of a dual_bar chart, as bars, and any other series as a line.
                if (i == 1 || chartType.equalsIgnoreCase("dual_bar")) {
                    if ("Globally Stacked Chart".equalsIgnoreCase(stackedState)) {
                        chartXML.append(horizontalBars ? "bar" : "stackedcolumn");
                        if (color.equals("")) {
                            barAvailable = false;
                        } else {
                            lineAvailable = false;
                        }
                    } else {
                        chartXML.append(horizontalBars ? "bar" : "column");
                    }
                } else {
                    chartXML.append(!horizontalBars ? "line" : "verticalline");
                }
            }

            // An empty query, as passed by setMobileCharts, makes each layer refer to mobiquery.
            if ("".equalsIgnoreCase(query)) {
                chartXML.append("' Query='mobiquery'");
            } else {
                chartXML.append("' Query='");
                chartXML.append(query);
                chartXML.append("'");
            }
            chartXML.append(" Title='");
            chartXML.append(escapeQuotes(this.chartTitle));
            chartXML.append("'>");

            // When multiCharts is set every layer gets the same Series element.
            if (multiCharts) {

                chartXML.append("<Series Column='");
                chartXML.append("product");
                chartXML.append("'/>");

            }

            chartXML.append("<Values " + color + ">");

            chartXML.append("<Value Expression='revenue' DisplayText = 'displaytext' ");
            // Secondary layers use the series display name, or a single space when series titles
            // are hidden; primary layers name their value only when value titles are visible.
            if (!color.equals("")) {
                if (!seriesTitleVisible) {
                    chartXML.append(" DisplayName = ' ' ");
                } else {
                    chartXML.append(" DisplayName = '");
                    final String seriesDisplayNameValue = escapeXml(getSeriesDisplayName());
                    chartXML.append(seriesDisplayNameValue);
                    chartXML.append("'");
                }

            } else if (valueTitleVisible) {
                chartXML.append(" DisplayName = '");
                String chartDisplayNameValue = escapeXml(getValueDisplayName());
                chartXML.append(chartDisplayNameValue);
                chartXML.append("'");
            }
            chartXML.append(" />");

            chartXML.append("</Values>");
            chartXML.append("</Layer>");
        }
        chartXML.append("</OverlayGroup>");

    }

    /**
     * Gets the content not supported.
     * 
     * @return the content not supported
     */
    public boolean getContentNotSupported() {
        // True once setChartDataSets refused the table for an unmapped column, a row missing
        // required axes or a surface region; the 300-row limit returns false without setting it.
        return contentNotSupported;
    }

    /**
     * Gets the display percent for x axis.
     * 
     * @return the display percent for x axis
     */
    public boolean getDisplayPercentForXAxis() {
        return displayPercentForXAxis;
    }

    /**
     * Gets the display percent for y2 axis.
     * 
     * @return the display percent for y2 axis
     */
    public boolean getDisplayPercentForY2Axis() {
        return displayPercentForY2Axis;
    }

    /**
     * Gets the display percent for y axis.
     * 
     * @return the display percent for y axis
     */
    public boolean getDisplayPercentForYAxis() {
        return displayPercentForYAxis;
    }

    /**
     * Returns the Drill Chart meta data xml.
     * 
     * @return the drill chart meta data xml
     */
    public String getDrillChartMetaDataXML() {
        // Returns the same string as getChartMetaDataXML.
        return chartMetaDataXml;
    }

    /**
     * Gets the drill context x.
     * 
     * @return the drill context x
     */
    public HashMap<String, JSONObject> getDrillContextX() {
        // Keyed by joined x value; each entry holds, under key v, the x drill items of the last
        // row with that value.
        return drillContextX;
    }

    /**
     * Gets the drill context y.
     * 
     * @return the drill context y
     */
    public HashMap<String, JSONObject> getDrillContextY() {
        // Keyed by joined x values and joined z values; each entry holds, under key v, the y drill
        // items of the last row that wrote that key.
        return drillContextY;
    }

    /**
     * Gets the drill context z.
     * 
     * @return the drill context z
     */
    public HashMap<String, JSONObject> getDrillContextZ() {
        // Keyed by joined z values, by labels such as France/Revenue built when a row has several
        // measures, and by measure headers for rows with x only.
        return drillContextZ;
    }

    /**
     * Gets the format string.
     * 
     * @return the format string
     */
    public String getFormatString() {
        // Empty unless setChartDataSets found a non-empty last value in a chart that is neither a
        // combination, pie-only nor bubble layout; it then holds a pattern such as $###,###.00.
        return formatString;
    }

    /**
     * Gets the header names.
     * 
     * @return the header names
     */
    public ArrayList<String> getHeaderNames() {
        return headerNames;
    }

    /**
     * Gets the header row.
     * 
     * @return the header row
     */
    public List<Row> getHeaderRow() {
        return headerRow;
    }

    /**
     * Gets the height landscape.
     * 
     * @return the height landscape
     */
    public float getHeightLandscape() {
        return heightLandscape;
    }

    /**
     * Gets the height portrait.
     * 
     * @return the height portrait
     */
    public float getHeightPortrait() {
        return heightPortrait;
    }

    /**
     * Gets the checks if is hierarchy chart.
     * 
     * @return the checks if is hierarchy chart
     */
    public boolean getIsHierarchyChart() {
        return hierarchyChart;
    }

    /**
     * Gets the mobi design xml.
     * 
     * @param query
     *            the query
     * @return the mobi design xml
     */
    public String getMobiDesignXML(String query) {

        // Builds the chart XML for the given query name, stores it in chartMetaDataXml and returns
        // it; combination and dual types go to getCombinationChartMetaData, and every other type
        // gets a single Chart element.
        StringBuilder chartXML = new StringBuilder();
        if (chartType.equals("combined_bar_line") || (chartType.equals("dual_combined_bar_line"))
                || (chartType.equals("dual_bar"))) {
            getCombinationChartMetaData(chartXML, query);
        } else {
            chartXML.append("<Chart Name='chart_");
            chartXML.append(query);
            chartXML.append("' ChartType='");
            // Hierarchy charts prefix the type with hierarchy, declare supplied totals and carry
            // the query on the Chart element; a waterfall column adds ShowTotal when the root
            // setting has one.
            if (hierarchyChart) {
            	chartXML.append("hierarchy" + chartType);
                chartXML.append("' SuppliedTotals= 'true' ");               
                chartXML.append(" Query='");
                chartXML.append(query);
                chartXML.append("' ");
                
                if (chartType.equalsIgnoreCase("waterfallcolumn") && props.getRoot().getShowTotal() != null) {
                    chartXML.append(" ShowTotal='").append(props.getRoot().getShowTotal()).append("' ");
                }
            } else {
                // A non-hierarchy waterfall column whose root horizontal setting is "true" in any
                // case is written as waterfallbar, and that setting must then be non-null; other
                // types are written as given.
                if (!chartType.equalsIgnoreCase("waterfallcolumn")) {
                    chartXML.append(chartType + "' ");
                } else {
                    if (props.getRoot().getHorizontal().equalsIgnoreCase("true")) {
                        chartXML.append("waterfallbar").append("' ");
                    } else {
                        chartXML.append(chartType).append("' ");
                    }
                    if (props.getRoot().getShowTotal() != null) {
                        chartXML.append("ShowTotal='").append(props.getRoot().getShowTotal()).append("' ");
                    }
                }
            }
            // Pie charts repeat their type as PieStyle.
            if (chartType.equalsIgnoreCase("pie")) {
                chartXML.append(" PieStyle = '");
                chartXML.append(chartType);
                chartXML.append("'");
            }
            chartXML.append(" Title='");
            chartXML.append(escapeQuotes(this.chartTitle));
            chartXML.append("'>");
            String categoryColumn = "";
            // Categories are written as in getCombinationChartMetaData, except that the single
            // non-hierarchy Category carries DisplayText instead of a Column.
            if (hierarchyChart) {
                chartXML.append("<Categories display='all'>");
                for (int i = 0; i < categoryLevel; i++) {
                    categoryColumn = "<Category Column='dimention" + i + "' ";
                    chartXML.append(categoryColumn);
                    if (categoryTitleVisible) {
                        chartXML.append(" DisplayName = '");
                        if (getCategoryDisplayName() != null) {
                            String replacedString = getCategoryDisplayName().replaceAll("&", "&amp;")
                                    .replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;")
                                    .replaceAll("'", "&apos;");
                            chartXML.append(replacedString);
                        } else {
                            chartXML.append(getCategoryDisplayName());
                        }
                        chartXML.append("'");
                    }
                    chartXML.append(" Showlabel='true'/>");
                }
                chartXML.append("</Categories>");

            } else {
                categoryColumn = "<Category DisplayText='valuedisplaytext' ";
                chartXML.append(categoryColumn);
                if (categoryTitleVisible) {
                    chartXML.append(" DisplayName = '");
                    if (getCategoryDisplayName() != null) {
                        String replacedString = getCategoryDisplayName().replaceAll("&", "&amp;")
                                .replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;")
                                .replaceAll("'", "&apos;");
                        chartXML.append(replacedString);
                    } else {
                        chartXML.append(getCategoryDisplayName());
                    }
                    chartXML.append("'");
                }
                chartXML.append("/>");
            }
            // The conditional reads as hierarchyChart ? multiCharts : (zoomLevel > -1 and not
            // bubble). A non-hierarchy row of four or more entries gives zoomLevel 0 or more and
            // so a Series element, while a three-entry row gives -1 and none.
            if (this.hierarchyChart ? multiCharts : (this.zoomLevel > -1) && !chartType.equals("bubble")) {
                chartXML.append("<Series Column='");
                chartXML.append("product");
                chartXML.append("'/>");
            }

            chartXML.append("<Values><Value Expression='revenue'  DisplayText = 'displaytext'");
            if (valueTitleVisible) {
                chartXML.append(" DisplayName = '");
                if (getValueDisplayName() != null) {
                    String replacedString = getValueDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                            .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
                    chartXML.append(replacedString);
                } else {
                    chartXML.append(getValueDisplayName());
                }
                chartXML.append("'");
            }
            chartXML.append(" />");

            // Bubble charts add Value elements for size and color, and for shape and height when
            // setChartDataSets found columns on axes "4" and "3".
            if (chartType.equalsIgnoreCase("bubble")) {
                chartXML.append("<Value DisplayText='bubblevaluedisplaytext' Expression='bubbleSize' DisplayName = '");
                if (getBubbleSizeDisplayName() != null) {
                    String replacedString = getBubbleSizeDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                            .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
                    chartXML.append(replacedString);
                } else {
                    chartXML.append(getBubbleSizeDisplayName());
                }
                chartXML.append("'");
                chartXML.append("/>");
                chartXML.append("<Value  Expression='color' DisplayText = 'colorValue' DisplayName = '");
                if (getColorDisplayName() != null) {
                    String replacedString = getColorDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                            .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
                    chartXML.append(replacedString);
                } else {
                    chartXML.append(getColorDisplayName());
                }
                chartXML.append("'");
                chartXML.append("/>");

                if (bubbleShape) {
                    chartXML.append("<Value Expression='shape'  DisplayText = 'shapeDisplayValueText' DisplayName='");
                    if (getShapeDisplayName() != null) {
                        String replacedString = getShapeDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                                .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
                        chartXML.append(replacedString);
                    } else {
                        chartXML.append(getShapeDisplayName());
                    }
                    chartXML.append("'");
                    chartXML.append("/>");
                }

                if (bubbleHeight) {
                    chartXML.append("<Value Expression='height' DisplayText = 'heightDisplayValueText' DisplayName='");
                    if (getHeightDisplayName() != null) {
                        String replacedString = getHeightDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                                .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
                        chartXML.append(replacedString);
                    } else {
                        chartXML.append(getHeightDisplayName());
                    }
                    chartXML.append("'");
                    chartXML.append("/>");
                }
            }
            chartXML.append("</Values>");
            // Non-hierarchy charts list zoom levels: with zoomLevel below zero a single level on
            // dimention0 carries the query; otherwise levels from dimention0 up to the zoomLevel
            // index are written and only the last carries the query. For zoomLevel 2 that is
            // dimention0, dimention1 and dimention2 with the query, each titled with the category
            // display name.
            if (!hierarchyChart) {
                chartXML.append("<ZoomingLevels>");
                if (this.zoomLevel < 0) {
                    chartXML.append("<ZoomingLevel CategoryColumn='");
                    chartXML.append(dimensionPrefix);
                    chartXML.append(0);
                    String title = getCategoryDisplayName();
                    if (title != null) {
                        title = title.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
                                .replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
                    }
                    chartXML.append("' Title = '");
                    chartXML.append(title);
                    chartXML.append("'");
                    chartXML.append(" Query='");
                    chartXML.append(query);
                    chartXML.append("'");
                    chartXML.append("/>");
                }
                for (int i = 0; i < (this.zoomLevel + 1); i++) {
                    chartXML.append("<ZoomingLevel CategoryColumn='");
                    chartXML.append(dimensionPrefix);
                    chartXML.append(i);
                    String title = getCategoryDisplayName();
                    if (title != null) {
                        title = title.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replace(">", "&gt;")
                                .replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
                    }
                    chartXML.append("' Title = '");
                    chartXML.append(title);
                    chartXML.append("'");
                    if (i == this.zoomLevel) {
                        chartXML.append(" Query='");
                        chartXML.append(query);
                        chartXML.append("'");
                    }
                    chartXML.append("/>");
                }
                chartXML.append("</ZoomingLevels>");
            }
            chartXML.append("</Chart>");
        }
        // Stored so that getChartMetaDataXML and getDrillChartMetaDataXML return the XML last
        // built by this method or setMobileCharts.
        chartMetaDataXml = chartXML.toString();
        return chartMetaDataXml;
    }

    /**
     * Gets the multi measures.
     * 
     * @return the multi measures
     */
    public boolean getMultiMeasures() {
        return multiMeasures;
    }

    /**
     * gets the pageNo for represent the pageNumber of Chart.
     * 
     * @return the pageNo
     */
    public int getPageNo() {
        return pageNo;
    }

    /**
     * gets the repPartId for represent the repPartId of Chart.
     * 
     * @return the repPartId
     */
    public int getRepPartId() {
        return repPartId;
    }

    /**
     * Gets the shape palette.
     * 
     * @return the shape palette
     */
    public JSONArray getShapePalette() {
        return this.shapePalette;
    }

    /**
     * Returns the Table data.
     * 
     * @return the table data
     */
    public Table getTableData() {
        return tableData;
    }

    /**
     * gets the tableId.
     * 
     * @return the tableId
     */
    public String getTableId() {
        return tableId;
    }

    /**
     * Gets the virtual dimension.
     * 
     * @return the virtual dimension
     */
    public int getVirtualDimension() {
        return virtualDimension;
    }

    /**
     * Gets the width landscape.
     * 
     * @return the width landscape
     */
    public float getWidthLandscape() {
        return widthLandscape;
    }

    /**
     * Gets the width portrait.
     * 
     * @return the width portrait
     */
    public float getWidthPortrait() {
        return widthPortrait;
    }

    /**
     * Returns the X position in Landscape.
     * 
     * @return the x landscape
     */
    public float getXLandscape() {
        return this.xLandscape;
    }

    /**
     * Returns the X,Y axis data of Table.
     * 
     * @return the x,y axis data
     */
    public ArrayList<Row> getXyAxis() {
        return xyAxis;
    }

    /**
     * Returns the Y position in Landscape.
     * 
     * @return the y landscape
     */
    public float getYLandscape() {
        return this.yLandscape;
    }

    /**
     * Returns the Zoom Level of the Chart.
     * 
     * @return the zoom level
     */
    public int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Checks whether the chart has a title.
     * 
     * @return whether any title already exists for an chart
     */
    public boolean getisChartTitleAvailable() {
        // chartTitle must be non-null; after setChartDataSets it is the empty string when the
        // title is hidden or was the placeholder My Title.
        if (!chartTitle.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Returns the X position in Portrait.
     * 
     * @return the x portrait
     */
    public float getxPortrait() {
        return xPortrait;
    }

    /**
     * Returns the Y position in Portrait.
     * 
     * @return the y portrait
     */
    public float getyPortrait() {
        return yPortrait;
    }

    /**
     * Gets the category display name.
     * 
     * @return the category display name
     */
    protected String getCategoryDisplayName() {
        return categoryDisplayName;
    }

    /**
     * Sets the shape display name.
     * 
     * @param displayName
     *            the new shape display name
     */
    protected void setShapeDisplayName(String displayName) {
        // Kept as given, as in setValueDisplayName.
        this.shapeDisplayName = displayName;
    }

    /**
     * Gets the value display name.
     * 
     * @return the value display name
     */
    protected String getValueDisplayName() {
        return valueDisplayName;
    }

    /**
     * Sets the height display name.
     * 
     * @param displayName
     *            the new height display name
     */
    protected void setHeightDisplayName(String displayName) {
        // Kept as given, as in setValueDisplayName.
        this.heightDisplayName = displayName;
    }

    /**
     * Checks if is combination chart.
     * 
     * @return true, if is combination chart
     */
    public boolean isCombinationChart() {
        // Set by setChartDataSets only when the type given by the caller is combined_bar_line,
        // dual_combined_bar_line or dual_bar.
        return chartAxisVisibleFlag;
    }

    /**
     * Checks if is free cell.
     * 
     * @return the free cell
     */
    public boolean isFreeCell() {
        return freeCell;
    }

    /**
     * Checks if is pie all negative.
     * 
     * @return true, if is pie all negative
     */
    public boolean isPieAllNegative() {
        return pieAllNegative;
    }

    /**
     * Checks whether X Axis line is visible or not for bar and line chart.
     * 
     * @return the x axis line visible
     */
    public boolean isxAxisLineVisible() {
        return xAxisLineVisible;
    }

    /**
     * Checks if is y axis2 line visible.
     * 
     * @return true, if is y axis2 line visible
     */
    public boolean isyAxis2LineVisible() {
        return yAxis2LineVisible;
    }

    /**
     * Checks whether Y Axis line is visible or not for bar and line chart.
     * 
     * @return the y axis line visible
     */
    public boolean isyAxisLineVisible() {
        return yAxisLineVisible;
    }

    /**
     * Gets the series display name.
     * 
     * @return the series display name
     */
    protected String getSeriesDisplayName() {
        return seriesDisplayName;
    }

    /**
     * Gets the bubble size display name.
     * 
     * @return the bubble size display name
     */
    protected String getBubbleSizeDisplayName() {
        return bubbleSizeDisplayName;
    }

    /**
     * Gets the shape display name.
     * 
     * @return the shape display name
     */
    protected String getShapeDisplayName() {
        return shapeDisplayName;
    }

    /**
     * Gets the height display name.
     * 
     * @return the height display name
     */
    protected String getHeightDisplayName() {
        return heightDisplayName;
    }

    /**
     * Sets the category column name.
     * 
     * @param catagoryColumn
     *            the new category column
     */
    public void setCatagoryColumn(String catagoryColumn) {
        this.catagoryColumn = catagoryColumn;
    }

    /**
     * sets the chartAxisLabels for set the axis labels of Chart.
     * 
     * @param chartAxisLabels
     *            the chartAxisLabels to set
     */
    public void setChartAxisLabels(ArrayList<String> chartAxisLabels) {
        this.chartAxisLabels = chartAxisLabels;
    }

    /**
     * Builds the chart data sets from the table rows and the design data.
     * 
     * @return true, if successful
     */
    public boolean setChartDataSets() {
        // Drives the whole conversion and returns false when the table cannot be charted. It reads
        // xyAxis rows, headerRow (whose first row holds the column names), pageZone, tableId,
        // chartType, chartProperties and chartTitle. Rows become JSON arrays grouped by first
        // entry, laid out per region for combination types, and then display names, zoom level,
        // multiCharts, color map, axis line flags and percent flags are derived from the result.
        ArrayList<Row> xAndyAxisRows = this.xyAxis;
        String title = "";
        // A header row with no cells; when measure names act as a dimension it receives a rebuilt
        // copy of the headers with a MeasureNamesAsDimension column added.
        ArrayList<Row> headerRows = new ArrayList<Row>();
        headerRows.add(new Row());
        ArrayList<String> currentPropsValues = new ArrayList<String>();
        // The design block for tableId is searched first inside sections collected by
        // addSectionsList; every element visited is appended to the list returned by
        // pageZone.getPageZoneElements().
        ArrayList<PageZoneElement> pageZoneElements = pageZone.getPageZoneElements();
        addSectionsList(pageZoneElements);
        if (this.sectionElements.size() > 0) {
            for (PageZoneElement pageZoneElementObj : sectionElements) {
                findBlockElement(pageZoneElementObj, tableId, pageZoneElements);
            }
        }
        // Runs when no section search set axes: top-level elements are matched by blockId, and the
        // fallback lookup needs the page zone to hold at least one element.
        if (this.axes == null) {

            int blockEleIndex = 0;
            boolean blockFound = false;
            for (PageZoneElement pageZoneElementObj : pageZone.getPageZoneElements()) {
                String elementId = pageZoneElementObj.getBlockId();
                if (tableId.equals(elementId)) {
                    blockFound = true;
                    break;
                }
                blockEleIndex++;
            }
            // fall back to the first element when no block matches the table id
            if (!blockFound) {
                blockEleIndex = 0;
            }

            propsList = pageZone.getPageZoneElements().get(blockEleIndex).getPropsList();
            axes = pageZone.getPageZoneElements().get(blockEleIndex).getAxis();

            props = pageZone.getPageZoneElements().get(blockEleIndex).getProps();
            clrMapList = pageZone.getPageZoneElements().get(blockEleIndex).getClrMap();

        }
        // Chart property labels override the titles; when a key appears more than once the last
        // value wins.
        if (chartProperties != null) {
            for (ChartProperties chartPropertiesObj : chartProperties) {
                if (chartPropertiesObj.getKey().equals("root/title/label")) {
                    this.rootTitle = chartPropertiesObj.getVal();
                } else if (chartPropertiesObj.getKey().equals("xaxis/titlevalue/label")) {
                    this.xAxisTitle = chartPropertiesObj.getVal();
                } else if (chartPropertiesObj.getKey().equals("yaxis/titlevalue/label")) {
                    this.yAxisTitle = chartPropertiesObj.getVal();
                } else if (chartPropertiesObj.getKey().equals("yaxis2/titlevalue/label")) {
                    this.y2AxisTitle = chartPropertiesObj.getVal();
                }
            }
        }

        boolean toBeDisplayed = true;
        // The title is suppressed when the root title visibility is "Never" in any case, leaving
        // chartTitle empty.
        if (props != null && props.getRootTitle() != null && "Never".equalsIgnoreCase(props.getRootTitle().getVisibility())) {
            toBeDisplayed = false;
        }

        if (toBeDisplayed) {

            // The root title label wins over the first prop's content; if neither exists,
            // chartTitle keeps the value it had, which must then be non-null for the replacements
            // that follow.
            if (rootTitle == null) {
                if ((propsList != null) && (propsList.size() > 0)) {
                    this.chartTitle = propsList.get(0).getContent();
                    if (this.chartTitle == null) {
                        this.chartTitle = "";
                    }
                }
            } else {
                this.chartTitle = rootTitle;
            }

            // Double quotes and equals signs are removed, the placeholder My Title becomes empty,
            // and &, < and > are escaped; ="Sales & Cost" becomes Sales &amp; Cost.
            this.chartTitle = this.chartTitle.replace("\"", "");
            this.chartTitle = this.chartTitle.replace("=", "");
            if (!this.chartTitle.equals("My Title")) {
                title = this.chartTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replace(">", "&gt;");
            }
        }

        this.chartTitle = title;

        // Groups row arrays by their first entry while keeping the order in which each first entry
        // is first seen, so rows keyed A, B, A come out as A, A, B.
        LinkedHashMap<String, ArrayList<JSONArray>> chartHashMap = new LinkedHashMap<String, ArrayList<JSONArray>>();
        // Palettes and axis limits need props and chartProperties, which are resolved just before,
        // so they are read at this point.
        parseColorPalettes();
        loadAxisScaleValues();

        // axes must be non-null by now; a chart with no axes is refused unless it is a pie, which
        // assigns axes by column position in the row loop.
        if ((axes.size() <= 0) && !chartType.equals("pie")) {
            return false;
        }

        List<Axis> axisList = axes;
        boolean measureNames = false;
        int position = 0;
        HashMap<String, String> finalResultAxis = new HashMap<String, String>();
        HashMap<String, String> axisHashmap = new HashMap<String, String>();
        int count = 0;
        int zCount = 0;
        int yCount = 0;
        int xCount = 0;
        int zDimensionCount = 0;
        boolean measureXcheck = false;
        boolean measureZcheck = false;
        int multiMeasureIndex = 0;
        // Classifies every design axis by element id. The first axis for a column name goes into
        // finalResultAxis, later ones into axisHashmap; x, y or 1, and z axes are counted, and
        // each y or 1 axis adds its region type and a secondary flag. Axes x:[Year], z:[Country],
        // y:[Revenue], y:[Cost] give Year to x, Country to z, Revenue and Cost to y, one x, one z
        // and two series. Axes 2, 3 and 4 are only mapped.
        for (Axis axisCount : axisList) {
            count++;
            // The measure-names pseudo dimension is mapped under its own name and not counted as x
            // or z. On x, multiMeasureIndex is its 1-based position among all axes; on z, the
            // number of z axes seen before it.
            if (axisCount.getFormula().equals("=\"MeasureNamesAsDimension\"")) {
                finalResultAxis.put("MeasureNamesAsDimension", axisCount.getElementId());
                if (axisCount.getElementId().equals("x")) {
                    multiMeasureIndex = count;
                    measureXcheck = true;
                } else if (axisCount.getElementId().equals("z")) {
                    multiMeasureIndex = zCount;
                    measureZcheck = true;
                }
                measureNames = true;
                continue;
            }

            // The column name is the bracketed part of the formula, so =[Revenue] gives Revenue,
            // which is later matched against header texts.
            String key = processFormula(axisCount.getFormula());
            if (!finalResultAxis.containsKey(key)) {
                if (axisCount.getElementId().equals("x")) {
                    // position ends as the 1-based index of the last x axis, which decides where
                    // the measure-name column goes.
                    position = count;
                    xCount++;
                } else if (axisCount.getElementId().equals("y") || axisCount.getElementId().equals("1")) {
                    yCount++;
                    regionTypes.add(axisCount.getRegionType());
                    if ("SecondaryValues".equalsIgnoreCase(axisCount.getElementName())) {
                        secondaryFlags.add(true);
                    } else {
                        secondaryFlags.add(false);
                    }
                } else if (axisCount.getElementId().equals("z")) {
                    zCount++;
                    zDimensionCount++;
                }

                finalResultAxis.put(key, axisCount.getElementId());
            } else {
                // A repeated column name keeps its first axis in finalResultAxis and its latest
                // repeat here; the row loop consumes that repeat once per row.
                axisHashmap.put(key, axisCount.getElementId());
                if (axisCount.getElementId().equals("x")) {
                    position = count;
                    xCount++;
                } else if (axisCount.getElementId().equals("z")) {
                    zCount++;
                    zDimensionCount++;
                } else if (axisCount.getElementId().equals("y") || axisCount.getElementId().equals("1")) {
                    yCount++;
                    regionTypes.add(axisCount.getRegionType());
                    if ("SecondaryValues".equalsIgnoreCase(axisCount.getElementName())) {
                        secondaryFlags.add(true);
                    } else {
                        secondaryFlags.add(false);
                    }
                }
            }
        }

        // seriesCount equals the number of y and 1 axes, and so the number of entries added to
        // regionTypes and secondaryFlags in this run.
        seriesCount = yCount;
        // Pie, bubble and bar charts are treated as non-hierarchy from here on, whatever was set
        // before.
        if (chartType.equals("pie") || chartType.equals("bubble") || (chartType.equals("bar")) || (chartType
                .equals("bar"))) {
            setIsHierarchyChart(false);
        }
        // A hierarchy chart is multi-series when it has any z axis or more than one measure; the
        // flag is cleared again later when the first row has three entries or fewer.
        if (hierarchyChart) {
            if ((zCount > 0) || (yCount > 1)) {
                multiCharts = true;
            } else {
                multiCharts = false;
            }
        }
        ArrayList<Row> xAndyAndZAxisRows = xAndyAxisRows;
        List<Row> headers = this.headerRow;
        ArrayList<Row> zundZyAxisRows = new ArrayList<Row>();
        List<Row> xandZheaders = headerRows;
        // With measure names as a dimension, each row is unpivoted into one row per measure:
        // dimension cells, a cell with that measure's header text, then that measure's value cell.
        // oldCount is the number of dimension columns, so measures start at that index. Header
        // [Year, Revenue, Cost] and row [2020, 10, 20] give [2020, Revenue, 10] and [2020, Cost,
        // 20] when the measure names follow the last x axis.
        if (measureNames) {
            ArrayList<String> dupTionCords = new ArrayList<String>();
            int oldCount = xCount + zDimensionCount;
            for (int row = oldCount; row < headers.get(0).getCells().size(); row++) {
                dupTionCords.add(headers.get(0).getCells().get(row).getText());
            }

            ArrayList<Row> newRow = new ArrayList<Row>();
            ArrayList<Row> duplicateMeasuresCords = new ArrayList<Row>();
            int index = 0;
            for (int row = 0; row < xAndyAndZAxisRows.size(); row++) {
                for (int col = oldCount; col < oldCount + yCount; col++) {
                    Cell cell = new Cell();
                    newRow.add(new Row());
                    // Placement of the measure-name cell: after every dimension cell when its axis
                    // follows the last x axis, after the first zDimensionCount cells when it is on
                    // x before that, and first when it is on z.
                    if (multiMeasureIndex > position) {
                        for (int col1 = 0; col1 < oldCount; col1++) {
                            cell = (xAndyAndZAxisRows.get(row).getCells().get(col1));
                            newRow.get(index).addCell(cell);
                        }
                        cell = new Cell();
                        cell.setText(headers.get(0).getCells().get(col).getText());
                        cell.setDrillCtx("");
                        newRow.get(index).addCell(cell);
                    } else if (measureXcheck) {
                        for (int col1 = 0; col1 < zDimensionCount; col1++) {
                            cell = (xAndyAndZAxisRows.get(row).getCells().get(col1));
                            newRow.get(index).addCell(cell);
                        }
                        cell = new Cell();
                        cell.setText(headers.get(0).getCells().get(col).getText());
                        cell.setDrillCtx("");
                        newRow.get(index).addCell(cell);
                        for (int col1 = zDimensionCount; col1 < oldCount; col1++) {
                            cell = new Cell();
                            cell = (xAndyAndZAxisRows.get(row).getCells().get(col1));
                            newRow.get(index).addCell(cell);
                        }
                    } else {

                        cell = new Cell();
                        cell.setText(headers.get(0).getCells().get(col).getText());
                        cell.setDrillCtx("");
                        newRow.get(index).addCell(cell);
                        for (int col1 = 0; col1 < oldCount; col1++) {
                            cell = new Cell();
                            cell = (xAndyAndZAxisRows.get(row).getCells().get(col1));
                            newRow.get(index).addCell(cell);
                        }
                    }

                    cell = xAndyAndZAxisRows.get(row).getCells().get(col);
                    newRow.get(index).addCell(cell);
                    index++;
                }
            }

            // Rows are regrouped by measure only when measure names sit on x ahead of the last x
            // axis; for measure names on z the test compares against 0, and the index is never
            // negative, so that case takes the else branch.
            if (multiMeasureIndex < (measureXcheck ? position : 0)) {
                // Null placeholders, one per row, are added first and removed after the walk.
                for (int row = 0; row < newRow.size(); row++) {
                    duplicateMeasuresCords.add(null);
                }

                // walk the rows measure by measure, keeping each row once
                int measureCol = (yCount - 1) * -1, measureRow = 0;
                // Steps yCount rows apart to take one measure from every source row; when the step
                // passes the end, row is reset so the next step lands on the next measure, and
                // rows already taken are skipped. With two measures, r0 to r3 = (row1, M1), (row1,
                // M2), (row2, M1), (row2, M2) come out as r0, r2, r1, r3.
                for (int row = 0; row < newRow.size(); row += yCount) {
                    if (!(duplicateMeasuresCords.contains(newRow.get(row)))) {
                        duplicateMeasuresCords.add(newRow.get(row));
                    }

                    measureRow = row + yCount;
                    if (measureRow > newRow.size() - 1) {
                        row = measureCol++;
                    }
                }

                duplicateMeasuresCords.removeAll(Collections.singleton(null));
                // The header copy gains a MeasureNamesAsDimension cell at index oldCount. The new
                // cell is added at the end when the copy holds exactly col cells, so it lands at
                // index col, just before the original header at col.
                if (measureXcheck) {
                    for (int col = 0; col < headers.get(0).getCells().size(); col++) {

                        if (col == oldCount) {
                            xandZheaders.get(0).getCells().add(new Cell());
                            xandZheaders.get(0).getCells().get(col).setText("MeasureNamesAsDimension");
                        }
                        xandZheaders.get(0).getCells().add(headers.get(0).getCells().get(col));
                    }
                } else {
                    for (int col = 0; col < headers.get(0).getCells().size(); col++) {

                        if (col == zDimensionCount) {
                            xandZheaders.get(0).getCells().add(new Cell());
                            xandZheaders.get(0).getCells().get(col).setText("MeasureNamesAsDimension");
                        }
                        xandZheaders.get(0).getCells().add(headers.get(0).getCells().get(col));
                    }
                }

                zundZyAxisRows = duplicateMeasuresCords;
            } else {
                // Without regrouping, the MeasureNamesAsDimension header cell goes in at index
                // zDimensionCount instead.
                for (int col = 0; col < headers.get(0).getCells().size(); col++) {

                    if (col == zDimensionCount) {
                        xandZheaders.get(0).getCells().add(new Cell());
                        xandZheaders.get(0).getCells().get(col).setText("MeasureNamesAsDimension");
                    }
                    xandZheaders.get(0).getCells().add(headers.get(0).getCells().get(col));

                }

                zundZyAxisRows = newRow;
            }

            // virtualDimension records where the measure names went: 1 on x after the last x axis,
            // 2 on x before it, 3 on z when at least one z axis precedes them; otherwise it is not
            // written.
            if (measureXcheck) {
                if (multiMeasureIndex > position) {
                    setVirtualDimension(1);
                } else {
                    setVirtualDimension(2);
                }

            } else if (measureZcheck) {
                if (multiMeasureIndex > 0) {
                    setVirtualDimension(3);
                }
            }
        } else {
            // Without measure names, the rows and headers are used as given.
            zundZyAxisRows = xAndyAndZAxisRows;
            xandZheaders = headers;
        }

        ArrayList<Row> pieRows = zundZyAxisRows;
        // For pie charts buildPieRows checks the values; its flipped rows are used only when every
        // value was zero or negative, otherwise the unchanged rows are.
        if (chartType.equals("pie")) {
            ArrayList<Row> finalList = null;
            pieRows = buildPieRows(zundZyAxisRows);
            if (pieAllNegative) {
                finalList = pieRows;
            } else {
                finalList = zundZyAxisRows;
            }
            pieRows = finalList;
        }
        // Set from the type given by the caller; the later conversion of mixed charts to
        // combined_bar_line does not change this flag.
        if (chartType.equals("combined_bar_line") || (chartType.equals("dual_combined_bar_line"))
                || (chartType.equals("dual_bar"))) {
            chartAxisVisibleFlag = true;
        }
        List<Row> headerRows2 = xandZheaders;
        HashMap<String, String> hierarchyRow = new HashMap<String, String>();
        ArrayList<HashMap<String, String>> curIDs = new ArrayList<HashMap<String, String>>();
        // Hierarchy cells are first cut to the part after their last ';', so World;Europe becomes
        // Europe, and then prefixed with their parent's stored path, so cells whose parent
        // appeared on an earlier row hold their full path.
        if (hierarchyChart) {
            for (int i = 0; i < pieRows.size(); i++) {
                List<Cell> cells = pieRows.get(i).getCells();

                for (int k = 0; k < cells.size(); k++) {
                	if(cells.get(k).isHCell() ){
                		String hierarchyText =  cells.get(k).getText();
                		if(hierarchyText.contains((";"))){
                			hierarchyText = hierarchyText.substring(hierarchyText.lastIndexOf(';') + 1);
                		}
                		cells.get(k).setText(hierarchyText);
                	}
                }
            }
            // categoryLevel becomes the deepest row: a row counts one for a root hierarchy cell
            // (null or "null" parent id), the number of path parts for a cell whose parent was
            // found, and one for each other x or z column. Rows World (id A), Europe (id B, parent
            // A), France (parent B) become World, World;Europe and World;Europe;France, so
            // categoryLevel is 3.
            categoryLevel = 1;
            int tempCount = 0;

            for (int row = 0; row < pieRows.size(); row++) {
                List<Cell> currentRow = pieRows.get(row).getCells();
                if (tempCount > categoryLevel) {
                    categoryLevel = tempCount;
                }
                tempCount = 0;

                for (int col = 0; col < currentRow.size(); col++) {
                    HashMap<String, String> idMap = null;
                    if (currentRow.get(col).isHCell()) {
                        HCellAttributes hCellAttributesObj = currentRow.get(col).getHCellAttr();
                        // curIDs keeps, per column, a map from member id to the full path built on
                        // earlier rows; a non-hierarchy cell stores null for its column, clearing
                        // that map.
                        if (curIDs.size() > 0 && curIDs.size() > col && curIDs.get(col) != null) {
                            idMap = curIDs.get(col);
                        } else {
                            idMap = new HashMap<String, String>();
                        }
                        if ((hCellAttributesObj.getMpid() == null) || "null".equalsIgnoreCase(hCellAttributesObj.getMpid())) {
                            tempCount++;
                        } else {
                            // A cell whose parent id is not found keeps its short text and adds
                            // nothing to the depth.
                            if (!idMap.isEmpty()) {
                                if (idMap.get(hCellAttributesObj.getMpid()) != null) {
                                    currentRow.get(col).setText(
                                            idMap.get(hCellAttributesObj.getMpid()) + ";"
                                                    + currentRow.get(col).getText());
                                    tempCount += currentRow.get(col).getText().toString().split(";").length;
                                }
                            }
                        }

                        // Stored after prefixing, so a later child finds its parent's full path.
                        idMap.put(hCellAttributesObj.getMid(), currentRow.get(col).getText());

                        // Removing and then adding at the same index replaces the column's map; on
                        // the first row the list grows one column at a time, so the add index is
                        // always in range.
                        if (curIDs.size() > 0 && curIDs.size() > col) {
                            curIDs.remove(col);
                        }
                    } else {
                        String key = finalResultAxis.get(headerRows2.get(0).getCells().get(col).getText());
                        if (("x".equals(key)) || ("z".equals(key))) {
                            tempCount++;
                        }

                        if (curIDs.size() > 0 && curIDs.size() > col) {
                            curIDs.remove(col);
                        }
                    }
                    curIDs.add(col, idMap);
                }
            }
            // The deepest count is compared at the start of each row, so the last row is compared
            // here.
            if (tempCount > categoryLevel) {
                categoryLevel = tempCount;
            }
        }

        int count1 = 0;

        // Each row becomes one JSON array. Per row the axis counters restart, lastRowValu collects
        // cell values per axis key as text ending in '/', the drill strings collect drill ids, and
        // dup is a fresh copy of axisHashmap so a repeated column name is consumed once per row.
        for (int row = 0; row < pieRows.size(); row++) {
            xCountValue = 0;
            zCountValue = 0;
            yCountValue = 0;
            oneCountValue = 0;
            twoCountValue = 0;
            HashMap<String, String> lastRowValu = new HashMap<String, String>();
            String yansYdup = "";
            lastRowValu.put("x", "");
            lastRowValu.put("y", "");
            lastRowValu.put("z", "");
            lastRowValu.put("1", "");
            lastRowValu.put("2", "");
            lastRowValu.put("3", "");
            lastRowValu.put("4", "");
            JSONObject drillObjectX = new JSONObject();
            JSONObject drillObjectZ = new JSONObject();
            JSONObject drillObjectY = new JSONObject();
            JSONObject drillObjectY1 = new JSONObject();
            List<Cell> cells = pieRows.get(row).getCells();
            String value = "";
            String zvalue = "";
            String value2 = "";
            String value3 = "";
            String drillDataX = "";
            String drillDataZ = "";
            String drillDataY = "";
            String drillDataY1 = "";
            String value1 = "";
            String yY = "";
            boolean flag = true;

            HashMap<String, String> dup = (HashMap<String, String>) axisHashmap.clone();
            for (int col = 0; col < cells.size(); col++) {
                String key = "", text = "";
                // The header at the same column index names the cell, so rows must follow the
                // header's column order, and its axis key comes from finalResultAxis.
                text = headerRows2.get(0).getCells().get(col).getText();
                key = finalResultAxis.get(text);

                // A column with no name or no axis makes the table unsupported and ends the whole
                // method; pie charts only require the name, since they assign keys by position.
                if ((key == null) || (text == null)) {
                    if (chartType.equals("pie")) {
                        if (text == null) {
                            setContentNotSupported(true);
                            return false;
                        }
                    } else {
                        setContentNotSupported(true);
                        return false;
                    }
                }

                // With repeated names, the first column carrying a repeated name takes its
                // repeat's axis, turned into z unless it is a measure; other dimension columns are
                // forced to x, and bubble charts keep their keys. Header [Year, Year, Revenue]
                // with axes x:[Year] and z:[Year] makes the first Year z, the second x, and
                // Revenue stays y.
                if ((axisHashmap.size() != 0)) {
                    if (dup.containsKey(text)) {
                        key = (!(chartType.equals("bubble")) && (!dup.get(text).equals("y")) && !(dup.get(text)
                                .equals("1")) ? "z" : dup.get(text));
                        dup.remove(text);
                    } else if ((!(chartType.equals("bubble")) && (!key.equals("y")) && !(key.equals("1")))) {
                        key = "x";

                    }
                }

                if (key != null) {
                    // Columns on axes 3 and 4 mark the bubble chart as having height and shape;
                    // the flags stay set for later rows and for the XML.
                    if (chartType.equals("bubble")) {
                        if (key.equals("3")) {
                            bubbleHeight = true;
                        }
                        if (key.equals("4")) {
                            bubbleShape = true;
                        }
                    }

                    // Pie charts ignore the design axes here: the last column is the value and
                    // every other column a category.
                    if (chartType.equals("pie")) {
                        if (col == (cells.size() - 1)) {
                            key = "y";

                        } else {
                            key = "x";

                        }
                    }

                    // Dual types treat axis 1 as another y series.
                    if (((chartType.equals("dual_combined_bar_line") || (chartType.equals("dual_bar"))))
                            && (key.equals("1"))) {
                        key = "y";

                    }

                    Cell cell = cells.get(col);
                    // Categories prefer the display text; measures prefer the raw value and keep
                    // their display text in yY, value1, value2, value3 or value, and each y text,
                    // plus axis 1 text for combination types, is appended to yansYdup with '/' for
                    // the tooltips.
                    String j = cell.getText();
                    if (j == null) {
                        j = cell.getRawVal();
                    }

                    if (key.equals("y")) {
                        j = cell.getRawVal();
                        if (j == null) {
                            j = cell.getText();
                        }

                        yY = cell.getText();
                        yansYdup = yansYdup + yY + "/";
                    }

                    if (key.equals("1")) {
                        j = cell.getRawVal();
                        if (j == null) {
                            j = cell.getText();
                        }
                        value1 = cell.getText();
                        if (chartType.equals("combined_bar_line") || (chartType.equals("dual_combined_bar_line"))
                                || (chartType.equals("dual_bar"))) {
                            yY = cell.getText();
                            yansYdup = yansYdup + yY + "/";
                        }
                    }
                    if (key.equals("2")) {
                        j = cell.getRawVal();
                        if (j == null) {
                            j = cell.getText();
                        }
                        value2 = cell.getText();
                    }
                    if (key.equals("3")) {
                        j = cell.getRawVal();
                        if (j == null) {
                            j = cell.getText();
                        }
                        value3 = cell.getText();
                    }
                    if (key.equals("4")) {
                        j = cell.getRawVal();
                        if (j == null) {
                            j = cell.getText();
                        }
                        value = cell.getText();
                    }

                    // A measure value that does not parse as a number is blanked, so N/A becomes
                    // the empty string; a missing measure or a missing category becomes a single
                    // space.
                    if ((j != null) && (key.equals("y") || key.equals("1") || key.equals("2") || key.equals("3"))) {
                        try {
                            Double.parseDouble(j);
                        } catch (NumberFormatException e) {
                            j = "";
                        }

                    }

                    if ((j == null)
                            && (key.equals("y") || key.equals("1") || key.equals("2") || key.equals("3"))) {
                        j = " ";

                    }

                    if ((j == null) && (key.equals("x") || key.equals("z") || key.equals("4"))) {
                        j = " ";
                    }

                    // The first z column of the row names the color legend and, for bubble charts,
                    // gives the value written just before the joined z values.
                    if ((j != null) && key.equals("z") && flag) {
                        this.setColorDisplayName(text);
                        zvalue = j;
                        flag = false;
                    }

                    if (j != null) {
                        // Values join per key, so two x columns 2020 and Q1 give 2020/Q1/; the
                        // trailing '/' is cut when the row array is built.
                        lastRowValu.put(key, lastRowValu.get(key) + j + "/");
                    }
                    // Drill strings join drill id and text, or drill context for y, with #$$$# and
                    // end each item with #|||#; y also builds a second string with
                    // NO_DATA_REQUIRED. The counters tell which axes the row actually used.
                    if (key.equals("x")) {
                        drillDataX += cell.getDrillDefId() + "#$$$#" + cell.getText() + "#|||#";
                        xCountValue++;
                    } else if (key.equals("z")) {
                        drillDataZ += cell.getDrillDefId() + "#$$$#" + cell.getText() + "#|||#";
                        zCountValue++;
                    } else if (key.equals("y")) {
                        drillDataY += cell.getDrillDefId() + "#$$$#" + cell.getDrillCtx() + "#|||#";
                        drillDataY1 += cell.getDrillDefId() + "#$$$#NO_DATA_REQUIRED#|||#";
                        yCountValue++;
                    } else if (key.equals("1")) {
                        oneCountValue++;
                    } else if (key.equals("2")) {
                        twoCountValue++;
                    }
                }
            }
            try {
                // The trailing 5-character #|||# is cut, so d1#$$$#2020#|||# becomes d1#$$$#2020;
                // an empty string adds no v entry.
                if (drillDataX.length() > 5) {
                    drillObjectX.put("v", (drillDataX.substring(0, drillDataX.length() - 5)));
                }
                if (drillDataZ.length() > 5) {
                    drillObjectZ.put("v", (drillDataZ.substring(0, drillDataZ.length() - 5)));
                }
                if (drillDataY.length() > 5) {
                    drillObjectY.put("v", (drillDataY.substring(0, drillDataY.length() - 5)));
                    drillObjectY1.put("v", (drillDataY1.substring(0, drillDataY1.length() - 5)));
                }
            } catch (JSONException e) {
                MobiDbUtility.sdmLogger.e(logTag, Arrays.toString(e.getStackTrace()));
            }
            JSONArray vc = new JSONArray();
            // A row with no x column (except in bubble charts), no y column, or for bubbles no
            // column on axis 1 or 2 makes the table unsupported and ends the method.
            if ((xCountValue == 0) && !(chartType.equals("bubble"))) {
                setContentNotSupported(true);
                return false;
            }
            if (yCountValue == 0) {
                setContentNotSupported(true);
                return false;
            }
            if (chartType.equals("bubble")) {
                if ((oneCountValue == 0) || (twoCountValue == 0)) {
                    setContentNotSupported(true);
                    return false;
                }

            }
            // Each loop picks one key, so entries follow loop order whatever the HashMap order.
            // The != "" test compares references: it is false only for the untouched "" put at the
            // row start, so keys that got no cell are skipped. A bubble row reads y, its text, 1,
            // its text, x, 2, its text, the first z value, joined z, 4, its text, 3, its text.
            if (chartType.equals("bubble")) {
                for (Map.Entry<String, String> entry : lastRowValu.entrySet()) {
                    if (entry.getKey().equals("y") && (entry.getValue() != "")) {
                        vc.put(entry.getValue().substring(0, entry.getValue().length() - 1));
                        vc.put(yY);
                    }
                }

                for (Map.Entry<String, String> entry : lastRowValu.entrySet()) {
                    if (entry.getKey().equals("1") && (entry.getValue() != "")) {
                        vc.put(entry.getValue().substring(0, entry.getValue().length() - 1));
                        vc.put(value1);
                    }
                }
            }

            // The joined x value also keys drillContextX and drillContextY, so a later row with
            // the same x value replaces the earlier drill objects.
            for (Map.Entry<String, String> entry : lastRowValu.entrySet()) {
                if (entry.getKey().equals("x") && (entry.getValue() != "")) {
                    String xValue = (entry.getValue()).substring(0, (entry.getValue()).length() - 1);
                    vc.put(xValue);
                    drillContextX.put(xValue, drillObjectX);
                    drillContextY.put(xValue, drillObjectY);
                }
            }
            if (chartType.equals("bubble")) {
                for (Map.Entry<String, String> entry : lastRowValu.entrySet()) {
                    if (entry.getKey().equals("2") && (entry.getValue() != "")) {
                        vc.put(entry.getValue().substring(0, entry.getValue().length() - 1));
                        vc.put(value2);
                    }
                }
            }
            // zValue keeps the joined z value for the measure split that follows; it keys
            // drillContextZ and also overwrites drillContextY for that value.
            String zValue = null;
            for (Map.Entry<String, String> entry : lastRowValu.entrySet()) {
                if (entry.getKey().equals("z") && (entry.getValue() != "")) {
                    zValue = (entry.getValue()).substring(0, (entry.getValue()).length() - 1);
                    if (chartType.equals("bubble")) {
                        vc.put(zvalue);
                    }

                    vc.put(zValue);
                    drillContextZ.put(zValue, drillObjectZ);
                    drillContextY.put(zValue, drillObjectY);
                }
            }
            if (chartType.equals("bubble")) {
                for (Map.Entry<String, String> entry : lastRowValu.entrySet()) {
                    if (entry.getKey().equals("4") && (entry.getValue() != "")) {
                        vc.put(entry.getValue().substring(0, entry.getValue().length() - 1));
                        vc.put(value);
                    }
                }

                for (Map.Entry<String, String> entry : lastRowValu.entrySet()) {
                    if (entry.getKey().equals("3") && (entry.getValue() != "")) {
                        vc.put(entry.getValue().substring(0, entry.getValue().length() - 1));
                        vc.put(value3);
                    }
                }
            }
            // For other charts the measures follow the categories. A single measure adds its raw
            // value and its display text, or the raw value twice when the text contains ###.
            // Several measures in one row, joined with '/', are split into one array per measure,
            // and insert is cleared because those arrays are grouped directly.
            boolean insert = true;
            if (!chartType.equals("bubble")) {
                for (Map.Entry<String, String> entry : lastRowValu.entrySet()) {
                    if ((entry.getKey().equals("y") || entry.getKey().equals("1")) && (entry.getValue() != "")) {
                        String yValue = (entry.getValue()).substring(0, (entry.getValue()).length() - 1);
                        if (yValue.contains("/")) {
                            // With x and z, each measure gives [x, z/measure header, value, text]:
                            // x 2020, z France, Revenue 10 and Cost 20 give [2020, France/Revenue,
                            // 10, ...] and [2020, France/Cost, 20, ...]. The drill object under
                            // the z value moves to each combined label. Measure headers are read
                            // at xCountValue + zCountValue + n, right after the dimension columns.
                            if (vc.length() > 1) {
                                try {
                                    String xLab = vc.getString(1);
                                    String[] lablistY = yValue.split("/");
                                    String[] y1TooltipList = yansYdup.split("/");
                                    ArrayList<String> labelList = new ArrayList<String>();
                                    ArrayList<String> measureList = new ArrayList<String>();
                                    for (int w = 0; w < lablistY.length; w++) {
                                        if (!(lablistY[w].equals(""))) {
                                            labelList.add(lablistY[w]);
                                            measureList.add(y1TooltipList[w] != null
                                                    && y1TooltipList[w].contains("###") ? lablistY[w]
                                                    : y1TooltipList[w]);
                                        }
                                    }

                                    JSONArray temp = new JSONArray();
                                    temp.put(vc.getString(0));

                                    String zKey = "";
                                    drillObjectZ = drillContextZ.get(zValue);
                                    drillContextZ.remove(zValue);
                                    for (int n = 0; n < labelList.size(); n++) {
                                        String latLab = headerRows2.get(0).getCells()
                                                .get(xCountValue + zCountValue + n).getText();
                                        temp.put(xLab + "/" + latLab);
                                        temp.put(labelList.get(n));
                                        temp.put(measureList.get(n));
                                        drillContextZ.put(xLab + "/" + latLab, drillObjectZ);
                                        try {
                                            zKey = temp.getString(0);
                                        } catch (JSONException e) {
                                            logger.e(logTag, "Error=" + e);
                                            zKey = "";
                                        }

                                        if (!chartHashMap.containsKey(zKey)) {
                                            chartHashMap.put(zKey, new ArrayList<JSONArray>());
                                        }
                                        chartHashMap.get(zKey).add(temp);
                                        if (n != labelList.size() - 1) {
                                            temp = new JSONArray();
                                            temp.put(zKey);
                                        }

                                    }
                                    // count1 records the length of the last array built, used only
                                    // when the first chartJsonData entry cannot be read.
                                    count1 = temp.length();
                                    insert = false;
                                } catch (JSONException e) {
                                    logger.e(logTag, "Error=" + e);
                                }
                            } else if (vc.length() == 1) {
                                String[] lablistY = yValue.split("/");
                                String[] y1TooltipList = yansYdup.split("/");
                                ArrayList<String> labelList = new ArrayList<String>();
                                ArrayList<String> measureList = new ArrayList<String>();
                                for (int w = 0; w < lablistY.length; w++) {
                                    if (!(lablistY[w].equals(""))) {
                                        labelList.add(lablistY[w]);
                                        measureList.add(y1TooltipList[w] != null && y1TooltipList[w].contains("###") ? lablistY[w] : y1TooltipList[w]);
                                    }
                                }

                                for (int n = 0; n < labelList.size(); n++) {
                                    String latLab = headerRows2.get(0).getCells()
                                            .get(xCountValue + zCountValue + n).getText();
                                    vc.put(latLab);
                                    vc.put(labelList.get(n));
                                    vc.put(measureList.get(n));
                                    drillContextZ.put(latLab, drillObjectY1);
                                    String zKey = "";
                                    try {
                                        zKey = vc.getString(0);
                                    } catch (JSONException e) {
                                        logger.e(logTag, "Error=" + e);
                                    }
                                    if (!chartHashMap.containsKey(zKey)) {
                                        chartHashMap.put(zKey, new ArrayList<JSONArray>());
                                    }
                                    chartHashMap.get(zKey).add(vc);
                                    if (n != labelList.size() - 1) {
                                        vc = new JSONArray();
                                        vc.put(zKey);
                                    }

                                }
                                count1 = vc.length();
                                insert = false;
                            }
                        } else {
                            // The measure is appended only when the first entry is a non-empty
                            // string.
                            try {
                                if (!(vc.get(0).toString().equals(""))) {
                                    String tooltip = yansYdup.substring(0, yansYdup.length() - 1);
                                    vc.put(yValue);
                                    if ((tooltip != null) && (tooltip.contains("###"))) {
                                        vc.put(yValue);
                                    } else {
                                        vc.put(tooltip);
                                    }
                                }
                            } catch (JSONException e) {
                                logger.e(logTag, "Error=" + e);
                            }
                        }
                    }
                }
            }

            // Arrays not already grouped by the measure split are added to the group of their
            // first entry.
            if (insert) {
                if (count1 == 0) {
                    count1 = vc.length();
                }
                String zKey = "";
                try {
                    zKey = vc.getString(0);
                    if (!chartHashMap.containsKey(zKey)) {
                        chartHashMap.put(zKey, new ArrayList<JSONArray>());
                    }
                    chartHashMap.get(zKey).add(vc);
                } catch (JSONException e) {
                    logger.e(logTag, "Error=" + e);
                }
            }
        }

        // With several series a surface region makes the table unsupported. A combination type
        // counts as mixed when any region other than a first "default" one is not bars; a column,
        // stackedcolumn, bar or dual_bar type counts as mixed when any region is lines.
        boolean barChaartsExist = true;
        if (seriesCount > 1) {
            for (int i = 0; i < regionTypes.size(); i++) {
                String type = regionTypes.get(i);
                if ("surfaces".equalsIgnoreCase(type)) {
                    setContentNotSupported(true);
                    return false;
                }
                if ((chartType.equals("combined_bar_line")) || (chartType.equals("dual_combined_bar_line"))) {
                    if (!"bars".equalsIgnoreCase(type) && (!"default".equalsIgnoreCase(type) || i != 0)) {
                        barChaartsExist = false;
                    }
                } else if (((chartType.equals("stackedcolumn")) || (chartType.equals("column")) || (chartType
                        .equals("bar")) || (chartType.equals("bar")) || (chartType.equals("dual_bar")))
                        && "lines".equalsIgnoreCase(type)) {
                    barChaartsExist = false;
                }
            }

        }

        // A mixed chart is drawn as combined_bar_line, and a mixed bar chart also sets
        // horizontalBars so its layers are written as bar and verticalline; a column chart with
        // regions bars and lines becomes combined_bar_line.
        if (!barChaartsExist && chartType.equals("bar")) {
            horizontalBars = true;
        }

        if (!barChaartsExist) {
            chartType = "combined_bar_line";
        }
        if (chartType.equals("combined_bar_line") || (chartType.equals("dual_combined_bar_line"))
                || (chartType.equals("dual_bar"))) {
            // Lays out combination data as one array of rows per series: within each category
            // group the n-th row goes to region n, wrapping around, which matches the
            // one-array-per-measure split. With global stacking every bar row goes to the first
            // bar region instead.
            ArrayList<JSONArray> regionList = new ArrayList<JSONArray>();
            for (int j = 0; j < seriesCount; j++) {
                regionList.add(new JSONArray());
            }
            ArrayList<JSONArray> rowDataSets = null;
            for (Map.Entry<String, ArrayList<JSONArray>> entry : chartHashMap.entrySet()) {
                rowDataSets = entry.getValue();
                int i = 0;
                boolean b = true;
                int sharedBar = 0;
                for (JSONArray rowDatSet : rowDataSets) {
                    if (i >= regionList.size()) {
                        i = 0;
                    }
                    JSONArray RowLable = rowDatSet;

                    // Hierarchy rows are widened so the path in entry 0 fills categoryLevel
                    // columns, padded with empty strings, and ';' in other entries becomes '/';
                    // with categoryLevel 3, World;Europe becomes World, Europe and an empty
                    // column. On a JSON error the row is used as it was.
                    if (hierarchyChart) {
                        RowLable = new JSONArray();
                        String[] s = null;
                        try {
                            for (int col = 0; col < rowDatSet.length(); col++) {
                                if (col == 0) {
                                    s = ((String) rowDatSet.get(0)).split(";");

                                    for (int j = 0; j < categoryLevel; j++) {
                                        RowLable.put((j < s.length ? s[j] : ""));
                                    }
                                } else {
                                    RowLable.put(rowDatSet.get(col).toString().replaceAll(";", "/"));
                                }
                            }
                        } catch (JSONException e) {
                            logger.e(logTag, "Error=" + e);
                            RowLable = rowDatSet;
                        }
                    }
                    JSONArray arr = null;
                    arr = regionList.get(i);
                    if ("bars".equalsIgnoreCase(regionTypes.get(i))) {
                        if ("Globally Stacked Chart".equalsIgnoreCase(this.props.getyAxis().getStackedState())) {
                            if (b) {
                                b = false;
                                sharedBar = i;
                            }
                            arr = regionList.get(sharedBar);
                        }
                    }
                    arr.put(RowLable);
                    i++;
                }
            }

            // More than 300 rows over all regions ends the method with false without marking
            // content unsupported. Empty regions, such as bar regions merged by stacking, are not
            // added, so chartJsonData can hold fewer arrays than seriesCount.
            int totalLength = 0;
            int arraylength = 0;
            for (JSONArray reg : regionList) {
                if (reg != null) {
                    arraylength = reg.length();
                }

                totalLength += arraylength;
                if (totalLength > 300) {
                    return false;
                }

                if ((reg != null) && (reg.length() > 0)) {
                    chartJsonData.put(reg);
                }
            }
        } else {
            // Non-combination data is a flat list of row arrays in group order, with hierarchy
            // rows widened as for combination charts; more than 300 rows also ends the method with
            // false.
            if (hierarchyChart) {
                ArrayList<JSONArray> rowDataSets = null;
                for (Map.Entry<String, ArrayList<JSONArray>> entry : chartHashMap.entrySet()) {
                    rowDataSets = entry.getValue();
                    for (JSONArray rowDataSet : rowDataSets) {
                        JSONArray RowLable = new JSONArray();
                        String[] s = null;
                        try {
                            for (int col = 0; col < rowDataSet.length(); col++) {
                                if (col == 0) {
                                    s = ((String) rowDataSet.get(0)).split(";");

                                    for (int j = 0; j < categoryLevel; j++) {
                                        RowLable.put((j < s.length ? s[j] : ""));
                                    }
                                } else {
                                    RowLable.put(rowDataSet.get(col).toString().replaceAll(";", "/"));
                                }
                            }
                        } catch (JSONException e) {
                            logger.e(logTag, "Error=" + e);
                        }
                        chartJsonData.put(RowLable);
                    }
                }
                if (chartJsonData.length() > 300) {
                    return false;
                }
            } else {

                ArrayList<JSONArray> rowDataSets = null;
                for (Map.Entry<String, ArrayList<JSONArray>> entry : chartHashMap.entrySet()) {
                    rowDataSets = entry.getValue();
                    for (JSONArray rowDataSet : rowDataSets) {
                        chartJsonData.put(rowDataSet);

                    }
                }

                if (chartJsonData.length() > 300) {
                    return false;
                }
            }

        }
        // Display names come from header texts by axis: x and z names form the category name,
        // primary y names the value name, secondary y and axis 1 names the series name, and z
        // names the bubble size name. Headers Year, Country, Revenue, Cost with Cost secondary
        // give Year/Country, Revenue, Cost and Country. Every header text must map to an axis
        // here.
        if (!(chartType.equals("pie")) && !(chartType.equals("bubble"))) {
            String tabTipXacd = "", tabTipYacd = "", tabTipZacd = "", tabTipY2acd = "";
            int y = 0;
            for (int i = 0; i < headerRows2.get(0).getCells().size(); i++) {
                String keyYvalue = headerRows2.get(0).getCells().get(i).getText();

                if (finalResultAxis.get(keyYvalue).equals("x")) {
                    tabTipXacd = tabTipXacd + keyYvalue + "/";

                } else if (finalResultAxis.get(keyYvalue).equals("z")) {
                    tabTipZacd = tabTipZacd + keyYvalue + "/";

                } else if (finalResultAxis.get(keyYvalue).equals("y")) {
                    // secondaryFlags is indexed by the number of y headers seen so far, matching
                    // the order in which the y axes were read.
                    if (secondaryFlags != null && secondaryFlags.size() > y && (secondaryFlags.get(y))) {
                        tabTipY2acd = tabTipY2acd + keyYvalue + "/";
                    } else {
                        tabTipYacd = tabTipYacd + keyYvalue + "/";
                    }

                    y++;
                } else if (finalResultAxis.get(keyYvalue).equals("1")) {
                    tabTipY2acd = tabTipY2acd + keyYvalue + "/";
                    y++;
                }
            }
            String title1 = null;
            // Axis titles from the chart properties win; without them, at least one x or z name
            // and one primary y name are needed for the substrings that cut the last '/'.
            if (this.xAxisTitle == null) {
                title1 = (tabTipXacd.concat(tabTipZacd)).substring(0,
                        (tabTipXacd.concat(tabTipZacd)).length() - 1);
            } else {
                title1 = this.xAxisTitle;
            }
            this.setCategoryDisplayName(title1);
            if (this.yAxisTitle == null) {
                this.setValueDisplayName(tabTipYacd.substring(0, tabTipYacd.length() - 1));
            } else {
                this.setValueDisplayName(yAxisTitle);
            }

            // The series name is set only when a secondary name exists; otherwise it keeps its
            // earlier value.
            if (tabTipY2acd != null && tabTipY2acd.length() > 0 && !tabTipY2acd.equals("")) {
                String y2title = tabTipY2acd.substring(0, tabTipY2acd.length() - 1);
                if (this.y2AxisTitle == null) {
                    this.setSeriesDisplayName(y2title);
                } else {
                    this.setSeriesDisplayName(y2AxisTitle);
                }
            }

            String z2title = (tabTipZacd.length() > 0) ? tabTipZacd.substring(0, tabTipZacd.length() - 1) : "";
            this.setBubbleSizeDisplayName(z2title);
        }

        // Bubble names: the y column names the category, axis 1 the value, 2 the bubble size, 3
        // the height, and axis 4 names are joined with '/' for the shape; for single axes the last
        // matching header wins.
        if ((chartType.equals("bubble"))) {
            String tabTipXacd = "", tabTipYacd = "", tabTipZacd = "", tabTipY2acd = "", tabTipCacd = "";
            for (int i = 0; i < headerRows2.get(0).getCells().size(); i++) {
                String keyYvalue = headerRows2.get(0).getCells().get(i).getText();

                if ((finalResultAxis.get(keyYvalue).equals("y"))) {
                    tabTipXacd = keyYvalue;

                } else if ((finalResultAxis.get(keyYvalue).equals("2"))) {
                    tabTipZacd = keyYvalue;

                } else if ((finalResultAxis.get(keyYvalue).equals("1"))) {
                    tabTipYacd = keyYvalue;

                } else if ((finalResultAxis.get(keyYvalue).equals("3"))) {
                    tabTipY2acd = keyYvalue;

                } else if ((finalResultAxis.get(keyYvalue).equals("4"))) {
                    tabTipCacd = tabTipCacd + keyYvalue + "/";
                }

            }
            if (this.xAxisTitle == null) {
                this.setCategoryDisplayName(tabTipXacd);
            } else {
                this.setCategoryDisplayName(xAxisTitle);
            }
            if (this.yAxisTitle == null) {
                this.setValueDisplayName(tabTipYacd);
            } else {
                this.setValueDisplayName(yAxisTitle);
            }
            this.setBubbleSizeDisplayName(tabTipZacd);
            tabTipCacd = (tabTipCacd.length() > 0) ? tabTipCacd.substring(0, tabTipCacd.length() - 1) : "";
            this.setShapeDisplayName(tabTipCacd);
            this.setHeightDisplayName(tabTipY2acd);
        }
        // The row length is read from the first chartJsonData entry; when there is none the JSON
        // error is logged and count1 is used.
        int noOfColumns = count1;
        try {
            noOfColumns = this.chartJsonData.getJSONArray(0).length();
        } catch (JSONException e) {
            logger.e(logTag, "Error=" + e);
        }

        // A bubble row with one column each for y, 1, 2 and z has 8 entries, plus two each for
        // shape and height, so its zoom level is 0, and an x column adds one entry and raises it
        // to 1. Other rows subtract 4: [x, y, text] gives -1 and [x, z, y, text] gives 0.
        if (chartType.equals("bubble")) {
            int minColumns = 8;
            if (bubbleShapeExists()) {
                minColumns = minColumns + 2;

            }

            if (bubbleHeightExists()) {
                minColumns = minColumns + 2;
            }

            setZoomLevels(noOfColumns - minColumns);

        } else {
            setZoomLevels(noOfColumns - 4);
        }

        // Rows longer than three entries make the chart multi-series, except bubble rows of four
        // or five entries, and a hierarchy chart keeps the value set from its axes; rows of three
        // entries or fewer clear the flag in every case.
        if (noOfColumns > 3) {
            if ((noOfColumns > 5) && chartType.equals("bubble")) {
                setIfMultiCharts(true);
            } else if (!hierarchyChart) {
                setIfMultiCharts(chartType.equals("bubble") ? false : true);
            }
        } else {
            setIfMultiCharts(false);
        }

        try {
            // Built only now because the color map reads the final chartType and the finished
            // chartJsonData; a JSON error is logged and the chart is still accepted.
            buildClrMap();
        } catch (JSONException e) {
            MobiDbUtility.sdmLogger.e(logTag, Arrays.toString(e.getStackTrace()));
        }

        // Axis line flags follow the design props resolved at the start.
        updateXAxisLineVisibility();
        updateYAxisLineVisibility();
        updateYAxis2LineVisibility();

        // Sets percent flags from the first non-empty value found: for combination types per
        // series, checking the last entry of each row in that series' region, with secondary
        // series setting the y2 flag; for other types the last entry of the first non-empty row
        // sets the y flag and the format string.
        try {
            if (!chartType.equals("bubble")) {
                if ((chartType.equals("combined_bar_line")) || (chartType.equals("dual_combined_bar_line"))
                        || (chartType.equals("dual_bar"))) {

                    for (int i = 0; i < seriesCount; i++) {
                        if (secondaryFlags.get(i)) {
                            // Secondary regions use the column count of their first row for every
                            // row, primary regions each row's own length.
                            int cols = this.chartJsonData.getJSONArray(i).getJSONArray(0).length();
                            for (int k = 0; k < this.chartJsonData.getJSONArray(i).length(); k++) {
                                String value = this.chartJsonData.getJSONArray(i).getJSONArray(k).getString(cols - 1);
                                if ((value != null) && !(value.equals("")) && !(value.equals("null"))) {
                                    if (value.endsWith("%")) {
                                        this.displayPercentForY2Axis = true;
                                    }
                                    break;
                                }
                            }
                        } else {
                            for (int k = 0; k < this.chartJsonData.getJSONArray(i).length(); k++) {
                                int cols = this.chartJsonData.getJSONArray(i).getJSONArray(k).length();
                                String value = this.chartJsonData.getJSONArray(i).getJSONArray(k).getString(cols - 1);
                                if ((value != null) && !(value.equals("")) && !(value.equals("null"))) {
                                    if (value.endsWith("%")) {
                                        this.displayPercentForYAxis = true;
                                    }
                                    break;
                                }
                            }

                        }

                    }

                } else {
                    for (int i = 0; i < this.chartJsonData.length(); i++) {
                        int columns = this.chartJsonData.getJSONArray(i).length();
                        String value = this.chartJsonData.getJSONArray(i).getString(columns - 1);
                        if ((value != null) && !(value.equals("")) && !(value.equals("null"))) {
                            if (value.endsWith("%")) {
                                this.displayPercentForYAxis = true;
                            }
                            // finding the format as per the locale for eg 1,234
                            // or 1.234 and all the values will be formatted
                            // as that format
                            String symbol = value.charAt(0) >= '0' && value.charAt(0) <= '9' ? "" : value.charAt(0)
                                    + "";
                            // Separators come from the locale of the device language, and the
                            // leading non-digit picked just before, such as $ in $1,234.50 or the
                            // minus of a negative value, becomes a prefix. English gives
                            // $###,###.00; for fr the grouping separator is forced to '.' while
                            // the decimal separator stays ',', giving ###.###,00 for an unsigned
                            // value.
                            DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale(UIUtility.getDeviceLanguage(activity
                                    .getApplicationContext())));
                            char groupingSeparator = symbols.getGroupingSeparator();
                            if ("fr".equalsIgnoreCase(UIUtility.getDeviceLanguage(activity
                                    .getApplicationContext()))) {
                                groupingSeparator = '.';

                            }
                            this.formatString = symbol + "###" + groupingSeparator + "###" + symbols.getDecimalSeparator() + "00";
                            break;
                        }
                    }
                }
            } else {
                // Bubble rows hold the y text at entry 1 and the axis 1 text at entry 3, so a
                // trailing % there sets the x and y axis percent flags.
                String value = this.chartJsonData.getJSONArray(0).getString(1);
                if ((value != null) && (value.endsWith("%"))) {
                    this.displayPercentForXAxis = true;

                }

                value = this.chartJsonData.getJSONArray(0).getString(3);
                if ((value != null) && (value.endsWith("%"))) {
                    this.displayPercentForYAxis = true;
                }

            }

        } catch (JSONException e) {
            MobiDbUtility.sdmLogger.e(logTag, Arrays.toString(e.getStackTrace()));
        }

        // Reaching this point means every row was accepted and the row count stayed within 300.
        return true;
    }

    /**
     * Sets the chart json data.
     * 
     * @param xAndyAxisRowsList
     *            the new chart json data
     */
    public void setChartJsonData(final ArrayList<Row> xAndyAxisRowsList){
    	// Stores the table rows that setChartDataSets converts; it names each cell from the header
    	// cell at the same index, so rows must follow the header's column order.
    	this.xyAxis = xAndyAxisRowsList;

    }
    
    /**
     * Sets the chart properties.
     * 
     * @param chartProperties
     *            the new chart properties
     */
    public void setChartProperties(final List<ChartProperties> chartProperties) {
        // Keys such as root/title/label or xaxis/scalingmode/axismin/value are read by
        // setChartDataSets and loadAxisScaleValues; null means no overrides and no axis limits.
        this.chartProperties = chartProperties;
    }

    /**
     * Sets the chart title.
     * 
     * @param chartTitle
     *            the new chart title
     */
    public void setChartTitle(final String chartTitle) {
    	// Must be non-null; & is replaced first so the entities added after it are not escaped
    	// again. setChartDataSets replaces this value when the design supplies a title.
    	this.chartTitle = chartTitle;
    	this.chartTitle = this.chartTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replace(">", "&gt;");
    }
    /**
     * The type is matched against lower-case names such as pie, bubble, bar, column,
     * stackedcolumn, waterfallcolumn, combined_bar_line, dual_combined_bar_line and dual_bar,
     * mostly with case-sensitive equals.
     */
    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    /**
     * Sets the free cell.
     * 
     * @param freeCell
     *            the new free cell
     */
    public void setFreeCell(final boolean freeCell) {
        this.freeCell = freeCell;
    }

    /**
     * Sets the header row.
     * 
     * @param headerRowList
     *            the new header row
     */
    public void setHeaderRow(final List<Row> headerRowList) {
        // Only the first row is read, as the list of column names.
        this.headerRow = headerRowList;
    }

    /**
     * Sets the height landscape.
     * 
     * @param heightLandscape
     *            the new height landscape
     */
    public void setHeightLandscape(final float heightLandscape) {
        this.heightLandscape = heightLandscape;
    }

    /**
     * Sets the height portrait.
     * 
     * @param heightPortrait
     *            the new height portrait
     */
    public void setHeightPortrait(final float heightPortrait) {
        this.heightPortrait = heightPortrait;
    }

    /**
     * To Check whether an axis exists or not.
     * 
     * @param props
     *            the props
     */
    public void setIfAxisVisible(List<PropsAxisTitle> props) {
        // With two entries they are read as category and value titles and the series title is set
        // hidden; with three or more, as category, series and value. Automatic and Always show a
        // title, Never hides it, and any other text, compared case-sensitively, or a list of fewer
        // than two entries leaves the flags unchanged.
        if ((props != null) && (props.size() > 1)) {
            String category = props.get(0).getContent();
            String series = "Never";
            String value = "";
            if (props.size() > 2) {
                value = props.get(2).getContent();
                series = props.get(1).getContent();
            } else {
                value = props.get(1).getContent();
            }
            if ((category.equals("Automatic")) || (category.equals("Always"))) {
                categoryTitleVisible = true;
            } else if (category.equals("Never")) {
                categoryTitleVisible = false;
            }

            if ((value.equals("Automatic")) || (value.equals("Always"))) {
                valueTitleVisible = true;
            } else if (value.equals("Never")) {
                valueTitleVisible = false;
            }
            if ((series.equals("Automatic")) || (series.equals("Always"))) {
                seriesTitleVisible = true;
            } else if (series.equals("Never")) {
                seriesTitleVisible = false;
            }
        }

    }

    /**
     * Sets the if multi charts.
     * 
     * @param multipleSeries
     *            the new if multi charts
     */
    public void setIfMultiCharts(boolean multipleSeries) {
        this.multiCharts = multipleSeries;
    }

    /**
     * Sets whether the chart is a hierarchy chart or not.
     * 
     * @param hierarchyChart
     *            the new checks if is hierarchy chart
     */
    public void setIsHierarchyChart(boolean hierarchyChart) {
        // setChartDataSets clears this for pie, bubble and bar charts; it decides the Categories
        // element, the hierarchy type prefix and the widening of row paths.
        this.hierarchyChart = hierarchyChart;
    }

    /**
     * Sets the mobile charts.
     */
    public void setMobileCharts() {
        // Builds the same XML as getMobiDesignXML but with the fixed chart name chart_1 and query
        // mobiquery, stores it in chartMetaDataXml and returns nothing; combination types pass an
        // empty query, which names layers chart_1, chart_2 and so on and points them at mobiquery.
        StringBuilder chartXML = new StringBuilder();
        if (chartType.equalsIgnoreCase("combined_bar_line") || (chartType.equals("dual_combined_bar_line"))
                || (chartType.equals("dual_bar"))) {
            getCombinationChartMetaData(chartXML, "");
        } else {
            chartXML.append("<Chart Name='chart_1' ChartType='");
            if (hierarchyChart) {
           	 chartXML.append("hierarchy" + chartType);
                chartXML.append("' SuppliedTotals= 'true' ");               
                chartXML.append(" Query='mobiquery' ");
                
                if (chartType.equalsIgnoreCase("waterfallcolumn") && props.getRoot().getShowTotal() != null) {
                    chartXML.append("ShowTotal='").append(props.getRoot().getShowTotal()).append("' ");
                }
            } else {
                if (!chartType.equalsIgnoreCase("waterfallcolumn")) {
                    chartXML.append(chartType + "' ");
                } else {
                    if (props.getRoot().getHorizontal().equalsIgnoreCase("true")) {
                        chartXML.append("waterfallbar").append("' ");
                    } else {
                        chartXML.append(chartType).append("' ");
                    }
                    if (props.getRoot().getShowTotal() != null) {
                        chartXML.append("ShowTotal='").append(props.getRoot().getShowTotal()).append("' ");
                    }
                }
            }
            if (chartType.equalsIgnoreCase("pie")) {
                chartXML.append(" PieStyle = '");
                chartXML.append(chartType);
                chartXML.append("'");
            }
            chartXML.append(" Title='");
            chartXML.append(escapeQuotes(this.chartTitle));
            chartXML.append("'>");
            String categoryColumn = "";
            if (hierarchyChart) {
                chartXML.append("<Categories display='all'>");
                for (int i = 0; i < categoryLevel; i++) {
                    categoryColumn = "<Category Column='dimention" + i + "' ";
                    chartXML.append(categoryColumn);
                    if (categoryTitleVisible) {
                        chartXML.append(" DisplayName = '");
                        if (getCategoryDisplayName() != null) {
                            String replacedString = getCategoryDisplayName().replaceAll("&", "&amp;")
                                    .replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;")
                                    .replaceAll("'", "&apos;");
                            chartXML.append(replacedString);
                        } else {
                            chartXML.append(getCategoryDisplayName());
                        }
                        chartXML.append("'");
                    }
                    chartXML.append(" Showlabel='true'/>");
                }
                chartXML.append("</Categories>");

            } else {
                // Non-hierarchy categories carry DisplayText, as in getMobiDesignXML.
                categoryColumn = "<Category  DisplayText='valuedisplaytext'";
                chartXML.append(categoryColumn);
                if (categoryTitleVisible) {
                    chartXML.append(" DisplayName = '");
                    if (getCategoryDisplayName() != null) {
                        String replacedString = getCategoryDisplayName().replaceAll("&", "&amp;")
                                .replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;")
                                .replaceAll("'", "&apos;");
                        chartXML.append(replacedString);
                    } else {
                        chartXML.append(getCategoryDisplayName());
                    }
                    chartXML.append("'");
                }
                chartXML.append("/>");
            }
            if (this.hierarchyChart ? multiCharts : (this.zoomLevel > -1) && !chartType.equals("bubble")) {
                chartXML.append("<Series Column='");
                chartXML.append("product");
                chartXML.append("'/>");
            }

            chartXML.append("<Values><Value Expression='revenue' DisplayText = 'displaytext' ");
            if (valueTitleVisible) {
                chartXML.append(" DisplayName = '");
                if (getValueDisplayName() != null) {
                    String replacedString = getValueDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                            .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
                    chartXML.append(replacedString);
                } else {
                    chartXML.append(getValueDisplayName());
                }
                chartXML.append("'");
            }
            chartXML.append(" />");

            if (chartType.equalsIgnoreCase("bubble")) {
                chartXML.append("<Value DisplayText='bubblevaluedisplaytext' Expression='bubbleSize' DisplayName = '");
                if (getBubbleSizeDisplayName() != null) {
                    String replacedString = getBubbleSizeDisplayName().replaceAll("&", "&amp;")
                            .replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;")
                            .replaceAll("'", "&apos;");
                    chartXML.append(replacedString);
                } else {
                    chartXML.append(getBubbleSizeDisplayName());
                }
                chartXML.append("'");
                chartXML.append("/>");
                chartXML.append("<Value  Expression='color' DisplayText = 'colorValue' DisplayName = '");
                if (getColorDisplayName() != null) {
                    String replacedString = getColorDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                            .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
                    chartXML.append(replacedString);
                } else {
                    chartXML.append(getColorDisplayName());
                }
                chartXML.append("'");
                chartXML.append("/>");

                if (bubbleShape) {
                    chartXML.append("<Value Expression='shape'  DisplayText = 'shapeDisplayValueText' DisplayName='");
                    if (getShapeDisplayName() != null) {
                        String replacedString = getShapeDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                                .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
                        chartXML.append(replacedString);
                    } else {
                        chartXML.append(getShapeDisplayName());
                    }
                    chartXML.append("'");
                    chartXML.append("/>");
                }

                if (bubbleHeight) {
                    chartXML.append("<Value Expression='height' DisplayText = 'heightDisplayValueText' DisplayName='");
                    if (getHeightDisplayName() != null) {
                        String replacedString = getHeightDisplayName().replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                                .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
                        chartXML.append(replacedString);
                    } else {
                        chartXML.append(getHeightDisplayName());
                    }
                    chartXML.append("'");
                    chartXML.append("/>");
                }
            }

            chartXML.append("</Values>");
            if (!hierarchyChart) {
                chartXML.append("<ZoomingLevels>");
                // Zoom levels follow the same rule as in getMobiDesignXML, with mobiquery on the
                // single or last level.
                if (this.zoomLevel < 0) {
                    chartXML.append("<ZoomingLevel CategoryColumn='");
                    chartXML.append(dimensionPrefix);
                    chartXML.append(0);
                    String title = getCategoryDisplayName();
                    if (title != null) {
                        title = title.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
                                .replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
                    }
                    chartXML.append("' Title = '");
                    chartXML.append(title);
                    chartXML.append("'");
                    chartXML.append(" Query='mobiquery'");
                    chartXML.append("/>");
                }
                for (int i = 0; i < (this.zoomLevel + 1); i++) {
                    chartXML.append("<ZoomingLevel CategoryColumn='");
                    chartXML.append(dimensionPrefix);
                    chartXML.append(i);
                    String title = getCategoryDisplayName();
                    if (title != null) {
                        title = title.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
                                .replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
                    }
                    chartXML.append("' Title = '");
                    chartXML.append(title);
                    chartXML.append("'");
                    if (i == this.zoomLevel) {
                        chartXML.append(" Query='mobiquery'");
                    }
                    chartXML.append("/>");
                }
                chartXML.append("</ZoomingLevels>");
            }
            chartXML.append("</Chart>");
        }
        chartMetaDataXml = chartXML.toString();
    }

    /**
     * Sets the multi measures.
     * 
     * @param multiMeasures
     *            the new multi measures
     */
    public void setMultiMeasures(boolean multiMeasures) {
        // When set, buildClrMap leaves the palette and color map untouched.
        this.multiMeasures = multiMeasures;
    }

    /**
     * sets the pageNo for set the pageNumber of Chart.
     * 
     * @param pageNo
     *            the pageNo to set
     */
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * Sets the current pageZoneElements.
     * 
     * @param pageZone
     *            the new page zone elements
     */
    public void setPageZoneElements(final PageZone pageZone) {
        // Must be set before setChartDataSets, which searches it for the block whose blockId
        // equals tableId.
        this.pageZone = pageZone;
    }

    /**
     * Sets whether all pie values are negative.
     * 
     * @param negative
     *            the new pie all negative
     */
    public void setPieAllNegative(boolean negative) {
        // Also set by buildPieRows; true makes setChartDataSets use the flipped pie rows.
        pieAllNegative = negative;
    }

    /**
     * sets the repPartId for set the repPartId of Chart.
     * 
     * @param repPartId
     *            the repPartId to set
     */
    public void setRepPartId(int repPartId) {
        this.repPartId = repPartId;
    }

    /**
     * Sets the table data.
     * 
     * @param tableData
     *            the new table data
     */
    public void setTableData(final Table tableData) {
        this.tableData = tableData;
    }

    /**
     * sets the tableId.
     * 
     * @param tableId
     *            the tableId to set
     */
    public void setTableId(String tableId) {
        // Compared with the blockId of page zone elements to pick the design block.
        this.tableId = tableId;
    }

    /**
     * set virtual seris.
     * 
     * @param virtualDimension
     *            the index of MeasureNamesAsDimension
     */
    public void setVirtualDimension(int virtualDimension) {
        // setChartDataSets stores 1, 2 or 3 here depending on where the measure names sit.
        this.virtualDimension = virtualDimension;
    }

    /**
     * Sets the width landscape.
     * 
     * @param widthLandscape
     *            the new width landscape
     */
    public void setWidthLandscape(final float widthLandscape) {
        this.widthLandscape = widthLandscape;
    }

    /**
     * Sets the width portrait.
     * 
     * @param widthPortrait
     *            the new width portrait
     */
    public void setWidthPortrait(final float widthPortrait) {
        this.widthPortrait = widthPortrait;
    }

    /**
     * Sets the x landscape.
     * 
     * @param xLandscape
     *            the new x landscape
     */
    public void setXLandscape(float xLandscape) {
        this.xLandscape = xLandscape;
    }

    /**
     * Sets the y landscape.
     * 
     * @param yLandscape
     *            the new y landscape
     */
    public void setYLandscape(float yLandscape) {
        this.yLandscape = yLandscape;
    }

    /**
     * Set the Zoom Levels.
     * 
     * @param zoomLevels
     *            the zoom levels
     */
    public void setZoomLevels(int zoomLevels) {
        // setChartDataSets sets this to the first row's length minus 4, or minus the bubble
        // minimum; values below zero make the XML builders write a single zoom level.
        this.zoomLevel = zoomLevels;
    }

    /**
     * Sets the x portrait.
     * 
     * @param xPortrait
     *            the new x portrait
     */
    public void setxPortrait(float xPortrait) {
        this.xPortrait = xPortrait;
    }

    /**
     * Sets the y portrait.
     * 
     * @param yPortrait
     *            the new y portrait
     */
    public void setyPortrait(float yPortrait) {
        this.yPortrait = yPortrait;
    }

}
