/*
 * Holds one point of interest for the map: its coordinates, name, URLs, image style id, the
 * selected measure as both text and number, a colour, and a list of measure values. Values are
 * only read and written through plain accessors; nothing here checks or derives them.
 */
package com.sap.mobi.geo;

import android.graphics.Color;

import java.util.ArrayList;

public class MapPoiInfo {

	private double lattitude;

	private double longitude;

	private String poiName;

	private String selectedMeasureTxtValue;

	private double selectedMeasureValue;
	
	/**
	 * Stored as an Android ARGB colour int; stays opaque white until setMeasureColor is called.
	 */
	private int measureColor = Color.WHITE;

	private String poiImageUrl, url;
	
	private String imgStyleId;
	
	/**
	 * Each entry is a String array whose layout callers decide; the list starts empty, and
	 * getMeasureValues returns this same list, so adding to it changes the point.
	 */
	private ArrayList<String[]> measureValues = new ArrayList<String[]>();


	public String getImgStyleId() {
		return imgStyleId;
	}

	public double getLattitude() {
		return lattitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getMeasureColor() {
		return measureColor;
	}

	public ArrayList<String[]> getMeasureValues() {
		return measureValues;
	}

	public String getPoiImageUrl() {
		return poiImageUrl;
	}

	public String getPoiName() {
		return poiName;
	}

	public String getSelectedMeasureTxtValue() {
		return selectedMeasureTxtValue;
	}

	public double getSelectedMeasureValue() {
		return selectedMeasureValue;
	}

	public String getUrl() {
		return url;
	}

	public void setImgStyleId(String imgStyleId) {
		this.imgStyleId = imgStyleId;
	}

	public void setLattitude(double lattitude) {
		this.lattitude = lattitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setMeasureColor(int measureColor) {
		this.measureColor = measureColor;
	}

	public void setMeasureValues(ArrayList<String[]> measureValues) {
		this.measureValues = measureValues;
	}

	public void setPoiImageUrl(String poiImageUrl) {
		this.poiImageUrl = poiImageUrl;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public void setSelectedMeasureTxtValue(String selectedMeasureTxtValue) {
		this.selectedMeasureTxtValue = selectedMeasureTxtValue;
	}

	public void setSelectedMeasureValue(double selectedMeasureValue) {
		this.selectedMeasureValue = selectedMeasureValue;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
