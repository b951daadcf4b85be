/*
 * Holds the settings for one map table, most of them read from the table's own name, plus lists
 * and maps that callers fill in and read back. isMapBlock tests a name for the map_ prefix and the
 * lt, lo and poi segments. loadMapDetails then parses the same name's underscore-separated
 * segments into column indices, image type, flags and latitude/longitude bounds, and sets
 * parsedMapDetails only when it finishes. The remaining members are plain accessors: getters
 * return the stored objects themselves, so callers share and mutate one instance, and setters
 * replace them. validateData checks the column names and measure fields that callers supply
 * through the setters.
 */
package com.sap.mobi.geo;

import android.graphics.drawable.Drawable;

import com.sap.mobi.data.model.Table;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class holds the information about the map
 * 
 * 
 */
public class MapMetaData extends Table {

	// Image display types
	public static int IMAGE_NONE = 0, IMAGE_DATA = 1, IMAGE_URL = 2;

	/**
	 * Checks if the table name is map table or not: it must start with map_ and have lt, lo and poi parts
	 * 
	 * @param tableName
	 * @return true if its map table else false
	 */
	public static boolean isMapBlock(String tableName) {
		// A null tableName throws NullPointerException at startsWith. All four conditions must
		// hold: for example map_lt2_lo3_poi0 gives true, while map_lt2_lo3 or xmap_lt2_lo3_poi0
		// give false.
		boolean result = false, hasLat = false, hasLong = false, hasPOI = false;

		result = tableName.startsWith("map_");
		// Segments are matched by prefix only and case-sensitively, so LaMax and LoMax segments
		// never count as lt or lo, the leading map segment matches none of them, and the text
		// after each prefix is not checked.
		String[] tableColumns = tableName.split("_");
		String indexString = null;
		for (String column : tableColumns) {
			if (column.startsWith("lt")) {
				hasLat = true;
				indexString = column.replace("lt", "");
			} else if (column.startsWith("lo")) {
				hasLong = true;
				indexString = column.replace("lo", "");
			} else if (column.startsWith("poi")) {
				hasPOI = true;
				indexString = column.replace("poi", "");
			}
		}

		result = (result == true && hasLat == true && hasLong == true && hasPOI == true);

		return result;
	}

	/**
	 * The selected-measure fields are filled only through the setters below; loadMapDetails does
	 * not touch them.
	 */
	private double selectedMeasureMaxValue;
	private double selectedMeasureMinValue;
	private String selectedMeasureName;
	private String selectedMesureColor;
	private String selectedMeasureField;
	/**
	 * Default dimension name and value from the dname and dval parts of the table name; each stays
	 * empty when its part is absent or has no closing *.
	 */
	private String dName = "", dValue = "";
	/**
	 * True only when loadMapDetails found both a non-empty dName and a dval part.
	 */
	private boolean defaultDimensionExists;

	/**
	 * -9999 marks a bound not yet parsed; poiCenterExists needs all four to differ from it, so a
	 * real bound of -9999 counts as missing.
	 */
	private int minLat = -9999, minLon = -9999, maxLat = -9999, maxLon = -9999;
	/**
	 * Set to true by ca1 and gp1 name segments and never set back to false.
	 */
	private boolean isCAExists = false, isGPExists = false;
	private boolean poiCenterExists = false;
	/**
	 * One of IMAGE_NONE, IMAGE_DATA (imd segment) or IMAGE_URL (imu segment); in both image cases
	 * imgIndex holds the parsed column index.
	 */
	private int imageType = IMAGE_NONE;
	/**
	 * Column indices from the lt, lo, imd/imu, od and poi segments; each keeps its previous value,
	 * initially 0, when its segment is missing or its number does not parse.
	 */
	private int latIndex, lngIndex, imgIndex, urlIndex, poiIndex;
	/**
	 * Column names, set only through setters and checked by validateData; loadMapDetails fills the
	 * matching indices, not these.
	 */
	private String latColumn, lngColumn, imgColumn,urlColumn, poiColumn;
	private String currencyFormat = "0";
	/**
	 * Created as empty lists, so validateData's null check on measureFields can only fail if a
	 * setter stored null.
	 */
	private ArrayList<String> measureFields = new ArrayList<String>(),
			measureNames = new ArrayList<String>(),
			dimensionFields = new ArrayList<String>(),
			dimensionNames = new ArrayList<String>(),
			measureColors = new ArrayList<String>(), measureColorFields = new ArrayList<String>();;
	private ArrayList<MapPoiInfo> mapPoints;
	private HashMap<String, Drawable> bgimgDict;
	private ArrayList<HashMap<String, Boolean>> dimensionDict;
	private ArrayList<ArrayList<String>> dimensionListOrdered;

