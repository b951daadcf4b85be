/*
 * Shows geographic points of interest on a Google map inside a parent report holder activity,
 * drawing each point as an image or as a bubble sized by the selected measure. On creation the
 * activity reads map metadata from its intent and has the holder's SQLite parser fill it. It then
 * configures the map, plots the points and fits the camera. Dimension and measure buttons open
 * popups whose adapters change the metadata and call back into loadAllPoi and setZoom. A
 * marker-to-point map links markers to point data for clicks and info windows, and the URL of the
 * last rendered info window decides what an info window click opens.
 */
package com.sap.mobi.geo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sap.mobi.R;
import com.sap.mobi.data.provider.SQLiteDBParsing;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.ui.HomeStartUpActivity;
import com.sap.mobi.ui.MobiReportHolder;
import com.sap.mobi.ui.ShowDialogBetweenActivities;
import com.sap.mobi.utils.UIUtility;

import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

/**
 * Serves as the map's marker click and info window click listener; setUpMap registers both, and
 * render switches the info window listener on or off for each point.
 */
public class GeoMapActivity extends FragmentActivity implements
		OnInfoWindowClickListener, OnMarkerClickListener {
	/**
	 * Set to this in onCreate so that anonymous listeners and download threads can reach the
	 * activity and pass it to adapters.
	 */
	public GeoMapActivity curActivity;
	/**
	 * The popup windows are kept as fields so button handlers can refuse to open another while one
	 * shows, and so onConfigurationChanged can dismiss them.
	 */
	public PopupWindow dimensionPopupWindow;
	public PopupWindow dimensionValuesPopupWindow1;
	public PopupWindow measurePopupWindow;
	/**
	 * Map metadata taken from the intent. It holds the dimension, measure and point lists and the
	 * selected measure with its range, and the parser refills it on each point load.
	 */
	public MapMetaData mapTable;
	public SQLiteDBParsing sqliteDBParsing;
	private final static int IMAGE_DEFAULT_SIZE = 50;
	/**
	 * Cleared and rebuilt on every loadAllPoi with the markers on the map; its keys also feed
	 * setZoom when the metadata gives no bounds.
	 */
	private HashMap<Marker, MapPoiInfo> markers = new HashMap<Marker, MapPoiInfo>();
	/**
	 * Set by render to the URL of the point whose info window was drawn last; onInfoWindowClick
	 * reads it, so a click acts on that point.
	 */
	private String poi_url = "";
	/**
	 * Downloaded bitmaps keyed by image URL. Download threads write it and the UI thread reads it,
	 * so both sides lock on the map itself.
	 */
	private HashMap downLoadedImg = new HashMap();
	/**
	 * Pixel edge lengths between which getBubbleSize scales the bubble markers.
	 */
	private static final int BUBBLE_MAX_SIZE = 100;
	private static final int BUBBLE_MIN_SIZE = 20;
	public String geoDocId;
	public View mapView;
	public MapDimensionMainListAdapter mainListAdapter;
	private Activity reportHolder = null;
	private SDMLogger sdmLogger;
	private String TAG = "GeoMapActivity";
	private int threadcount=0;

	/**
	 * Adds measure values
	 */
	private void addMeasureDetailsToPoi(LinearLayout poiMesureValueLayout,
			MapPoiInfo poiItem, LayoutInflater inflater) {

		// One formatter is built from the currency pattern. In the GP branch, each entry that
		// carries a pattern replaces it through applyPattern.
		DecimalFormat formatter = new DecimalFormat(
				mapTable.getCurrencyFormat());
		Boolean isTab = false;
		if (UIUtility.isHoneycombTablet(GeoMapActivity.this)) {
			isTab = true;

		}
		// When GP data exists, every measure of the point is listed; otherwise only the selected
		// measure is shown.
		if (mapTable.isGPExists()) {

			ArrayList measureValuesObjs = poiItem.getMeasureValues();
			for (int i = 0; i < measureValuesObjs.size(); i++) {
				// Each entry is read as name, raw number and format pattern; for example {"Sales",
				// "1234.5", "#,##0.00"} shows 1,234.50, while a missing number or pattern shows 0.
				String s[] = (String[]) measureValuesObjs.get(i);
				String measureValue = "0";
				if (s[1] != null && s[2] != null) {
					formatter.applyPattern(s[2]);
					measureValue = formatter.format(Double.parseDouble(s[1]));

				}
				createmeasureItem(
						s[0],
						measureValue,
						poiMesureValueLayout, isTab);

			}

		} else {

			String selectedMeasureName = mapTable.getSelectedMeasureName();
			String textMeasureVal = poiItem.getSelectedMeasureTxtValue();
			// A text value takes precedence; the numeric value is formatted with the currency
			// pattern only when the text is null or empty.
			createmeasureItem(
					selectedMeasureName,
					textMeasureVal == null || textMeasureVal.equals("")
							? formatter.format(poiItem
									.getSelectedMeasureValue())
							: textMeasureVal, poiMesureValueLayout, isTab);

		}
	}
	/** Create Info window layout **/
	@SuppressLint("NewApi")
	private void createmeasureItem(String name, String value,
			LinearLayout poiMesureValueLayout, boolean isTab) {
		// Each measure becomes a vertical pair of white labels, the name above in the larger style
		// and the value below in the smaller one, appended to the given layout.
		LinearLayout itemLayout = new LinearLayout(GeoMapActivity.this);
		ActionBar.LayoutParams linearParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		itemLayout.setLayoutParams(linearParams);
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		itemLayout.setPadding(5, 5, 5, 5);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout.LayoutParams relativeParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		int textSize = 0;
		int textSize1 = 0;
		// Phones get the extra small and small styles, and tablets the small and medium ones.
		if (!isTab) {
			textSize = R.style.TextExtraSmall;
			textSize1 = R.style.TextSmall;
			
		} else {
			textSize = R.style.TextSmall;
			textSize1 = R.style.TextMedium;
		}
		TextView valueMeasureName = new TextView(GeoMapActivity.this);
		valueMeasureName.setTextAppearance(GeoMapActivity.this, textSize1);
		valueMeasureName.setText(name);
		valueMeasureName.setTextColor(getResources().getColor(R.color.white));
		TextView valueMeasureTxt = new TextView(GeoMapActivity.this);
		valueMeasureTxt.setTextAppearance(GeoMapActivity.this,
				textSize);
		valueMeasureTxt.setText(value);
		valueMeasureTxt
				.setTextColor(getResources().getColor(R.color.white));

		itemLayout.addView(valueMeasureName);
		itemLayout.addView(valueMeasureTxt);
		poiMesureValueLayout.addView(itemLayout);
	}

	/**
	 * Maps the value linearly from the selected measure's min..max range onto 20..100 pixels and
	 * clamps values outside it. With min 0, max 200 and value 50 the size is 20 + (int)(50 * 80 /
	 * 200) = 40. When min equals max, every value hits one of the two clamps first, so the
	 * division never runs with a zero divisor.
	 */
	private int getBubbleSize(double measureValue) {
		double minVal = mapTable.getSelectedMeasureMinValue();
		double maxVal = mapTable.getSelectedMeasureMaxValue();
		if (measureValue >= maxVal) {
			return BUBBLE_MAX_SIZE;
		} else if (measureValue <= minVal) {
			return BUBBLE_MIN_SIZE;
		}
		return BUBBLE_MIN_SIZE
				+ (int) ((measureValue - minVal)
						* (BUBBLE_MAX_SIZE - BUBBLE_MIN_SIZE) / (maxVal - minVal));
	}
	/* Configures the map, loads the POIs and registers the map listeners */
	private void setUpMap() {
		// Zoom buttons, compass and rotation gestures are turned off before any points are drawn.
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setCompassEnabled(false);
		mMap.getUiSettings().setRotateGesturesEnabled(false);
		mapView = getSupportFragmentManager()
				.findFragmentById(R.id.geo_map).getView();
		// Starts with the first measure; loadAllPoi(int) makes it the selected one.
		loadAllPoi(0);
		// Zooming must follow the load, because without metadata bounds it fits the markers that
		// were just added.
		setZoom();
		mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		mMap.setOnMarkerClickListener(this);
		mMap.setOnInfoWindowClickListener(this);
		// Once the map has loaded, the parent, cast to MobiReportHolder, is asked to build its
		// thumbnail.
		mMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				((MobiReportHolder)reportHolder).createThumbnail();
				
			}
		});
	}

	/**
	 * Null until setUpMapIfNeeded obtains it from the fragment; the null check there keeps the
	 * whole setup from running twice.
	 */
	private GoogleMap mMap;

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.geo_map)).getMap();
			// Without a mapTable extra the method returns before any button is wired.
			Parcelable mapTableParcelable = getIntent().getParcelableExtra("mapTable");
			 geoDocId = getIntent().getStringExtra("geoDocId");
			if (mapTableParcelable!=null ) {
				// The parser and the geo report flag come from the parent holder activity, which
				// onCreate stores before this runs.
				if (reportHolder instanceof MobiReportHolder) {
					sqliteDBParsing = ((MobiReportHolder) reportHolder)
							.getSqLiteDBParsing();
					((MobiReportHolder) reportHolder).isGeoMapReport=true;
				}
				if(mapTableParcelable instanceof MapMetaData){
					mapTable = (MapMetaData) mapTableParcelable;
					// Fills the metadata from its stored path before setUpMap plots points from
					// it.
					sqliteDBParsing.parseMapMetaInfo(mapTable.getPath(),
							mapTable);
				}
				// Check if we were successful in obtaining the map.
				if (mMap != null) {
					setUpMap();
				}
			
			}else{
				return;
			}
			// With one dimension the button opens that dimension's value list directly; with none
			// the selector is hidden; with several, a list of dimensions opens instead.
			if (mapTable.getDimensionFields().size() == 1) {
				Button button = (Button) findViewById(R.id.mapDimensionButton);
				button.setText((CharSequence) mapTable.getDimensionNames().get(0));

				/**
				 * if relativelayout (singledimension) is clicked. The below
				 * listener class will be executed
				 */
				button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						/**
						 * To cusrtomize the layout and shows only single
						 * Dimension
						 */
						if (dimensionPopupWindow != null
								&& dimensionPopupWindow.isShowing())
							return;
						final LayoutInflater layoutInflater = LayoutInflater
								.from(curActivity);
						LinearLayout popupView = (LinearLayout) layoutInflater
								.inflate(
										R.layout.geomap_dimension_values_popup,
										(ViewGroup) findViewById(R.id.DimensionValuePopUpView));
						/**
						 * Here popupwindow is resized depending on the text
						 * length. getmaxDimensionSize() is a method which will
						 * give us the size of text length
						 */
						dimensionValuesPopupWindow1 = new PopupWindow(
								popupView, getmaxDimensionSize(),
								LayoutParams.WRAP_CONTENT, true);
						Drawable dr = getResources()
								.getDrawable(
										R.drawable.map_dimension_summary_border);
						dimensionValuesPopupWindow1.setBackgroundDrawable(dr);
						dimensionValuesPopupWindow1.setContentView(popupView);
						View myView = findViewById(R.id.relativeLayoutSelectedDimension);
						// Drops the popup 5 pixels below the selected-dimension bar; its width
						// comes from getmaxDimensionSize.
						dimensionValuesPopupWindow1.showAsDropDown(myView, 0,
								5);
						final ListView dimensionValueList = (ListView) popupView
								.findViewById(R.id.dimensionValueList);
						// The adapter lists the first dimension's ordered values together with its
						// value-to-checked map.
						MapDimensionValueListAdapter mapDimensionValueAdapter1 = new MapDimensionValueListAdapter(
								curActivity, (ArrayList) mapTable.getDimensionListOrdered()
										.get(0), (HashMap) mapTable.getDimensionDict()
										.get(0));
						dimensionValueList
								.setAdapter(mapDimensionValueAdapter1);
						ImageView backImageView = (ImageView) popupView
								.findViewById(R.id.backToDimensionsImageView1);
						backImageView.setVisibility(View.INVISIBLE);
						/*
						 * backimageView will be invisible for single button.
						 * becasue single one only one dimension will be
						 * present.
						 */
						Button backDimensionButton = (Button) popupView
								.findViewById(R.id.backToDimensionsButton);
						backDimensionButton.setVisibility(View.INVISIBLE);
						CheckBox allValuesChkBox = (CheckBox) popupView
								.findViewById(R.id.dimensionAllValuesCheckbox);
						mapDimensionValueAdapter1.allValuesChkBox = allValuesChkBox;
						HashMap<String, Boolean> dimDict = (HashMap) mapTable
								.getDimensionDict().get(0);
						/*
						 * The below code is for single dimension
						 */
						if (dimDict != null) {
							// The box starts checked only when no value is unchecked, so an empty
							// map also shows it as checked.
							if (dimDict.containsValue(false)) {
								allValuesChkBox.setChecked(false);
							} else {
								allValuesChkBox.setChecked(true);
							}
						}
						/*
						 * To select the checkBox here. Whenever user clicks
						 * the checkbox
						 */
						allValuesChkBox
								.setOnClickListener(new OnClickListener() {
									MapDimensionValueListAdapter mapDimensionValueAdapter;

									// A click sets every value of the first dimension to the new
									// checkbox state, rebuilds the adapter over the updated map,
									// and redraws points for the selected measure. The camera is
									// refit only when all values are turned on.
									public void onClick(View v) {
										CheckBox cb = (CheckBox) v;
										HashMap<String, Boolean> dimDict = (HashMap) mapTable
												.getDimensionDict().get(0);
										if (cb.isChecked()) {
											Set<String> dimDictKeys = dimDict
													.keySet();
											for (String key : dimDictKeys) {
												dimDict.put(key, true);
											}

										} else {
											Set<String> dimDictKeys = dimDict
													.keySet();
											for (String key : dimDictKeys) {
												dimDict.put(key, false);
											}
										}
										// A fresh layout is inflated only to find a list view; the
										// new adapter is set on the list already shown in the
										// popup.
										LinearLayout popup_view = (LinearLayout) layoutInflater
												.inflate(
														R.layout.geomap_dimension_values_popup,
														(ViewGroup) curActivity
																.findViewById(R.id.DimensionValuePopUpView));
										if (popup_view != null) {
											final ListView dimension_value_list = (ListView) popup_view
													.findViewById(R.id.dimensionValueList);
											if (dimension_value_list != null) {
												mapDimensionValueAdapter = new MapDimensionValueListAdapter(
														curActivity,
														(ArrayList) mapTable.getDimensionListOrdered()
																.get(0),
														(HashMap) mapTable.getDimensionDict()
																.get(0));
											}

											mapDimensionValueAdapter.allValuesChkBox = cb;
											dimensionValueList
													.setAdapter(mapDimensionValueAdapter);
										}
										loadAllPoi();
										if (cb.isChecked()) {
											setZoom();
										}

									}
								});
				
					}
				});
			} else if (mapTable.getDimensionFields().size() <= 1) {
				// With no dimension fields the dimension selector bar is hidden.
				View slectedDimMainLyout = findViewById(R.id.relativeLayoutSelectedDimension);
				slectedDimMainLyout.setVisibility(View.INVISIBLE);
			} else {
				Button button = (Button) findViewById(R.id.mapDimensionButton);
				String title = getResources().getString(
						R.string.MultipleDimensions);
				/**
				 * In this we replaced dimension with two multiple dimensions
				 */
				button.setText(title);
				button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						/*
						 * if relativelayout (multipledimensions) is clicked.
						 * The below listener class will be executed
						 */
						if (dimensionPopupWindow != null
								&& dimensionPopupWindow.isShowing())
							return;
						LayoutInflater dimlayoutInflater = (LayoutInflater) getBaseContext()
								.getSystemService(LAYOUT_INFLATER_SERVICE);
						LinearLayout dimMainPopupView = (LinearLayout) dimlayoutInflater
								.inflate(
										R.layout.geomap_dimension_popup_activity,
										(ViewGroup) findViewById(R.id.DimensionsPopUpView));
						// Uses the same width rule and placement as the single-dimension popup but
						// lists dimension names. Its adapter is kept in a field so
						// onConfigurationChanged can close the value popup that the adapter opens.
						dimensionPopupWindow = new PopupWindow(dimMainPopupView,getmaxDimensionSize(),LayoutParams.WRAP_CONTENT,true);

						Drawable dr = getResources()
								.getDrawable(
										R.drawable.map_dimension_summary_border);
						dimensionPopupWindow.setBackgroundDrawable(dr);
						dimensionPopupWindow
								.setContentView(dimMainPopupView);
						View myView = findViewById(R.id.relativeLayoutSelectedDimension);
						dimensionPopupWindow.showAsDropDown(myView,0,5);
						ListView dimensionNameList = (ListView) dimMainPopupView
								.findViewById(R.id.dimensionsNameList);
						/**
						 * In this listview contains dimensions To make list of
						 * dimensions we added adapter i.e.,
						 * MapDimensionMainListAdapter
						 */
						mainListAdapter = new MapDimensionMainListAdapter(
								curActivity, mapTable);
						dimensionNameList.setAdapter(mainListAdapter);
					}
				});
			}
			/* the measure selector is shown only if there are measures */
			if (mapTable.getMeasureFields().size() >= 1) {
				Button measureButton = (Button) findViewById(R.id.mapMeasureButton);
				measureButton.setText(mapTable.getSelectedMeasureName());
				measureButton.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						/* To Show Measure values in popUpView */
						if (measurePopupWindow != null
								&& measurePopupWindow.isShowing())
							return;
						LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
								.getSystemService(LAYOUT_INFLATER_SERVICE);
						LinearLayout popupView = (LinearLayout) layoutInflater
								.inflate(
										R.layout.geomap_measure_popup_activity,
										(ViewGroup) findViewById(R.id.MeasuresPopUpView));
						// To resize the dimensions of popupwindow
						measurePopupWindow = new PopupWindow(popupView,getmaxMeasureSize(),LayoutParams.WRAP_CONTENT,true);
						Drawable dr = getResources().getDrawable(
								R.drawable.map_dimension_summary_border);
						measurePopupWindow.setBackgroundDrawable(dr);
						measurePopupWindow.setContentView(popupView);
						View myView = findViewById(R.id.relativeLayoutSelectedMeasure);
						measurePopupWindow.showAsDropDown(myView, 0, 5);
						ListView measureNameList = (ListView) popupView
								.findViewById(R.id.MeasureNameList);
						// Lists the measure names with their colors, and the adapter is given this
						// popup window.
						MapMeasureValueListAdapter mapMeasureValueAdapter = new MapMeasureValueListAdapter(
								curActivity, mapTable.getMeasureNames(),
								mapTable.getMeasureColors());
						measureNameList.setAdapter(mapMeasureValueAdapter);
						mapMeasureValueAdapter.parentPopupWindow = measurePopupWindow;
					}
				});
			} else {
				// With no measure fields the measure selector bar is hidden.
				View slectedMeasureMainLyout = findViewById(R.id.relativeLayoutSelectedMeasure);
				slectedMeasureMainLyout.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * This method will give the dimension value size depending on the length of
	 * the text
	 */
	public int getmaxDimensionSize() {
		// Starts from the bar's current width W. If any name is longer than 15 characters the
		// result becomes 1.5W, and a result over 300 falls back to W. For example W = 180 gives
		// 270, while W = 240 gives 360 and so returns 240. A W above 300 is returned unchanged.
		int maxSize = findViewById(R.id.relativeLayoutSelectedDimension)
				.getWidth();
		for (int i = 0; i < mapTable.getDimensionNames().size(); i++) {
			if (mapTable.getDimensionNames().get(i).length() > 15) {
				maxSize = (int) (findViewById(
						R.id.relativeLayoutSelectedDimension).getWidth() * 1.5);
			}
		}
		if (maxSize > 300) {
			maxSize = findViewById(
					R.id.relativeLayoutSelectedDimension).getWidth();
		}
		return maxSize;

	}

	/**
	 * This method will give the measure value size depending on the length of
	 * the text
	 */
	public int getmaxMeasureSize() {
		// Same rule as getmaxDimensionSize, applied to measure names and the measure bar: W grows
		// to 1.5W for names over 15 characters and falls back to W above 300.
		int maxSize = findViewById(R.id.relativeLayoutSelectedMeasure)
				.getWidth();
		for (int i = 0; i < mapTable.getMeasureNames().size(); i++) {
			if (mapTable.getMeasureNames().get(i).length() > 15) {
				maxSize = (int) (findViewById(
						R.id.relativeLayoutSelectedMeasure).getWidth() * 1.5);
			}
		}
		if (maxSize > 300) {
			maxSize = findViewById(
					R.id.relativeLayoutSelectedMeasure).getWidth();
		}
		return maxSize;

	}

	private Bitmap getCachedImage(String url) {
		// Shares the lock with the download threads that fill the cache.
		synchronized (downLoadedImg) {
			return (Bitmap) downLoadedImg.get(url);
		}
	}

	/**
	 * Reloads the measure whose name is currently selected, found by its index in the names list.
	 * Nothing happens when there are no measures.
	 */
	public void loadAllPoi() {
		if (mapTable.getMeasureNames().size() >= 1) {
			loadAllPoi(mapTable.getMeasureNames().indexOf(
					mapTable.getSelectedMeasureName()));
		}
	}

	/**
	 * Selects measure i, clears the markers and the map, and re-reads the points through the
	 * parser, so each call fully rebuilds the layer. It does nothing when the metadata or its
	 * lists are null, or when i is not below the sizes of all three parallel lists of fields,
	 * names and colors.
	 */
	public void loadAllPoi(int i) {

		if (mapTable == null || mapTable.getMeasureFields() == null
				|| mapTable.getMeasureColors() == null
				|| mapTable.getMeasureNames() == null) {
			return;
		}
		int bubbleColorInt;
		if (mapTable.getMeasureFields().size() > i
				&& mapTable.getMeasureNames().size() > i
				&& mapTable.getMeasureColors().size() > i) {
			mapTable.setSelectedMeasureField(mapTable.getMeasureFields().get(i));
			mapTable.setSelectedMeasureName(mapTable.getMeasureNames().get(i));
			mapTable.setSelectedMesureColor(mapTable.getMeasureColors().get(i));
			markers.clear();
			mMap.clear();
			sqliteDBParsing.parseMapGeoPoints(mapTable.getPath(), mapTable);
			// Measure colors are stored as hex digits without the leading #, which is added here.
			bubbleColorInt = Color
					.parseColor("#" + mapTable.getSelectedMesureColor());
			for (final MapPoiInfo poiInfo : mapTable.getMapPoints()) {
				ShapeDrawable oval = new ShapeDrawable(new OvalShape());
				LatLng ll = new LatLng(poiInfo.getLattitude(),
						poiInfo.getLongitude());

				// Each marker is added with the default icon and recorded before its icon is
				// chosen, so points skipped below keep the default marker.
				final Marker m = mMap.addMarker(new MarkerOptions().position(ll));
				markers.put(m, poiInfo);
				Bitmap bitmap = null;

				// There are three icon sources: an embedded drawable keyed by style id, an image
				// fetched from the point's URL, or a bubble sized by the measure.
				if (mapTable.getImageType() == MapMetaData.IMAGE_DATA) {

					Drawable dr = mapTable.getBgimgDict().get(
							poiInfo.getImgStyleId());
					// A point with no drawable for its style keeps the default icon.
					if (dr == null) {
						continue;
					}
					dr.setBounds(-IMAGE_DEFAULT_SIZE / 2,
							-IMAGE_DEFAULT_SIZE / 2, IMAGE_DEFAULT_SIZE / 2,
							IMAGE_DEFAULT_SIZE / 2);
					bitmap = ((BitmapDrawable) dr).getBitmap();
				} else if (mapTable.getImageType() == MapMetaData.IMAGE_URL) {
					// On a cache miss, a background thread downloads, decodes and caches the
					// image, then sets the marker icon on the UI thread. The loop continues, so
					// the marker shows the default icon in the meantime. Points that share a URL
					// not yet cached can each start their own download in the same pass.
					Bitmap cachedImg = getCachedImage(poiInfo.getPoiImageUrl());
					if (cachedImg == null) {
						Thread thread = new Thread(new Runnable() {
							public void run() {
								try {
									Object ob = new URL(
											poiInfo.getPoiImageUrl())
											.getContent();
									if (ob != null) {
										Drawable dr;
										// The content is treated as an input stream and closed in
										// finally, even when decoding throws.
										try {
											dr = Drawable
													.createFromStream(
															(InputStream) ob,
															"poiImage");
										} finally {
											((InputStream) ob).close();
										}
										dr.setBounds(-IMAGE_DEFAULT_SIZE / 2,
												-IMAGE_DEFAULT_SIZE / 2,
												IMAGE_DEFAULT_SIZE / 2,
												IMAGE_DEFAULT_SIZE / 2);
										final Bitmap bm = ((BitmapDrawable) dr)
												.getBitmap();
										// caching the downloaded image to be
										// used directly from now on
										synchronized (downLoadedImg) {
											downLoadedImg.put(
													poiInfo.getPoiImageUrl(),
													((BitmapDrawable) dr)
															.getBitmap());
										}
										// Marker icons are changed on the UI thread, so the update
										// is posted through curActivity with the bitmap captured
										// as bm.
										Runnable changeImage = new Runnable() {
											public void run() {
												try {
													m.setIcon(BitmapDescriptorFactory
															.fromBitmap(bm));
												} catch (Exception e) {
													sdmLogger.e(TAG,Arrays.toString(e.getStackTrace()));
												}
											}
										};
										curActivity.runOnUiThread(changeImage);
									}
								} catch (Exception e) {
									// Any download or decode failure is only logged, and the
									// marker keeps its default icon.
									sdmLogger.e("URLIMageDownloadFailure",
											e.getMessage());
								}
								threadcount--;
							}
						});
						thread.start();
						threadcount++;
						continue;
					} else {
						bitmap = cachedImg;
					}
				} else {
					// Bubble case: the size comes from the selected measure's range. The fill is
					// the point's own color or, when that is -1, the selected measure color, at
					// alpha 100 of 255, drawn onto a square bitmap of bubbleSize pixels.
					int bubbleSize = getBubbleSize(poiInfo
							.getSelectedMeasureValue());
					oval.setIntrinsicHeight(30);
					oval.setIntrinsicWidth(30);

					if (poiInfo.getMeasureColor() == -1) {
						oval.getPaint().setColor(bubbleColorInt);
					} else {
						oval.getPaint().setColor(poiInfo.getMeasureColor());
					}
					oval.setAlpha(100);
					bitmap = Bitmap.createBitmap(bubbleSize, bubbleSize,
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					oval.setBounds(0, 0, bubbleSize, bubbleSize);
					oval.draw(canvas);
				}
				// Reached for cached images, embedded drawables and bubbles; the download and
				// missing-drawable cases left the loop earlier.
				m.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
			}
			// After the points are drawn, the measure button and its color swatch are updated to
			// the selected measure.
			Button measureButton = (Button) findViewById(R.id.mapMeasureButton);

			measureButton.setText(mapTable.getSelectedMeasureName());
			View selectedMeasureValueIcon = findViewById(R.id.selectedMeasureValueIcon);
			float cornerRadius = 20f;

			// Eight radii, one x and one y per corner, give all four corners a 20 pixel rounding.
			RoundRectShape rr = new RoundRectShape(new float[] { cornerRadius,
					cornerRadius, cornerRadius, cornerRadius, cornerRadius,
					cornerRadius, cornerRadius, cornerRadius }, null, null);
			ShapeDrawable roundRect = new ShapeDrawable(rr);

			/*
			 * image markers get the default background, bubbles get the
			 * selected measure color
			 */
			if (mapTable.getImageType() == MapMetaData.IMAGE_URL
					|| mapTable.getImageType() == MapMetaData.IMAGE_DATA
					|| mapTable.isCAExists()) {
				// Image markers and CA data get the default swatch background; plain bubbles get a
				// rounded swatch in the bubble color.
				Drawable dr = getApplicationContext().getResources()
						.getDrawable(R.drawable.geo_measure_default_bg);
				dr.setBounds(20, 20, 20, 20);
				selectedMeasureValueIcon.setBackgroundDrawable(dr);
			} else {
				roundRect.getPaint().setColor(bubbleColorInt);
				selectedMeasureValueIcon
						.setBackgroundDrawable(roundRect);
			}

		}
	}

	/*
	 * Dismisses any open popup when the configuration changes
	 */

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (measurePopupWindow != null && measurePopupWindow.isShowing()) {
			measurePopupWindow.dismiss();
		}
		if (dimensionPopupWindow != null && dimensionPopupWindow.isShowing()) {
			dimensionPopupWindow.dismiss();
		}
		if (dimensionValuesPopupWindow1 != null
				&& dimensionValuesPopupWindow1.isShowing()) {
			dimensionValuesPopupWindow1.dismiss();
		}
		// The value popup opened from the multi-dimension list lives in its adapter and is closed
		// here as well.
		if (mainListAdapter != null
				&& mainListAdapter.dimensionValuesPopupWindow != null
				&& mainListAdapter.dimensionValuesPopupWindow.isShowing()) {
			mainListAdapter.dimensionValuesPopupWindow.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Holo Light theme is applied before setContentView so that it affects the inflated
		// layout.
		if  (UIUtility.isHoneycombTablet(getApplicationContext())) {
			setTheme(android.R.style.Theme_Holo_Light);
		}
		setContentView(R.layout.geomap_activity);
		// The parent must be stored before setUpMapIfNeeded, which takes the parser from it.
		reportHolder = getParent();
		sdmLogger = SDMLogger.getInstance(this);
		curActivity = this;
		setUpMapIfNeeded();
	}

	public void onInfoWindowClick(Marker marker) {

		// Splits the last rendered URL on "||". The first entry containing /openDocument.jsp is
		// opened directly. Otherwise the non-empty entries are rejoined with "||" and offered in a
		// popup fragment; for example "a||||b" splits into a, empty and b, and becomes "a||b".
		MapPoiInfo poiInfo = markers.get(marker);
		String[] poiUrlList = poi_url.split("\\|\\|");
		String sendURL = "";
		boolean isMultipleDocs = true;
		String poiUrls = "";
		for (int i = 0; i < poiUrlList.length; i++) {
			if (poiUrlList[i].contains("/openDocument.jsp")) {
				sendURL = poiUrlList[i];
				isMultipleDocs = false;
				break;

			}
			if (poiUrlList[i].equals("")) {
				continue;
			} else {
				if (poiUrls.equals("")) {
					poiUrls = poiUrlList[i];
				} else {
					poiUrls = poiUrls + "||" + poiUrlList[i];
				}
			}

		}
		if (!isMultipleDocs) {
			if (sendURL.contains("sapbi://")) {
				// load the document withe details present in the url
				Intent i = new Intent(this, HomeStartUpActivity.class);
				new ShowDialogBetweenActivities(this).showProgressiveDialog();
				i.setData(Uri.parse(sendURL));
				startActivity(i);
				finish();
			} else {
				((MobiReportHolder) reportHolder).sendOpenDocRequest(sendURL,geoDocId);
			}
		} else {
			// The popup title joins the point name, the selected measure and its value, with a
			// text value taking precedence over the formatted number.
			String textMeasureVal = poiInfo.getSelectedMeasureTxtValue();
			String displayText = textMeasureVal == null
					|| textMeasureVal.equals("")
					? new DecimalFormat(mapTable.getCurrencyFormat())
							.format(poiInfo.getSelectedMeasureValue())
					: textMeasureVal;
			GeoMapPopupFragment.newInstance(
					poiInfo.getPoiName()
							+ " - "
							+ mapTable.getSelectedMeasureName()
							+ " :" + displayText, geoDocId, poiUrls)
					.show(((MobiReportHolder) reportHolder)
							.getSupportFragmentManager(), "opening report");
		}

	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// Loads the point's details into its MapPoiInfo before the info window renders them.
		// Returning false keeps the map's default click handling, which shows the info window.
		MapPoiInfo poiInfo = markers.get(marker);

		sqliteDBParsing.parseGeoPointDetails(mapTable.getPath(), mapTable,
				poiInfo);
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * Info window showing a POI's name, its measure values and an icon when
	 * the POI links to a document.
	 */
	class CustomInfoWindowAdapter implements
			GoogleMap.InfoWindowAdapter {

		/**
		 * Two inflations of the same layout back the two adapter callbacks. Since getInfoWindow
		 * returns a view, the map uses that view as the whole window.
		 */
		private final View mWindow;
		private final View mContents;

		CustomInfoWindowAdapter() {
			mWindow = getLayoutInflater().inflate(R.layout.geomap_poi_popup,
					null);
			mContents = getLayoutInflater().inflate(R.layout.geomap_poi_popup,
					null);
		}

		public View getInfoWindow(Marker marker) {
			render(marker, mWindow);
			return mWindow;

		}

		public View getInfoContents(Marker marker) {

			render(marker, mContents);
			return mContents;
		}

		/*
		 * render method will invoke on every marker click
		 */
		private void render(Marker marker, View mWindow1) {
			// Looks up the point for the clicked marker and fills the reused view with its name
			// and measures.
			MapPoiInfo poiInfo = markers.get(marker);
			TextView title = ((TextView) mWindow1
					.findViewById(R.id.poi_title_txt));
			title.setText(poiInfo.getPoiName());
			LinearLayout poiMesureValueLayout = (LinearLayout) mWindow1
					.findViewById(R.id.poi_measureVal_lyt);
			// Keeps the layout's first child and removes the measure items added by an earlier
			// render, because the views are reused across markers.
			if (poiMesureValueLayout.getChildCount() > 1) {
				poiMesureValueLayout.removeViews(1,
						poiMesureValueLayout.getChildCount() - 1);
			}
			addMeasureDetailsToPoi(poiMesureValueLayout, poiInfo,
					getLayoutInflater());
			ImageView poiurl = ((ImageView) mWindow1
					.findViewById(R.id.open_doc_img));

			// Stores the point's URL for onInfoWindowClick and registers the click listener only
			// when a URL exists, so points without one show no document icon and ignore clicks.
			poi_url = poiInfo.getUrl();
			if (poi_url == null || "".equals(poi_url)) {
				poiurl.setVisibility(View.GONE);
				mMap.setOnInfoWindowClickListener(null);

			} else {
				poiurl.setVisibility(View.VISIBLE);
				mMap.setOnInfoWindowClickListener(GeoMapActivity.this);
			}
		}
	}

	/*
	 * Moves the camera to the POI bounds, or to the bounds of all markers
	 */
	public void setZoom() {
		LatLngBounds bounds = null;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// Metadata bounds take priority; otherwise the bounds enclose every marker. With no
		// markers, bounds stays null and the camera is left where it is.
		if (mapTable.isPoiCenterExists()) {
			LatLng southWestLatLng = new LatLng(mapTable.getMinLat(),
					mapTable.getMinLon());
			LatLng northeastLatlng = new LatLng(mapTable.getMaxLat(),
					mapTable.getMaxLon());
			bounds = new LatLngBounds(southWestLatLng, northeastLatlng);
		} else {
			if(markers.size()>0){			
				Set<Marker> markersets=markers.keySet();
				for(Marker marker:markersets){
					builder = builder.include(marker.getPosition());
				}
					bounds = builder.build();
			}
		}
		if (bounds != null) {
			int width = UIUtility.getDeviceDisplayWidth(getApplicationContext());
			int height = UIUtility.getDeviceDisplayHeight(this,true);
			// Fits the bounds into a box 50 pixels narrower than the display width at the full
			// display height, with 50 pixels of padding.
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,width-50,height,50));
		}
	}

	 

}
