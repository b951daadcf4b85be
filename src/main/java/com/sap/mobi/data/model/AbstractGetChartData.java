/*
 * Turns the properties and data of one report chart into the design XML string that a chart
 * renderer reads, along with the colour map, axis-scale values and title-visibility flags that go
 * with it. Subclasses supply the data sets, the palette and the axis-line rules through the
 * abstract methods. This base class keeps the shared state in protected fields that the setters
 * fill. getMobiDesignXML and setMobileCharts both build the XML and cache it in chartMetaDataXML,
 * and both hand the three combination chart types to getCombinationChartMetaData. setClrMap needs
 * chartType, clrMaps and chartJsonData in place before it runs, and the waterfall, stacking and
 * axis-scale paths read props, so these must be set first.
 */
package com.sap.mobi.data.model;

import android.support.v4.app.FragmentActivity;

import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state and XML building for one chart. A subclass fills the fields through the setters and
 * its abstract hooks, then asks for the design XML and the colour map.
 */
public abstract class AbstractGetChartData {

    protected String chartType;
    protected String chartTitle;
    protected String xAxisTitle;
    protected String yAxisTitle;
    protected String y2AxisTitle;
    protected String tableId;
    protected String zAxisTitle;
    protected String heightAxisTitle;
    protected String shapeAxisTitle;
    /**
     * Deepest drill level. Below zero, the design XML gets a single ZoomingLevel on dimention0. At
     * zero or above, it gets zoomLevel + 1 levels plus a Series element for non-bubble charts.
     */
    protected int zoomLevel;
    protected int repPartId;
    protected int pageNo;

    protected Table tableData;
    /**
     * Row data read by setClrMap and createClrMap. For combination types each element is itself an
     * array of rows for one chart; otherwise each element is one row whose columns hold the series
     * key.
     */
    protected JSONArray chartJsonData = new JSONArray();
    protected HashMap<String, JSONObject> drillContextX = new HashMap<String, JSONObject>();
    protected HashMap<String, JSONObject> drillContextZ = new HashMap<String, JSONObject>();
    protected HashMap<String, JSONObject> drillContextY = new HashMap<String, JSONObject>();
    protected float xPortrait;
    protected float yPortrait;
    protected float xLandscape;
    protected float yLandscape;
    protected float heightPortrait;
    protected float widthPortrait;
    protected float heightLandscape;
    protected float widthLandscape;
    protected String catagoryColumn;
    /**
     * Number of Category elements written for hierarchy charts, numbered dimention0 up to
     * categoryLevel - 1.
     */
    protected int categoryLevel;

    protected boolean isHierarchyChart;
    /**
     * When true, setClrMap returns at once and leaves both the palette and the colour map as they
     * were.
     */
    protected boolean multiMeasures = false;
    protected boolean contentNotSupported = false;
    /**
     * When true, a Series Column='product' element is added to hierarchy charts and to every
     * combination layer.
     */
    protected boolean multiSeriesCharts = false;
    protected boolean freeCell;
    protected List<Row> headerRow;
    /**
     * Set by setChartJsonData and returned by getXyAxis; it is separate from chartJsonData.
     */
    protected ArrayList<Row> xyAxisRows;
    protected PageZone pageZone;
    /**
     * Prefix for each ZoomingLevel CategoryColumn; with this default, level 2 becomes
     * 'dimention2'. The Category elements write the same spelling directly instead of reading this
     * field.
     */
    protected String dimensionPrefix = "dimention";
    protected String logTag = "AbstractGetChartData";

    /**
     * Set by positivePieValues: true when every pie value is zero or below, false when a value
     * can't be parsed.
     */
    protected boolean pieAllNegative = false;
    /**
     * Set by setIfAxisVisible. When a flag is false, the matching DisplayName attribute is left
     * out of the design XML; for the secondary axis in combination layers, a blank name is written
     * instead.
     */
    protected boolean xAxisTitleVisible = false;
    protected boolean yAxisTitleVisible = false;
    protected boolean y2AxisTitleVisible = false;

    // bubble chart data
    protected String bubbleValueTitle;
    /**
     * Adds a shape Value to bubble XML and changes the bubble series key in createClrMap to the
     * form "column8/column6".
     */
    protected boolean bubbleShapeExists = false;
    protected boolean bubbleHeightExists = false;

    protected int virtualDimension;
    /**
     * Last design XML built by getMobiDesignXML or setMobileCharts; each build overwrites it.
     */
    protected String chartMetaDataXML;
    protected List<Prop> propList = null;
    /**
     * Colour rules that createClrMap matches against series keys; while this is null, setClrMap
     * does nothing.
     */
    protected List<ClrMap> clrMaps = null;
    /**
     * Read for the waterfall orientation and total, the stacking state and the axis scale modes,
     * so it must be non-null before those paths run.
     */
    protected Props props = null;
    public List<Axis> axis = null;
    protected SDMLogger logger;
    /**
     * Filled by addSectionsList; it isn't cleared here, so repeated calls append again.
     */
    protected ArrayList<PageZoneElement> sections = new ArrayList<>();
    /**
     * In the single-colour case setClrMap writes only index 0, as an integer RGB value.
     */
    protected JSONArray colorPalette = new JSONArray();
    protected JSONArray colorPalettePrimary = new JSONArray();
    protected JSONArray colorPaletteSecondary = new JSONArray();
    protected JSONArray shapePalette = new JSONArray();
    /**
     * One name per emitted combination layer, appended on each call to getCombinationChartMetaData
     * and not cleared by it.
     */
    protected JSONArray chartNameList = new JSONArray();
    /**
     * Pairs of [row index, hex colour] from createClrMap. For combination types it holds one such
     * list per chart, at that chart's index.
     */
    protected JSONArray clrMap = new JSONArray();

    //For Multiseries charts
    protected int seriesCount = 0;
    /**
     * Both lists are indexed by series number minus one in getCombinationChartMetaData, so each
     * needs at least seriesCount entries.
     */
    protected ArrayList<Boolean> secondaryAxisFlags = new ArrayList<Boolean>();
    protected ArrayList<String> seriesChartTypes = new ArrayList<String>();

    /**
     * For combination layers, true turns column into bar and line into verticalline.
     */
    protected boolean horizontal = false;
    protected boolean xAxisLineVisible = true;
    protected boolean yAxisLineVisible = true;
    protected boolean yAxis2LineVisible = true;
    protected String formatString = "";
    protected FragmentActivity activity;

    protected ArrayList<String> chartAxisLabels = new ArrayList<String>();
    protected ArrayList<ArrayList<String>> nestedLabelLists = new ArrayList<ArrayList<String>>();
    protected List<ChartProperties> chartProperties;
    /**
     * Six slots in a fixed order: x min, x max, y min, y max, y2 min, y2 max. A slot stays null
     * when no fixed value applies.
     */
    protected JSONArray chartAxisScaleValues;
    protected int rowIndex = 0;
    protected int columnIndex = 0;
    protected int measureIndex = 0;
    protected int dimensionIndex = 0;
    protected int seriesIndex = 0;

    protected boolean dataLoaded = false;