	/**
	 * Becomes true only when loadMapDetails runs its segment loop to the end; a malformed bound
	 * leaves it false.
	 */
	private boolean parsedMapDetails;

	/**
	 * These public flags can be written directly or through their setters; both change the same
	 * field.
	 */
	public boolean parsedMapHeaders;

	public boolean parsedQualificationType;

	public boolean parsedMapObjectIDs;

	/**
	 * Only the image map, point list and dimension structures are built here; the other
	 * collections come from field initializers, which run before this body.
	 */
	public MapMetaData() {
		bgimgDict = new HashMap<String, Drawable>();
		mapPoints = new ArrayList<MapPoiInfo>();
		dimensionDict = new ArrayList<HashMap<String, Boolean>>();
		dimensionListOrdered = new ArrayList<ArrayList<String>>();
	}

	public boolean defaultDimensionExists() {
		return defaultDimensionExists;
	}

	public HashMap<String, Drawable> getBgimgDict() {
		return bgimgDict;
	}

	public String getCurrencyFormat() {
		return currencyFormat;
	}

	public ArrayList<HashMap<String, Boolean>> getDimensionDict() {
		return dimensionDict;
	}

	public ArrayList<String> getDimensionFields() {
		return dimensionFields;
	}

	public ArrayList<ArrayList<String>> getDimensionListOrdered() {
		return dimensionListOrdered;
	}

	public ArrayList<String> getDimensionNames() {
		return dimensionNames;
	}

	public String getDname() {
		return dName;
	}

	public String getDvalue() {
		return dValue;
	}

	public int getImageType() {
		return imageType;
	}

	public String getImgColumn() {
		return imgColumn;
	}

	public int getImgIndex() {
		return imgIndex;
	}

	public String getLatColumn() {
		return latColumn;
	}

	public int getLatIndex() {
		return latIndex;
	}

	public String getLngColumn() {
		return lngColumn;
	}

	public int getLngIndex() {
		return lngIndex;
	}

	/**
	 * Returns the same map object as the public field, so changes through either are shared.
	 */
	public HashMap<String, String> getMapDimensions() {
		return mapDimensions;
	}

	public HashMap<String, String> getMapHeaders() {
		return mapHeaders;
	}

	public HashMap<String, String> getMapMeasures() {
		return mapMeasures;
	}

	public ArrayList<String> getMapObjectIDs() {
		return mapObjectIDs;
	}

	public ArrayList<MapPoiInfo> getMapPoints() {
		return mapPoints;
	}

	public int getMaxLat() {
		return maxLat;
	}

	public int getMaxLon() {
		return maxLon;
	}

	public ArrayList<String> getMeasureColorFields() {
		return measureColorFields;
	}

	public ArrayList<String> getMeasureColors() {
		return measureColors;
	}

	public ArrayList<String> getMeasureFields() {
		return measureFields;
	}

	public ArrayList<String> getMeasureNames() {
		return measureNames;
	}

	public int getMinLat() {
		return minLat;
	}

	public int getMinLon() {
		return minLon;
	}

	public String getPoiColumn() {
		return poiColumn;
	}

	public int getPoiIndex() {
		return poiIndex;
	}

	public HashMap<String, String> getQualificationTypes() {
		return qualificationTypes;
	}

	public String getSelectedMeasureField() {
		return selectedMeasureField;
	}

	public double getSelectedMeasureMaxValue() {
		return selectedMeasureMaxValue;
	}

	public double getSelectedMeasureMinValue() {
		return selectedMeasureMinValue;
	}

	public String getSelectedMeasureName() {
		return selectedMeasureName;
	}

	public String getSelectedMesureColor() {
		return selectedMesureColor;
	}

	public String getUrlColumn() {
		return urlColumn;
	}

	public int getUrlIndex() {
		return urlIndex;
	}

	public boolean isCAExists() {
		return isCAExists;
	}

	public boolean isGPExists() {
		return isGPExists;
	}

	public boolean isParsedMapDetails() {
		return parsedMapDetails;
	}

	public boolean isParsedMapHeaders() {
		return parsedMapHeaders;
	}

	public boolean isParsedMapObjectIDs() {
		return parsedMapObjectIDs;
	}

	public boolean isParsedQualificationType() {
		return parsedQualificationType;
	}

	public boolean isPoiCenterExists() {
		return poiCenterExists;
	}

