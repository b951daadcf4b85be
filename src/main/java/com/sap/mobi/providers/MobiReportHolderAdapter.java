/*
 * Base pager adapter for an opened report that also acts as a JavaScript bridge: methods marked
 * JavascriptInterface can be called from a WebView page to fetch micro chart data, palette, type
 * and page URL, and to read or set the screen size and theme. Chart metadata is kept per chart id
 * in a map whose lists are created on first access. When no MicroChart is set, the bridge methods
 * return fixed fallback values instead of failing. The activity, microChart and theme fields are
 * protected and are not assigned in this class.
 */
package com.sap.mobi.providers;

import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.webkit.JavascriptInterface;

import com.sap.mobi.data.model.MicroChart;
import com.sap.mobi.data.model.MobiChartMetaData;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.CustomFrameLayout;
import com.sap.mobi.utils.UIUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MobiReportHolderAdapter - This class will help in holding the
 * opened report. Its a sub class of {@link PagerAdapter}.
 */
public abstract class MobiReportHolderAdapter extends PagerAdapter
{
	protected FragmentActivity activity;
	protected SDMLogger sdmLogger;
	/**
	 * getChartMetaDataCount counts keys, including ones whose list was only created by a lookup
	 * and is still empty.
	 */
	private Map<Integer, List<MobiChartMetaData>> chartsMetaDataMap = new HashMap<Integer, List<MobiChartMetaData>>();
	protected MicroChart microChart = null;

	protected int screenWidth;
	protected int screenHeight;
	
	protected int theme;

    public abstract void getPageView(CustomFrameLayout customFrameLayout, boolean isVisible);
    
    /**
     * safe - Return the collection, or an empty one if it is null.
     *
     * @param <T> collection type
     * @param other collection
     * @return collection
     */
    @JavascriptInterface
    public static <T> Collection<T> safe(Collection<T> other) {
        return other == null ? Collections.<T>emptyList() : other;
    }

	@JavascriptInterface
	public String getMicroChartUrl() 
	{
		return "file:///android_asset/www/makitfiles/makit_mobile_micro.html";
	}

	protected int getChartMetaDataCount() {
		return this.chartsMetaDataMap.size();
	}

	protected MobiChartMetaData getChartMetaData2(int chartId, int index) {
		MobiChartMetaData chartMetaData = null;

		List<MobiChartMetaData> chartMetaDataList = getChartMetaDataList(chartId);
		// Returns null when the index is at or past the end of the list, for example index 2 on a
		// list of size 2; a lookup for an unknown chart id still creates its empty list.
		if (chartMetaDataList != null && chartMetaDataList.size() > index) {
			chartMetaData = chartMetaDataList.get(index);
		}
		return chartMetaData;
	}

	protected List<MobiChartMetaData> getChartMetaDataList(int chartId) {
		// Inserts an empty list on first access, so the returned list is never null and adding to
		// it changes the stored data.
		if (null == this.chartsMetaDataMap.get(chartId)) {
			this.chartsMetaDataMap.put(chartId, new ArrayList<MobiChartMetaData>());
		}

		return this.chartsMetaDataMap.get(chartId);
	}

	@JavascriptInterface
	public void removeDataFromAllChartData(int chartId) {
		List<MobiChartMetaData> chartMetaDataList = getChartMetaDataList(chartId);
		// Empties the list but keeps its key in the map, so the chart still counts in
		// getChartMetaDataCount.
		chartMetaDataList.clear();
	}

	@JavascriptInterface
	public void resetChartMetaDataList() {
		// Drops every chart id, unlike removeDataFromAllChartData, which clears only one list.
		this.chartsMetaDataMap.clear();
	}

	public String getDeviceLang() {
		String deviceLang = "";
		deviceLang = UIUtility.getDeviceLanguage(activity.getApplicationContext());
		return deviceLang;
	}

	@JavascriptInterface
	public String getMicroChartPallette()
	{
		if (microChart != null)
		{
			return this.microChart.getMicroChartPallette();
		}
		else
		{
			// Fallback palette string given to the page when no MicroChart is set.
			return "[255]";
		}
	}
	
	@JavascriptInterface
	public String loadMicroChartData()
	{
		if (microChart != null)
		{
			return this.microChart.loadMicroChartData();
		}
		else 
		{
			return "";
		}
	}
	
	@JavascriptInterface
	public String getMicroChartMetaData()
	{
		if (microChart != null)
		{
			return this.microChart.getMicroChartMetaData().toString();
		}
		else 
		{
			return "";
		}
	}
	
	@JavascriptInterface
	public String getMicroChartType() 
	{
		if (microChart != null)
		{
			return this.microChart.getMicroChartType();
		}
		else 
		{
			// Without a MicroChart, the page is told to draw a column chart.
			return "column";
		}
	}
	
	public boolean getOrientation() {
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}	

	@JavascriptInterface
	public boolean getIsTablet() {
		boolean isTablet;

		// From Jelly Bean on, only xlarge devices are checked further
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				&& !UIUtility.isTheDeviceAXlargeTablet(activity)) {
			isTablet = false;
		} else {
			isTablet = UIUtility.isHoneycombTablet(activity);
		}

		return isTablet;
	}

	@JavascriptInterface
    public int getScreenHeight() {
        return screenHeight;
    }

	@JavascriptInterface
    public int getScreenWidth() {
        return screenWidth;
    }

	@JavascriptInterface
    public int getTheme() {
        return theme;
    }

	@JavascriptInterface
    public void setScreenHeight(int value) {
        // Set from the page; the getters return 0 until a value is stored here or by a subclass.
        screenHeight = value;
    }

	@JavascriptInterface
    public void setScreenWidth(int value) {
        screenWidth = value;
    }

}
