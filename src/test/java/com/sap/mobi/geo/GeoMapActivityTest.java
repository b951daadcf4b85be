package com.sap.mobi.geo;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.Marker;
import com.sap.mobi.R;
import com.sap.mobi.data.ApplicationUpdate;
import com.sap.mobi.data.provider.SQLiteDBParsing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;

/**
 * The geo map puts one marker per row of geo points it is handed, and only those.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoMapActivityTest {

	private static final double[][] ROWS = { { 48.1, 11.5, 10 }, { 52.5, 13.4, 20 }, { 49.4, 8.7, 30 } };

	@Test
	public void theMapPutsOneMarkerPerRow() {
		// started without a map table, as before the report's data is there
		GeoMapActivity activity = started();
		MapMetaData table = new MapMetaData();
		table.setMeasureFields(new ArrayList<String>(Arrays.asList("column_2_rawVal")));
		table.setMeasureNames(new ArrayList<String>(Arrays.asList("Revenue")));
		table.setMeasureColors(new ArrayList<String>(Arrays.asList("3366CC")));
		activity.mapTable = table;
		// the rows the report's database hands over
		activity.sqliteDBParsing = new SQLiteDBParsing(RuntimeEnvironment.getApplication(), "geo") {
			@Override
			public void parseMapGeoPoints(String path, MapMetaData mapMetaData) {
				mapMetaData.getMapPoints().clear();
				for (double[] row : ROWS) {
					MapPoiInfo poi = new MapPoiInfo();
					poi.setLattitude(row[0]);
					poi.setLongitude(row[1]);
					poi.setSelectedMeasureValue(row[2]);
					mapMetaData.getMapPoints().add(poi);
				}
				mapMetaData.setSelectedMeasureMinValue(10);
				mapMetaData.setSelectedMeasureMaxValue(30);
			}
		};

		activity.loadAllPoi(0);
		activity.loadAllPoi(0);
		activity.setZoom();

		HashMap<Marker, MapPoiInfo> markers = ReflectionHelpers.getField(activity, "markers");
		Set<Double> latitudes = new TreeSet<Double>();
		for (Marker marker : markers.keySet()) {
			latitudes.add(marker.getPosition().latitude);
		}
		assertEquals("[48.1, 49.4, 52.5]", latitudes.toString());
		assertEquals(3, markers.size());
	}

	/** A measure row that the list recycles for another measure shows that measure's color. */
	@Test
	public void aRecycledMeasureRowShowsItsOwnColor() {
		GeoMapActivity activity = started();
		activity.mapTable = new MapMetaData();
		MapMeasureValueListAdapter adapter = new MapMeasureValueListAdapter(activity,
				new ArrayList<String>(Arrays.asList("Revenue", "Units")), new ArrayList<String>(Arrays.asList("3366CC", "DC3912")));
		ListView list = new ListView(activity);
		View row = adapter.getView(1, adapter.getView(0, null, list), list);
		View icon = row.findViewById(R.id.measureValueIcon);
		assertEquals(Color.parseColor("#DC3912"), ((ShapeDrawable) icon.getBackground()).getPaint().getColor());
	}

	/** Starts the map screen, after the device's id and the app's first start (its vault), which its database reads need. */
	private static GeoMapActivity started() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "0123456789abcdef");
		ApplicationUpdate.getInstance(RuntimeEnvironment.getApplication());
		ApplicationUpdate.performUpgrade();
		return Robolectric.buildActivity(GeoMapActivity.class).setup().get();
	}
}