	/**
	 * Parses the map properties encoded in the table name
	 */
	public void loadMapDetails() {
		// getName comes from Table. dname must be parsed before dval, because
		// defaultDimensionExists needs dName to be non-empty already.
		String tableName = getName();
		if (tableName.contains("dname")) {
			try {
				int index = tableName.indexOf("dname");
				// The value runs from just after dname to the next *, for example
				// map_dnameRegion*_lt1 gives Region. With no later *, endIndex is -1 and substring
				// throws StringIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException,
				// so dName stays empty.
				int endIndex = tableName.indexOf("*", index);
				dName = tableName.substring(index + "dname".length(), endIndex);
			} catch (IndexOutOfBoundsException e) {
				// Dont process further
			}
		}

		if (tableName.contains("dval")) {
			try {
				int index = tableName.indexOf("dval");
				int endIndex = tableName.indexOf("*", index);
				dValue = tableName.substring(index + "dval".length(), endIndex);

				// A dval part alone is not enough: dName must have been found above.
				if (!dName.isEmpty())
					defaultDimensionExists = true;
			} catch (IndexOutOfBoundsException e) {
				// Dont process further
			}
		}

		// The name is split on _, so a dname or dval value containing _ is also cut into segments
		// here and may match a prefix below.
		String[] columns = tableName.split("_");
		String getValue = "";
		// The else-if order decides which prefix wins, and replace removes every occurrence of the
		// prefix in the segment, not only the leading one.
		for (String column : columns) {
			try {
				if (column.startsWith("lt")) {
					getValue = column.replace("lt", "");
					latIndex = Integer.parseInt(getValue);
				} else if (column.startsWith("lo")) {
					getValue = column.replace("lo", "");
					lngIndex = Integer.parseInt(getValue);
				} else if (column.startsWith("poi")) {
					getValue = column.replace("poi", "");
					poiIndex = Integer.parseInt(getValue);
				} else if (column.startsWith("od")) {
					getValue = column.replace("od", "");
					urlIndex = Integer.parseInt(getValue);
				} else if (column.startsWith("imd")) {
					getValue = column.replace("imd", "");
					// parseInt runs before imageType is assigned, so a malformed imd or imu
					// segment leaves both imageType and imgIndex unchanged.
					imgIndex = Integer.parseInt(getValue);
					imageType = IMAGE_DATA;
				} else if (column.startsWith("imu")) {
					getValue = column.replace("imu", "");
					imgIndex = Integer.parseInt(getValue);
					imageType = IMAGE_URL;
				} else if ( column.startsWith("ca1")) {
					// ca1 and gp1 are matched by prefix, so a segment such as ca10 also sets the
					// flag.
					isCAExists = true;
				} else if ( column.startsWith("gp1")) {
					isGPExists = true;
				} else if ( column.startsWith("LaMax")) {
					getValue = column.replace("LaMax", "");
					// For LaMax40Min30, removing LaMax leaves 40Min30, Min becomes aa, and split
					// gives 40 and 30, so maxLat is 40 and minLat 30; negative values such as
					// LaMax-5Min-20 parse as well. Without a Min part m has one element and m[1]
					// throws ArrayIndexOutOfBoundsException, which the catch below does not
					// handle.
					String[] m = getValue.replace("Min", "aa").split("aa");
					maxLat = Integer.parseInt(m[0]);
					minLat = Integer.parseInt(m[1]);

					// Whichever of LaMax and LoMax comes second sets poiCenterExists, since both
					// pairs must have left the -9999 marker.
					if(minLon!=-9999 && maxLon!=-9999 && minLat!=-9999 && maxLat!=-9999) {
						poiCenterExists = true;
					}
				} else if ( column.startsWith("LoMax")) {
					getValue = column.replace("LoMax", "");
					String[] m = getValue.replace("Min", "aa").split("aa");
					maxLon = Integer.parseInt(m[0]);
					minLon = Integer.parseInt(m[1]);

					if(minLon!=-9999 && maxLon!=-9999 && minLat!=-9999 && maxLat!=-9999) {
						poiCenterExists = true;
					}
				}
			} catch (NumberFormatException e) {
				// Malformed bound values are not tolerated
				if (column.startsWith("LaMax") || column.startsWith("LoMax")) {
					// A malformed bound ends loadMapDetails with this exception and leaves
					// parsedMapDetails false; for every other segment the field keeps its previous
					// value and the loop goes on.
					throw e;
				}
				// Don't assign the corresponding premitive values and continue
			}
		}
		parsedMapDetails = true;
	}

	/**
	 * Setters store the given reference as is; passing null makes the matching getter return null.
	 */
	public void setBgimgDict(HashMap<String, Drawable> bgimgDict) {
		this.bgimgDict = bgimgDict;
	}

	public void setCurrencyFormat(String currencyFormat) {
		this.currencyFormat = currencyFormat;
	}

	public void setDimensionDict(ArrayList<HashMap<String, Boolean>> dimensionDict) {
		this.dimensionDict = dimensionDict;
	}

	public void setDimensionFields(ArrayList<String> dimensionFields) {
		this.dimensionFields = dimensionFields;
	}