    /**
     * Keeps the activity and takes the shared logger for it; the other fields start at the
     * defaults declared above.
     */
    public AbstractGetChartData(FragmentActivity activity) {
        this.activity = activity;
        logger = SDMLogger.getInstance(this.activity);
    }


    /**
     * Left-pads a single-character string with one zero, so toHex gets two hex digits per channel.
     * For example "a" gives "0a", while "ff" and the empty string come back unchanged.
     */
    public static final String pad(String s) {
        if (s.length() == 1) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Walks page zone elements depth-first and appends each element typed "section" to sections,
     * then descends into that section's children.
     */
    public void addSectionsList(List<PageZoneElement> pageZoneElems) {
        PageZoneElement subSection = null;
        Iterator<PageZoneElement> iterator = pageZoneElems.iterator();

        while (iterator.hasNext()) {
            subSection = iterator.next();

            if ("section".equals(subSection.getEleType())) {
                sections.add(subSection);
                addSectionsList(subSection.getElements());
            }
        }
        // After the loop, subSection holds the last element of the list. If it isn't a section,
        // only its children are walked as well; other non-section elements are not descended into.
        // An empty list leaves subSection null and stops here.
        if (subSection != null && !"section".equals(subSection.getEleType()))
            addSectionsList(subSection.getElements());

    }


    abstract public void processStrutureInformation(PageZoneElement obj, String slicer, ArrayList<PageZoneElement> content);

    public void setPageZoneElements(PageZone pageZoneChartData) {
        this.pageZone = pageZoneChartData;
    }


    /**
     * Stores the x/y rows returned by getXyAxis; chartJsonData itself is left untouched.
     */
    public void setChartJsonData(ArrayList<Row> fetchXyAxis) {
        this.xyAxisRows = fetchXyAxis;
    }

    public boolean bubbleHeightExists() {
        return bubbleHeightExists;
    }

    public boolean bubbleShapeExists() {
        return bubbleShapeExists;
    }

    public boolean checkIfMultiSeriesCharts() {
        return multiSeriesCharts;
    }

    public String getBubbleValueTitle() {
        return bubbleValueTitle;
    }

    public String getCatagoryColumn() {
        return catagoryColumn;
    }

    public int getCategoryLevel() {
        return categoryLevel;
    }

    public JSONArray getChartAxisScaleValues() {
        return chartAxisScaleValues;
    }

    public JSONArray getChartJsonData() {
        return chartJsonData;
    }

    public String getChartMetaDataXML() {
        return chartMetaDataXML;
    }

    public JSONArray getChartNameList() {
        return chartNameList;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public String getChartType() {
        // Logs the type at info level on every call before returning it.
        logger.i(logTag, "chartType =" + chartType);
        return chartType;
    }

    public JSONArray getClrMap() {
        return clrMap;
    }

    public JSONArray getColorPalette() {
        return colorPalette;
    }

    public JSONArray getColorPalettePrimary() {
        return colorPalettePrimary;
    }

    public JSONArray getColorPaletteSecondary() {
        return colorPaletteSecondary;
    }

    public boolean getContentNotSupported() {
        return contentNotSupported;
    }

    /**
     * Reads flags declared further down; they start false and this class never sets them.
     */
    public boolean getDisplayPercentForXAxis() {
        return displayPercentForXAxis;
    }

    public boolean getDisplayPercentForY2Axis() {
        return displayPercentForY2Axis;
    }

    public boolean getDisplayPercentForYAxis() {
        return displayPercentForYAxis;
    }

    /**
     * Returns the same cached string as getChartMetaDataXML.
     */
    public String getDrillChartMetaDataXML() {
        return chartMetaDataXML;
    }

    public HashMap<String, JSONObject> getDrillContextX() {
        return drillContextX;
    }

    public HashMap<String, JSONObject> getDrillContextY() {
        return drillContextY;
    }

    public HashMap<String, JSONObject> getDrillContextZ() {
        return drillContextZ;
    }

    public String getFormatString() {
        return formatString;
    }

    public List<Row> getHeaderRow() {
        return headerRow;
    }

    public String getHeightAxisTitle() {
        return heightAxisTitle;
    }

    public float getHeightLandscape() {
        return heightLandscape;
    }

    public float getHeightPortrait() {
        return heightPortrait;
    }

    public boolean getIsHierarchyChart() {
        return isHierarchyChart;
    }

    /**
     * @param tableId
     * @return This function would return the mobi design xml
     */
    public String getMobiDesignXML(String tableId) {

        // Builds the XML in one pass. The element order matters to the reader: Category, optional
        // Series, Values, then ZoomingLevels.
        StringBuilder designBuilder = new StringBuilder();

        // The same three types that isCombinationChart checks become an OverlayGroup of layers
        // rather than a single Chart element.
        if (chartType.equals("combined_bar_line") || chartType.equals("dual_combined_bar_line") || chartType.equals("dual_bar")) {
            getCombinationChartMetaData(designBuilder, tableId);
        } else {
            // The chart name is derived from the table id; for example, tableId "7" gives
            // Name='chart_7'.
            designBuilder.append("<Chart Name='chart_");
            designBuilder.append(tableId);
            designBuilder.append("' ChartType='");

            // Hierarchy charts prefix the type, so a chartType of "pie" is written as
            // 'hierarchypie'. They also carry SuppliedTotals and the table query on the Chart
            // element itself, not on a zooming level.
            if (isHierarchyChart) {
                designBuilder.append("hierarchy" + chartType);
                designBuilder.append("' SuppliedTotals= 'true' ");
                designBuilder.append(" Query='");
                designBuilder.append(tableId);
                designBuilder.append("' ");
                // ShowTotal is written only when the props root returns a non-null value for it.
                if (chartType.equalsIgnoreCase("waterfallcolumn")) {
                    if (props.getRoot().getShowTotal() != null)
                        designBuilder.append(" ShowTotal='" + props.getRoot().getShowTotal() + "' ");
                }


            } else {
                if (chartType.equalsIgnoreCase("waterfallcolumn")) {
                    // A horizontal flag of "true", in any case, writes waterfallbar instead of
                    // waterfallcolumn; props.getRoot().getHorizontal() must be non-null here.
                    designBuilder.append((props.getRoot().getHorizontal().equalsIgnoreCase("true") ? "waterfallbar" : chartType));
                    designBuilder.append("' ");
                    if (props.getRoot().getShowTotal() != null)
                        designBuilder.append("ShowTotal='" + props.getRoot().getShowTotal() + "' ");
                } else {
                    designBuilder.append(chartType);
                    designBuilder.append("' ");
                }
            }
            // the below if statement is for pie chart requirment
            if (chartType.equalsIgnoreCase("pie")) {
                // Pie charts also repeat the type as PieStyle.
                designBuilder.append(" PieStyle = '");
                designBuilder.append(chartType);
                designBuilder.append("'");
            }


            designBuilder.append(" Title='");

            // A null title is appended through StringBuilder as the text "null".
            String chartTitle = getChartTitle();
            if (chartTitle != null) {
                // "&" has to be replaced first, otherwise the "&" of the entities added afterwards
                // would be escaped again. The chartTitle field keeps the plain text.
                chartTitle = chartTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
            }
            designBuilder.append(chartTitle);

            designBuilder.append("'>");
            if (isHierarchyChart) {
                designBuilder.append("<Categories display='all'>");
                // One Category element per hierarchy level; with categoryLevel 3 this writes
                // dimention0, dimention1 and dimention2, and each gets the escaped x title when it
                // is visible.
                for (int i = 0; i < categoryLevel; i++) {
                    designBuilder.append("<Category Column='dimention" + i + "' ");
                    if (xAxisTitleVisible) {
                        designBuilder.append(" DisplayName = '");
                        // >, & < special characters have to be replaced while creating design xml
                        String xAxisTitle = getXAxisTitle();
                        xAxisTitle = xAxisTitle != null ? xAxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                                .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : xAxisTitle;
                        designBuilder.append(xAxisTitle);
                        designBuilder.append("'");
                    }

                    designBuilder.append(" Showlabel='true'/>");
                }
                designBuilder.append("</Categories>");
            } else {
                // A non-hierarchy chart gets a single Category element bound to the value display
                // text.
                designBuilder.append("<Category DisplayText='valuedisplaytext' ");
                if (xAxisTitleVisible) {
                    designBuilder.append(" DisplayName = '");
                    // >, & < special characters have to be replaced while creating design xml
                    String xAxisTitle = getXAxisTitle();
                    xAxisTitle = xAxisTitle != null ? xAxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                            .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : xAxisTitle;
                    designBuilder.append(xAxisTitle);
                    designBuilder.append("'");
                }
                designBuilder.append("/>");
            }
            if (isHierarchyChart) {
                if (multiSeriesCharts) {
                    designBuilder.append("<Series Column='");
                    designBuilder.append("product");
                    designBuilder.append("'/>");

                }
            } else {
                // A Series element is written when there is at least one zooming level; bubble
                // charts never get one.
                if (zoomLevel > -1 && !(chartType.equals("bubble"))) {
                    designBuilder.append("<Series Column='");
                    designBuilder.append("product");
                    designBuilder.append("'/>");
                }
            }
            // The main measure; the y title becomes its DisplayName only when yAxisTitleVisible is
            // set.
            designBuilder.append("<Values><Value Expression='revenue'  DisplayText = 'displaytext'");
            if (yAxisTitleVisible) {
                designBuilder.append(" DisplayName = '");
                // >, & < special characters have to be replaced while creating design xml
                String yAxisTitle = getYAxisTitle();
                yAxisTitle = yAxisTitle != null ? yAxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                        .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : yAxisTitle;
                designBuilder.append(yAxisTitle);
                designBuilder.append("'");
            }
            designBuilder.append(" />");
            // Bubble charts add a size Value named after the z title and a colour Value named
            // after bubbleValueTitle. A shape Value and a height Value follow only when their
            // flags are set.
            if (chartType.equalsIgnoreCase("bubble")) {
                designBuilder.append("<Value DisplayText='bubblevaluedisplaytext' Expression='bubbleSize' DisplayName = '");
                // >, & < special characters have to be replaced while creating design xml
                String bubbleSize = getZAxisTitle();
                bubbleSize = bubbleSize != null ? bubbleSize.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                        .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : bubbleSize;
                designBuilder.append(bubbleSize);
                designBuilder.append("'");
                designBuilder.append("/>");
                //this is for bubble color
                designBuilder.append("<Value  Expression='color' DisplayText = 'colorValue' DisplayName = '");
                // >, & < special characters have to be replaced while creating design xml
                String bubbleValueTitle = getBubbleValueTitle();
                bubbleValueTitle = bubbleValueTitle != null ? bubbleValueTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                        .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : bubbleValueTitle;
                designBuilder.append(bubbleValueTitle);
                designBuilder.append("'");
                designBuilder.append("/>");
                //this is for bubble shape
                if (bubbleShapeExists) {
                    designBuilder.append("<Value Expression='shape'  DisplayText = 'shapeDisplayValueText' DisplayName='");
                    // >, & < special characters have to be replaced while creating design xml
                    String shapeAxisTitle = getShapeAxisTitle();
                    shapeAxisTitle = shapeAxisTitle != null ? shapeAxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                            .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : shapeAxisTitle;
                    designBuilder.append(shapeAxisTitle);
                    designBuilder.append("'");
                    designBuilder.append("/>");
                }//this is for bubble height
                if (bubbleHeightExists) {
                    designBuilder.append("<Value Expression='height' DisplayText = 'heightDisplayValueText' DisplayName='");
                    // >, & < special characters have to be replaced while creating design xml
                    String heightAxisTitle = getHeightAxisTitle();
                    heightAxisTitle = heightAxisTitle != null ? heightAxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                            .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : heightAxisTitle;
                    designBuilder.append(heightAxisTitle);
                    designBuilder.append("'");
                    designBuilder.append("/>");
                }
            }
            designBuilder.append("</Values>");
            if (!isHierarchyChart) {
                // Only non-hierarchy charts get zooming levels; hierarchy charts put the query on
                // the Chart element.
                designBuilder.append("<ZoomingLevels>");

                // With a negative zoomLevel, the loop below runs zero times, and this single level
                // on dimention0 carries the query.
                if (zoomLevel < 0) {
                    designBuilder.append("<ZoomingLevel CategoryColumn='");
                    designBuilder.append(dimensionPrefix);
                    designBuilder.append(0);
                    designBuilder.append("' Title = '");

                    // >, & < special characters have to be replaced while creating design xml
                    String xAxisTitle = getXAxisTitle();
                    xAxisTitle = xAxisTitle != null ? xAxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                            .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : xAxisTitle;
                    designBuilder.append(xAxisTitle);
                    designBuilder.append("'");
                    designBuilder.append(" Query='");
                    designBuilder.append(tableId);
                    designBuilder.append("'");
                    designBuilder.append("/>");

                }

                // With zoomLevel 2, this writes levels dimention0, dimention1 and dimention2, each
                // titled with the escaped x title.
                for (int i = 0; i < zoomLevel + 1; i++) {
                    designBuilder.append("<ZoomingLevel CategoryColumn='");
                    designBuilder.append(dimensionPrefix);
                    designBuilder.append(i);
                    designBuilder.append("' Title = '");

                    // >, & < special characters have to be replaced while creating design xml
                    String xAxisTitle = getXAxisTitle();
                    xAxisTitle = xAxisTitle != null ? xAxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                            .replace(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : xAxisTitle;
                    designBuilder.append(xAxisTitle);
                    designBuilder.append("'");
                    // Only the deepest level carries the query; in the example, dimention2 gets
                    // Query=tableId.
                    if (i == zoomLevel) {
                        designBuilder.append(" Query='");
                        designBuilder.append(tableId);
                        designBuilder.append("'");
                    }
                    designBuilder.append("/>");
                }
                designBuilder.append("</ZoomingLevels>");
            }
            designBuilder.append("</Chart>");

        }
        // Cached so that getChartMetaDataXML and getDrillChartMetaDataXML return the same string
        // later.
        chartMetaDataXML = designBuilder.toString();
        return chartMetaDataXML;
    }

    public boolean getMultiMeasures() {
        return multiMeasures;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getRepPartId() {
        return repPartId;
    }

    public String getShapeAxisTitle() {
        return shapeAxisTitle;
    }

    public JSONArray getShapePalette() {
        return shapePalette;
    }

    public Table getTableData() {
        return tableData;
    }

    public String getTableId() {
        return tableId;
    }

    public int getVirtualDimension() {
        return virtualDimension;
    }

    public float getWidthLandscape() {
        return widthLandscape;
    }

    public float getWidthPortrait() {
        return widthPortrait;
    }

    public String getXAxisTitle() {
        return xAxisTitle;
    }

    public float getXLandscape() {
        return xLandscape;
    }

    public ArrayList<Row> getXyAxis() {
        return xyAxisRows;
    }

    public String getY2AxisTitle() {
        return y2AxisTitle;
    }

    public String getYAxisTitle() {
        return yAxisTitle;
    }

    public float getYLandscape() {
        return yLandscape;
    }

    public String getZAxisTitle() {
        return zAxisTitle;
    }

    /**
     * An empty title gives false, and any other text gives true; a null title throws
     * NullPointerException.
     */
    public boolean getisChartTitleAvailable() {
        if (chartTitle.equals(""))
            return false;
        else
            return true;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public float getxPortrait() {
        return xPortrait;
    }

    public float getyPortrait() {
        return yPortrait;
    }

    // Display % for Chart
    protected boolean displayPercentForYAxis = false;
    protected boolean displayPercentForY2Axis = false;
    protected boolean displayPercentForXAxis = false;

    /**
     * Matches the types that getMobiDesignXML routes to getCombinationChartMetaData. The match is
     * case-sensitive, and a null chartType throws.
     */
    public boolean isCombinationChart() {
        return chartType.equals("combined_bar_line") || chartType.equals("dual_combined_bar_line") || chartType.equals("dual_bar");
    }

    public boolean isFreeCell() {
        return freeCell;
    }

    public boolean isPieAllNegative() {
        return pieAllNegative;
    }

    public boolean isxAxisLineVisible() {
        return xAxisLineVisible;
    }

    public boolean isyAxis2LineVisible() {
        return yAxis2LineVisible;
    }

    public boolean isyAxisLineVisible() {
        return yAxisLineVisible;
    }

    /**
     * Returns new Row objects holding the input rows' cells and reads the last cell of each row as
     * the pie value. If every value parses and none is above zero, a second pass rebuilds the
     * list, flips negative values to positive through setRawVal and sets pieAllNegative. If a
     * value can't be parsed, the list is returned as copied and pieAllNegative is set false. If
     * the values parse and one is positive, pieAllNegative is not changed.
     */
    public ArrayList<Row> positivePieValues(ArrayList<Row> xyAxis) {
        ArrayList<Boolean> positiveFlags = new ArrayList<Boolean>();
        ArrayList<Row> arrayList = new ArrayList<Row>();
        boolean falg = false;
        for (int i = 0; i < xyAxis.size(); i++) {
            arrayList.add(new Row());
            for (int j = 0; j < xyAxis.get(i).getCells().size(); j++) {
                Cell cell = new Cell();
                cell = xyAxis.get(i).getCells().get(j);
                arrayList.get(i).addCell(cell);
                // Only the last cell of a row is treated as the value; the earlier cells are
                // copied without checks.
                if (j == xyAxis.get(i).getCells().size() - 1) {
                    String rawVal = arrayList.get(i).getCells().get(j)
                            .getRawVal();
                    Double value = 0.0;
                    // The raw value falls back to the cell text, then to "0", so a cell with
                    // neither counts as zero and not as positive.
                    if (rawVal == null)
                        rawVal = arrayList.get(i).getCells().get(j).getText();
                    if (rawVal == null) {
                        rawVal = "0";
                    }
                    try {
                        // A "Discontinued" value, in any case, marks the data as mixed, just like
                        // an unparsable number.
                        if (rawVal.equalsIgnoreCase("Discontinued")) {
                            falg = true;
                            // This break ends only the cell loop of the current row. Since the
                            // value is the last cell, the row is already copied, and the remaining
                            // rows are still copied.
                            break;
                        }
                        value = Double.parseDouble(rawVal);

                    } catch (NumberFormatException nfe) {
                        falg = true;
                        break;
                    }
                    if (value > 0) {
                        positiveFlags.add(true);
                    } else {
                        positiveFlags.add(false);
                    }
                }
            }
        }
        // Zero counts as not positive, so values -3, -5 and 0 take this path and come back as 3, 5
        // and 0. An empty input also lands here, because an empty flag list has no true, and it
        // returns an empty list with pieAllNegative set.
        if (falg == false) {
            if (!positiveFlags.contains(true)) {
                arrayList = new ArrayList<Row>();
                for (int i = 0; i < xyAxis.size(); i++) {
                    arrayList.add(new Row());
                    for (int j = 0; j < xyAxis.get(i).getCells().size(); j++) {
                        Cell cell = new Cell();
                        cell = xyAxis.get(i).getCells().get(j);
                        arrayList.get(i).addCell(cell);
                        if (j == xyAxis.get(i).getCells().size() - 1) {
                            String rawVal = arrayList.get(i).getCells().get(j)
                                    .getRawVal();
                            Double value = 0.0;
                            if (rawVal == null)
                                rawVal = arrayList.get(i).getCells().get(j)
                                        .getText();
                            // When both the raw value and the text are null, the value stays 0.0
                            // and is left as it is.
                            if (rawVal != null)
                                value = Double.parseDouble(rawVal);
                            if (value < 0) {
                                value = value * -1;
                                arrayList.get(i).getCells().get(j)
                                        .setRawVal(value.toString());
                            }
                        }
                    }
                }
                this.setPieAllNegative(true);
            }
        } else {
            this.setPieAllNegative(false);
        }

        return arrayList;
    }

    /**
     * Returns the text between the last ']' and the '[' before it; "[Sales].[Revenue]" gives
     * "Revenue". The method scans backward to the ']', collects characters in reverse until '[',
     * then reverses them. A formula with no ']' gives an empty string.
     */
    public String processFormula(String formula) {
        int index = formula.length() - 1;
        while (index >= 0) {
            if (formula.charAt(index) == ']') {
                break;
            } else
                index--;
        }
        index--;
        StringBuffer point1 = new StringBuffer();
        char c;
        while (index > 0) {
            c = formula.charAt(index);
            if (c == '[')
                break;
            else
                point1.append(c);
            index--;
        }
        String str = point1.toString();
        point1 = new StringBuffer();
        for (int i = str.length() - 1; i >= 0; i--) {
            point1.append(str.charAt(i));
        }
        return point1.toString();
    }

    public void setBubbleValueTitle(String bubbleValueTitle) {
        this.bubbleValueTitle = bubbleValueTitle;

    }

    public void setCatagoryColumn(String catagoryColumn) {
        this.catagoryColumn = catagoryColumn;
    }

    public void setChartAxisLabels(ArrayList<String> chartAxisLabels) {
        this.chartAxisLabels = chartAxisLabels;
    }

    /**
     * Collects fixed axis limits from the chart properties into chartAxisScaleValues, in the order
     * x min, x max, y min, y max, y2 min, y2 max.
     */
    public void setChartAxisScale(List<ChartProperties> chartProperties) {

        JSONArray axisScaleArray = new JSONArray();
        // All six slots start null, so a limit that is automatic or absent stays null at its fixed
        // index.
        for (int i = 0; i < 6; i++)
            axisScaleArray.put(null);

        try {
            // Without chartProperties, props or both primary axes in props, no limits are read,
            // and the all-null array is still stored below.
            if (chartProperties != null && props != null && props.xAxis != null && props.yAxis != null) {
                for (ChartProperties chartprops : chartProperties) {
                    // An x or y limit is taken only when that axis's scale mode in props isn't
                    // "Automatic". Thousands separators are stripped, so "1,000" is stored as
                    // "1000".
                    if (!("Automatic".equalsIgnoreCase(props.xAxis.getScalemin())) && chartprops.getKey().equals("xaxis/scalingmode/axismin/value")) {
                        String val = chartprops.getVal().replaceAll(",", "");
                        axisScaleArray.put(0, val);

                    } else if (!("Automatic".equalsIgnoreCase(props.xAxis.getScalemax())) && chartprops.getKey().equals("xaxis/scalingmode/axismax/value")) {
                        String val = chartprops.getVal().replaceAll(",", "");
                        axisScaleArray.put(1, val);

                    } else if (!("Automatic".equalsIgnoreCase(props.yAxis.getScalemin())) && chartprops.getKey().equals("yaxis/scalingmode/axismin/value")) {
                        String val = chartprops.getVal().replaceAll(",", "");
                        axisScaleArray.put(2, val);

                    } else if (!("Automatic".equalsIgnoreCase(props.yAxis.getScalemax())) && chartprops.getKey().equals("yaxis/scalingmode/axismax/value")) {
                        String val = chartprops.getVal().replaceAll(",", "");
                        axisScaleArray.put(3, val);

                    } else if (chartprops.getKey().equals("yaxis2/scalingmode/axismin/value")) {
                        String val = chartprops.getVal().replaceAll(",", "");
                        axisScaleArray.put(4, val);

                    } else if (chartprops.getKey().equals("yaxis2/scalingmode/axismax/value")) {
                        String val = chartprops.getVal().replaceAll(",", "");
                        axisScaleArray.put(5, val);

                    }
                }
            }
        } catch (JSONException e) {
            MobiDbUtility.sdmLogger.e(logTag, Arrays.toString(e.getStackTrace()));
            return;
        }
        this.chartAxisScaleValues = axisScaleArray;
    }

    public abstract boolean setChartDataSets();

    public void setChartProperties(List<ChartProperties> chartPropertiesList) {
        this.chartProperties = chartPropertiesList;

    }

    /**
     * Keeps the plain title; the design XML escapes it where it is written.
     */
    public void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    /**
     * Builds either a single palette colour or a per-series colour map from clrMaps and
     * chartJsonData.
     */
    public void setClrMap() throws JSONException {
        if (clrMaps == null) {
            return;
        }
        if (multiMeasures)
            return;
        // A single colour is used when a non-combined_bar_line chart has exactly one colour rule,
        // or when a bubble chart's first row has fewer than 6 entries. For example, "255;0;10"
        // becomes "#ff000a" and then the integer 16711690 in colorPalette[0]. The bubble test
        // reads chartJsonData.getJSONArray(0), which throws JSONException when the data is empty.
        if ((!chartType.equals("combined_bar_line") && clrMaps.size() == 1)
                || (chartType.equals("bubble") && chartJsonData.getJSONArray(0).length() < 6)) {
            colorPalette.put(0,
                    Integer.parseInt(
                            toHex(clrMaps.get(0).getContent()).replaceFirst(
                                    "#", ""), 16));
        } else {
            // Each chart of a combination has its own row array, so each gets its own colour map
            // at the same index.
            if (chartType.equals("combined_bar_line") || chartType.equals("dual_combined_bar_line") || chartType.equals("dual_bar")) {
                for (int y = 0; y < chartJsonData.length(); y++) {
                    JSONArray chart = createClrMap(chartJsonData
                            .getJSONArray(y));
                    clrMap.put(y, chart);
                }
            } else
                clrMap = createClrMap(chartJsonData);
        }

    }

    abstract public void setColorPalette();

    public void setContentNotSupported(boolean contentNotSupported) {
        this.contentNotSupported = contentNotSupported;
    }

    public void setFreeCell(boolean isfree) {
        this.freeCell = isfree;
    }

    public void setHeaderRow(List<Row> headerRows) {
        this.headerRow = headerRows;
    }

    public void setHeightLandscape(float height) {
        this.heightLandscape = height;
    }

    public void setHeightPortrait(float height) {
        this.heightPortrait = height;
    }


    /**
     * setIfAxisVisible -
     * This function takes the chart properties and sets the
     * visibility attribute for
     * the xAxis,yAxis,yAxis2
     *
     * @param titleList
     */
    public void setIfAxisVisible(List<PropsAxisTitle> titleList) {
        // Defaults of "Never" apply only to the local strings; the fields change only inside the
        // size check below.
        String xVisibility = "Never";
        String yVisibility = "Never";
        String y2Visibility = "Never";

        // At least two entries are needed, and the first is always the x axis.
        if (titleList != null && titleList.size() > 1) {
            xVisibility = titleList.get(0).getContent();

            // With three or more entries, index 2 is the primary y axis and index 1 the secondary.
            // With exactly two entries, index 1 is the primary y axis and y2 stays "Never".
            if (titleList.size() > 2) {
                yVisibility = titleList.get(2).getContent();
                y2Visibility = titleList.get(1).getContent();
            } else {
                yVisibility = titleList.get(1).getContent();
            }
            // "Automatic" and "Always" both show the title and "Never" hides it. The comparison is
            // case-sensitive, and any other value leaves the flag as it was.
            if (xVisibility.equals("Automatic") || xVisibility.equals("Always")) {
                this.xAxisTitleVisible = true;
            } else if (xVisibility.equals("Never")) {
                this.xAxisTitleVisible = false;
            }
            if (yVisibility.equals("Automatic") || yVisibility.equals("Always")) {
                this.yAxisTitleVisible = true;
            } else if (yVisibility.equals("Never")) {
                this.yAxisTitleVisible = false;
            }
            if (y2Visibility.equals("Automatic") || y2Visibility.equals("Always")) {
                this.y2AxisTitleVisible = true;
            } else if (y2Visibility.equals("Never")) {
                this.y2AxisTitleVisible = false;
            }
        }
    }

    public abstract void setisxAxisLineVisible();

    public abstract void setisyAxis2LineVisible();

    public abstract void setisyAxisLineVisible();

    public void setIfMultiCharts(boolean isMultiCharts) {

        multiSeriesCharts = isMultiCharts;
    }

    public void setIsHierarchyChart(boolean isHierarchyChart) {
        this.isHierarchyChart = isHierarchyChart;

    }

    /**
     * @param designBuilder
     * @param atOldButtonID This function would parse the chart properties and fill appropriate attributes to be used
     *                      in DesignXML
     */

    public void getCombinationChartMetaData(StringBuilder designBuilder, String atOldButtonID) {
        // Writes an OverlayGroup holding one Layer per series, up to seriesCount, and names each
        // emitted layer in chartNameList. The title is escaped once here and reused for every
        // layer.
        designBuilder.append("<OverlayGroup Name='group_1' Animation='none' Title='");
        String chartTitle = getChartTitle();
        if (chartTitle != null) {
            chartTitle = chartTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
        }
        designBuilder.append(chartTitle);
        // Only hierarchy groups carry SuppliedTotals.
        designBuilder.append(isHierarchyChart ? "' SuppliedTotals= 'true'>" : "'>");

        if (isHierarchyChart) {

            designBuilder.append("<Categories display='all'>");
            for (int i = 0; i < categoryLevel; i++) {
                designBuilder.append("<Category Column='dimention" + i + "' ");
                if (xAxisTitleVisible) {
                    designBuilder.append(" DisplayName = '");
                    // >, & < special characters have to be replaced while creating design xml
                    String xAxisTitle = getXAxisTitle();
                    xAxisTitle = xAxisTitle != null ? xAxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                            .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : xAxisTitle;
                    designBuilder.append(xAxisTitle);
                    designBuilder.append("'");
                }
                designBuilder.append(" Showlabel='true'/>");
            }
            designBuilder.append("</Categories>");
        } else {
            // Non-hierarchy combinations use a single Category on dimention0.
            designBuilder.append("<Category  Column='dimention0'");
            if (xAxisTitleVisible) {
                designBuilder.append(" DisplayName = '");
                String xAxisTitle = getXAxisTitle();
                xAxisTitle = xAxisTitle != null ? xAxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                        .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : xAxisTitle;
                designBuilder.append(xAxisTitle);
                designBuilder.append("'");
            }
            designBuilder.append("/>");
        }

        // The stacking state comes from the props y axis, so props and its y axis must be non-null
        // here.
        String stackType = props.getyAxis().getStackedState();
        // a globally stacked bar layer is emitted only once per axis
        boolean primaryStackAllowed = true;
        // Set false once a stacked bar layer has been written for that axis, so that later "bars"
        // series on the same axis are skipped.
        boolean secondaryStackAllowed = true;

        // Series are numbered from 1, so the flag and type lists are read at i - 1.
        for (int i = 1; i <= seriesCount; i++) {
            String secondyAxis = "";
            // A series on the secondary axis gets these extra attributes on its Values element.
            if (secondaryAxisFlags.get(i - 1)) {
                secondyAxis = "Color='red' secondaryAxis='true'";
            }
            String seriesType = seriesChartTypes.get(i - 1);

            // Only series typed "bars" are skipped once their axis already has a stacked layer.
            // Skipped series get no name and no layer.
            if ("bars".equalsIgnoreCase(seriesType)) {
                if (secondyAxis.equals("") && primaryStackAllowed == false) {

                    continue;
                } else if (!secondyAxis.equals("") && secondaryStackAllowed == false) {
                    continue;
                }
            }
            // The name joins the button id and the series number; for example, id "T5" and series
            // 2 give chart_T52.
            chartNameList.put("chart_" + atOldButtonID + i);
            designBuilder.append("<Layer Name='chart_" + atOldButtonID + i + "' ChartType='");
            if (isHierarchyChart) {
                designBuilder.append("hierarchy");
            }
            if ("bars".equalsIgnoreCase(seriesType)) {

                // Under global stacking, a bars series becomes stackedcolumn, or bar when
                // horizontal, and closes its axis to further bars layers.
                if ("Globally Stacked Chart".equalsIgnoreCase(stackType)) {

                    if (secondyAxis.equals(""))
                        primaryStackAllowed = false;
                    else
                        secondaryStackAllowed = false;
                    if (!horizontal)
                        designBuilder.append("stackedcolumn");
                    else
                        designBuilder.append("bar");
                } else if (!horizontal)
                    designBuilder.append("column");
                else
                    designBuilder.append("bar");
            } else if ("lines".equalsIgnoreCase(seriesType)) {
                if (!horizontal)
                    designBuilder.append("line");
                else
                    designBuilder.append("verticalline");

            } else if ((i == 1) || chartType.equalsIgnoreCase("dual_bar")) {

                // A series typed neither "bars" nor "lines" is drawn as columns when it is the
                // first series or the chart is dual_bar; otherwise it becomes a line. The column
                // case follows the same stacking rule as "bars".
                if ("Globally Stacked Chart"
                        .equalsIgnoreCase(stackType)) {

                    if (secondyAxis.equals(""))
                        primaryStackAllowed = false;
                    else
                        secondaryStackAllowed = false;

                    if (!horizontal)
                        designBuilder.append("stackedcolumn");
                    else
                        designBuilder.append("bar");
                } else {
                    if (!horizontal)
                        designBuilder.append("column");
                    else
                        designBuilder.append("bar");
                }

            } else {
                // Any other untyped series becomes a line, or a verticalline when horizontal.
                if (!horizontal)
                    designBuilder.append("line");
                else
                    designBuilder.append("verticalline");

            }

            // An empty id, as passed by setMobileCharts, selects the query 'mobiquery'; any other
            // id is used as the query itself.
            if ("".equalsIgnoreCase(atOldButtonID)) {
                designBuilder.append("' Query='mobiquery'");
            } else {
                designBuilder.append("' Query='");
                designBuilder.append(atOldButtonID);
                designBuilder.append("'");
            }
            designBuilder.append(" Title='");
            // Each layer repeats the group title that was escaped above.
            designBuilder.append(chartTitle);
            designBuilder.append("'>");
            if (multiSeriesCharts) {

                designBuilder.append("<Series Column='");
                designBuilder.append("product");
                designBuilder.append("'/>");

            }

            // The secondary-axis attributes go on the Values element, not on the Value.
            designBuilder.append("<Values " + secondyAxis + "><Value Expression='revenue' DisplayText = 'displaytext' ");
            if (!secondyAxis.equals("")) {
                if (!y2AxisTitleVisible) {
                    // A hidden secondary title still writes a single-space DisplayName instead of
                    // leaving the attribute out.
                    designBuilder.append(" DisplayName = ' ' ");
                } else {
                    designBuilder.append(" DisplayName = '");
                    String y2AxisTitle = getY2AxisTitle();
                    y2AxisTitle = y2AxisTitle != null ? y2AxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                            .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : y2AxisTitle;
                    designBuilder.append(y2AxisTitle);
                    designBuilder.append("'");
                }
            } else if (yAxisTitleVisible) {
                designBuilder.append(" DisplayName = '");
                String yAxisTitle = getYAxisTitle();
                yAxisTitle = yAxisTitle != null ? yAxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                        .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : yAxisTitle;
                designBuilder.append(yAxisTitle);
                designBuilder.append("'");
            }
            designBuilder.append(" />");

            designBuilder.append("</Values>");
            designBuilder.append("</Layer>");
        }

        designBuilder.append("</OverlayGroup>");

    }

    /**
     * Builds the same design XML as getMobiDesignXML for the mobile layout, but with the fixed
     * name chart_1 and the query 'mobiquery' instead of the table id. The result is only cached in
     * chartMetaDataXML, not returned.
     */
    public void setMobileCharts() {

        StringBuilder designBuilder = new StringBuilder();

        if (chartType.equalsIgnoreCase("combined_bar_line") || chartType.equals("dual_combined_bar_line") || chartType.equals("dual_bar")) {
            getCombinationChartMetaData(designBuilder, "");
        } else {
            // The fixed name chart_1 replaces the table-based name used by getMobiDesignXML.
            designBuilder.append("<Chart Name='chart_1' ChartType='");

            if (isHierarchyChart) {
                designBuilder.append("hierarchy" + chartType);
                designBuilder.append("' SuppliedTotals= 'true' ");
                designBuilder.append(" Query='mobiquery' ");
                if (chartType.equalsIgnoreCase("waterfallcolumn")) {
                    if (props.getRoot().getShowTotal() != null)
                        designBuilder.append("ShowTotal='" + props.getRoot().getShowTotal() + "' ");
                }

            } else {
                if (chartType.equalsIgnoreCase("waterfallcolumn")) {
                    designBuilder.append((props.getRoot().getHorizontal().equalsIgnoreCase("true") ? "waterfallbar" : chartType));
                    designBuilder.append("' ");
                    if (props.getRoot().getShowTotal() != null)
                        designBuilder.append("ShowTotal='" + props.getRoot().getShowTotal() + "' ");
                } else {
                    designBuilder.append(chartType);
                    designBuilder.append("' ");
                }
            }
            // the below if statement is for pie chart requirment
            if (chartType.equalsIgnoreCase("pie")) {
                designBuilder.append(" PieStyle = '");
                designBuilder.append(chartType);
                designBuilder.append("'");
            }

            designBuilder.append(" Title='");

            String chartTitle = getChartTitle();
            if (chartTitle != null) {
                chartTitle = chartTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
            }
            designBuilder.append(chartTitle);

            designBuilder.append("'>");
            if (isHierarchyChart) {
                designBuilder.append("<Categories display='all'>");
                for (int i = 0; i < categoryLevel; i++) {
                    designBuilder.append("<Category Column='dimention" + i + "' ");
                    if (xAxisTitleVisible) {
                        designBuilder.append(" DisplayName = '");
                        // >, & < special characters have to be replaced while creating design xml
                        String xAxisTitle = getXAxisTitle();
                        xAxisTitle = xAxisTitle != null ? xAxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                                .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : xAxisTitle;
                        designBuilder.append(xAxisTitle);
                        designBuilder.append("'");
                    }

                    designBuilder.append(" Showlabel='true'/>");
                }
                designBuilder.append("</Categories>");
            } else {
                designBuilder.append("<Category  DisplayText='valuedisplaytext'");
                if (xAxisTitleVisible) {
                    designBuilder.append(" DisplayName = '");
                    // >, & < special characters have to be replaced while creating design xml
                    String xAxisTitle = getXAxisTitle();
                    xAxisTitle = xAxisTitle != null ? xAxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                            .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : xAxisTitle;
                    designBuilder.append(xAxisTitle);
                    designBuilder.append("'");
                }
                designBuilder.append("/>");
            }
            if (isHierarchyChart) {
                if (multiSeriesCharts) {
                    designBuilder.append("<Series Column='");
                    designBuilder.append("product");
                    designBuilder.append("'/>");
                }
            } else {
                if (zoomLevel > -1 && !(chartType.equals("bubble"))) {
                    designBuilder.append("<Series Column='");
                    designBuilder.append("product");
                    designBuilder.append("'/>");
                }
            }
            designBuilder.append("<Values><Value Expression='revenue' DisplayText = 'displaytext' ");
            if (yAxisTitleVisible) {
                designBuilder.append(" DisplayName = '");
                // >, & < special characters have to be replaced while creating design xml
                String yAxisTitle = getYAxisTitle();
                yAxisTitle = yAxisTitle != null ? yAxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                        .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : yAxisTitle;
                designBuilder.append(yAxisTitle);
                designBuilder.append("'");
            }
            designBuilder.append(" />");
            if (chartType.equalsIgnoreCase("bubble")) {
                designBuilder.append("<Value DisplayText='bubblevaluedisplaytext' Expression='bubbleSize' DisplayName = '");
                // >, & < special characters have to be replaced while creating design xml
                String bubbleSize = getZAxisTitle();
                bubbleSize = bubbleSize != null ? bubbleSize.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                        .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : bubbleSize;
                designBuilder.append(bubbleSize);
                designBuilder.append("'");
                designBuilder.append("/>");
                //this is for bubble color
                designBuilder.append("<Value  Expression='color' DisplayText = 'colorValue' DisplayName = '");
                // >, & < special characters have to be replaced while creating design xml
                String bubbleValueTitle = getBubbleValueTitle();
                bubbleValueTitle = bubbleValueTitle != null ? bubbleValueTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                        .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : bubbleValueTitle;
                designBuilder.append(bubbleValueTitle);
                designBuilder.append("'");
                designBuilder.append("/>");
                //this is for bubble shape
                if (bubbleShapeExists) {
                    designBuilder.append("<Value Expression='shape'  DisplayText = 'shapeDisplayValueText' DisplayName='");
                    // >, & < special characters have to be replaced while creating design xml
                    String shapeAxisTitle = getShapeAxisTitle();
                    shapeAxisTitle = shapeAxisTitle != null ? shapeAxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                            .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : shapeAxisTitle;
                    designBuilder.append(shapeAxisTitle);
                    designBuilder.append("'");
                    designBuilder.append("/>");
                }//this is for bubble height
                if (bubbleHeightExists) {
                    designBuilder.append("<Value Expression='height' DisplayText = 'heightDisplayValueText' DisplayName='");
                    // >, & < special characters have to be replaced while creating design xml
                    String heightAxisTitle = getHeightAxisTitle();
                    heightAxisTitle = heightAxisTitle != null ? heightAxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                            .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : heightAxisTitle;
                    designBuilder.append(heightAxisTitle);
                    designBuilder.append("'");
                    designBuilder.append("/>");
                }
            }
            designBuilder.append("</Values>");
            if (!isHierarchyChart) {
                designBuilder.append("<ZoomingLevels>");

                // As in getMobiDesignXML: with a negative zoomLevel, only this dimention0 level is
                // written, and it carries the query.
                if (zoomLevel < 0) {
                    designBuilder.append("<ZoomingLevel CategoryColumn='");
                    designBuilder.append(dimensionPrefix);
                    designBuilder.append(0);
                    designBuilder.append("' Title = '");

                    // >, & < special characters have to be replaced while creating design xml
                    String xAxisTitle = getXAxisTitle();
                    xAxisTitle = xAxisTitle != null ? xAxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                            .replace(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : xAxisTitle;
                    designBuilder.append(xAxisTitle);
                    designBuilder.append("'");
                    designBuilder.append(" Query='mobiquery'");
                    designBuilder.append("/>");

                }

                // The loop runs zoomLevel + 1 times, and only the last level, where i equals
                // zoomLevel, gets Query='mobiquery'.
                for (int i = 0; i < zoomLevel + 1; i++) {
                    designBuilder.append("<ZoomingLevel CategoryColumn='");
                    designBuilder.append(dimensionPrefix);
                    designBuilder.append(i);
                    designBuilder.append("' Title = '");

                    // >, & < special characters have to be replaced while creating design xml
                    String xAxisTitle = getXAxisTitle();
                    xAxisTitle = xAxisTitle != null ? xAxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                            .replace(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;") : xAxisTitle;
                    designBuilder.append(xAxisTitle);
                    designBuilder.append("'");
                    if (i == zoomLevel) {
                        designBuilder.append(" Query='mobiquery'");
                    }
                    designBuilder.append("/>");
                }
                designBuilder.append("</ZoomingLevels>");
            }
            designBuilder.append("</Chart>");

        }
        // Callers read the result through getChartMetaDataXML.
        chartMetaDataXML = designBuilder.toString();
    }

    public void setMultiMeasures(boolean multiMeasures) {
        this.multiMeasures = multiMeasures;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPieAllNegative(boolean pieAllNegative) {
        this.pieAllNegative = pieAllNegative;
    }

    public void setRepPartId(int sectionId) {
        this.repPartId = sectionId;
    }

    public void setTableData(Table tableData) {
        this.tableData = tableData;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public void setVirtualDimension(int virtualDimension) {
        this.virtualDimension = virtualDimension;
    }

    public void setWidthLandscape(float width) {
        this.widthLandscape = width;
    }

    public void setWidthPortrait(float width) {
        this.widthPortrait = width;
    }

    public void setXAxisTitle(String xAxisTitle) {
        this.xAxisTitle = xAxisTitle;
        // Stores the title with &, < and > turned into entities; a null argument throws
        // NullPointerException here. The other axis-title setters below follow the same rule.
        this.xAxisTitle = this.xAxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replace(">", "&gt;");
    }

    public void setXLandscape(float x) {
        this.xLandscape = x;
    }

    public void setY2AxisTitle(String y2AxisTitle) {
        this.y2AxisTitle = y2AxisTitle;
        this.y2AxisTitle = this.y2AxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replace(">", "&gt;");
    }

    public void setYAxisTitle(String yAxisTitle) {
        this.yAxisTitle = yAxisTitle;
        this.yAxisTitle = this.yAxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replace(">", "&gt;");
    }

    public void setYLandscape(float y) {
        this.yLandscape = y;
    }

    public void setZAxisTitle(String zAxisTitle) {
        this.zAxisTitle = zAxisTitle;
        this.zAxisTitle = this.zAxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replace(">", "&gt;");
    }

    public void setZoomLevels(int level) {
        this.zoomLevel = level;
    }

    public void setheightAxisTitle(String heightAxisTitle) {
        this.heightAxisTitle = heightAxisTitle;
        this.heightAxisTitle = this.heightAxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replace(">", "&gt;");
    }

    public void setshapeAxisTitle(String shapeAxisTitle) {
        this.shapeAxisTitle = shapeAxisTitle;
        this.shapeAxisTitle = this.shapeAxisTitle.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replace(">", "&gt;");
    }

    public void setxPortrait(float x) {
        this.xPortrait = x;
    }

    public void setyPortrait(float y) {
        this.yPortrait = y;
    }

    /**
     * Turns a "red;green;blue" string of decimal channels into a hex colour; "255;0;10" gives
     * "#ff000a". Fewer than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric
     * part throws NumberFormatException.
     */
    public String toHex(String rgb) {
        String color = rgb;

        String[] RBG = color.split(";");
        int red = Integer.parseInt(RBG[0]);
        int green = Integer.parseInt(RBG[1]);
        int blue = Integer.parseInt(RBG[2]);
        color = "#" + pad(Integer.toHexString(red))
                + pad(Integer.toHexString(green))
                + pad(Integer.toHexString(blue));

        return color;
    }

    /**
     * For each data row, builds that row's series key and returns [row index, hex colour] for the
     * first colour rule whose built key matches. Rows with no match get no entry, so the indexes
     * in the result can skip rows.
     */
    public JSONArray createClrMap(JSONArray jsonArray) throws JSONException {
        JSONArray colorMapArray = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            StringBuilder keyBuilder = new StringBuilder();
            String seriesKey;
            // The key column depends on the type: column 0 for pie; column 6 for bubble, or
            // "column8/column6" when shapes exist; column 1 for every other type.
            if (chartType.equals("pie")) {
                seriesKey = jsonArray.getJSONArray(i).getString(0);
            } else if (chartType.equals("bubble")) {
                if (bubbleShapeExists)
                    seriesKey = jsonArray.getJSONArray(i).getString(8) + "/" + jsonArray.getJSONArray(i).getString(6);
                else
                    seriesKey = jsonArray.getJSONArray(i).getString(6);
            } else {
                seriesKey = jsonArray.getJSONArray(i).getString(1);
            }
            // Counts the dimension rules seen since the last reset, so that with bubble shapes two
            // dimension values form one key.
            int dimensionPosition = 0;
            for (ClrMap map : clrMaps) {
                // true when the built key is complete and has to be restarted on mismatch
                boolean keyComplete;
                if (map.getQual().equalsIgnoreCase("dimension")) {
                    // With shapes, the second dimension rule completes the pair. For key
                    // "East/Circle", the first rule builds "East", misses and gets a '/'; the
                    // second appends "Circle", matches and the counter resets.
                    if (bubbleShapeExists && ++dimensionPosition > 1) {
                        dimensionPosition = 0;
                        keyComplete = true;
                    } else {
                        keyComplete = false;
                    }
                    // Without shapes, dimension rules never complete the key, so after a miss
                    // their values keep accumulating, joined by '/'.
                    keyBuilder.append(map.getExpValue());
                } else {
                    // A measure rule contributes the bracketed name from its formula, via
                    // processFormula, and completes the key.
                    keyBuilder.append(processFormula(map.getFormula()));
                    keyComplete = true;
                }
                // On a miss, a complete key is discarded and the next rule starts fresh; an
                // incomplete key gets a '/' and waits for the next dimension value.
                if (!seriesKey.equals(keyBuilder.toString())) {
                    if (keyComplete)
                        keyBuilder = new StringBuilder();
                    else
                        keyBuilder.append("/");
                    continue;
                }
                // The first match wins, and the loop stops so that later rules can't add a second
                // colour for the same row.
                String color = toHex(map.getContent());
                JSONArray entry = new JSONArray();
                entry.put(i);
                entry.put(color);
                colorMapArray.put(entry);
                break;
            }
        }
        return colorMapArray;
    }
}