	public void setDimensionListOrdered(ArrayList<ArrayList<String>> dimensionListOrdered) {
		this.dimensionListOrdered = dimensionListOrdered;
	}

	public void setDimensionNames(ArrayList<String> dimensionNames) {
		this.dimensionNames = dimensionNames;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	public void setImgColumn(String imgColumn) {
		this.imgColumn = imgColumn;
	}

	public void setImgIndex(int imgIndex) {
		this.imgIndex = imgIndex;
	}

	public void setLatColumn(String latColumn) {
		this.latColumn = latColumn;
	}

	public void setLatIndex(int latIndex) {
		this.latIndex = latIndex;
	}

	public void setLngColumn(String lngColumn) {
		this.lngColumn = lngColumn;
	}

	public void setLngIndex(int lngIndex) {
		this.lngIndex = lngIndex;
	}

	public void setMapDimensions(HashMap<String, String> mapDimensions) {
		this.mapDimensions = mapDimensions;
	}

	public void setMapHeaders(HashMap<String, String> mapHeaders) {
		this.mapHeaders = mapHeaders;
	}

	public void setMapMeasures(HashMap<String, String> mapMeasures) {
		this.mapMeasures = mapMeasures;
	}

	public void setMapObjectIDs(ArrayList<String> mapObjectIDs) {
		this.mapObjectIDs = mapObjectIDs;
	}

	public void setMapPoints(ArrayList<MapPoiInfo> mapPoints) {
		this.mapPoints = mapPoints;
	}

	public void setMeasureColorFields(ArrayList<String> measureColorFields) {
		this.measureColorFields = measureColorFields;
	}

	public void setMeasureColors(ArrayList<String> measureColors) {
		this.measureColors = measureColors;
	}

	public void setMeasureFields(ArrayList<String> measureFields) {
		this.measureFields = measureFields;
	}

	public void setMeasureNames(ArrayList<String> measureNames) {
		this.measureNames = measureNames;
	}

	public void setParsedMapDetails(boolean parsedMapDetails) {
		this.parsedMapDetails = parsedMapDetails;
	}

	public void setParsedMapHeaders(boolean parsedMapHeaders) {
		this.parsedMapHeaders = parsedMapHeaders;
	}

	public void setParsedMapObjectIDs(boolean parsedMapObjectIDs) {
		this.parsedMapObjectIDs = parsedMapObjectIDs;
	}

	public void setParsedQualificationType(boolean parsedQualificationType) {
		this.parsedQualificationType = parsedQualificationType;
	}

	public void setPoiColumn(String poiColumn) {
		this.poiColumn = poiColumn;
	}

	public void setPoiIndex(int poiIndex) {
		this.poiIndex = poiIndex;
	}

	public void setQualificationTypes(HashMap<String, String> qualificationTypes) {
		this.qualificationTypes = qualificationTypes;
	}

	public void setSelectedMeasureField(String selectedMeasureField) {
		this.selectedMeasureField = selectedMeasureField;
	}

	public void setSelectedMeasureMaxValue(double selectedMeasureMaxValue) {
		this.selectedMeasureMaxValue = selectedMeasureMaxValue;
	}

	public void setSelectedMeasureMinValue(double selectedMeasureMinValue) {
		this.selectedMeasureMinValue = selectedMeasureMinValue;
	}

	public void setSelectedMeasureName(String selectedMeasureName) {
		this.selectedMeasureName = selectedMeasureName;
	}

	public void setSelectedMesureColor(String selectedMesureColor) {
		this.selectedMesureColor = selectedMesureColor;
	}

	public void setUrlColumn(String urlColumn) {
		this.urlColumn = urlColumn;
	}

	public void setUrlIndex(int urlIndex) {
		this.urlIndex = urlIndex;
	}

	public boolean validateData() {
		boolean validData = false;

		// For example latColumn lat, lngColumn lng, poiColumn name and one measure field give
		// true; any null or empty column name, or an empty measureFields list, gives false.
		validData = (poiColumn != null && !poiColumn.equals("") && lngColumn != null
				&& !lngColumn.equals("") && latColumn != null && !latColumn.equals("")
				&& measureFields != null && measureFields.size() > 0);

		return validData;
	}

	/**
	 * These public fields also have getters and setters; the getters return these same objects.
	 */
	public HashMap<String, String> qualificationTypes = new HashMap<String, String>();

	public HashMap<String, String> mapDimensions = new HashMap<String, String>();

	public HashMap<String, String> mapMeasures = new HashMap<String, String>();

	public HashMap<String, String> mapHeaders = new HashMap<String, String>();

	public ArrayList<String> mapObjectIDs = new ArrayList<String>();
}
