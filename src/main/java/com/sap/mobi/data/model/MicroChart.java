/*
 * Turns a scorecard Cell and its StyleDefinition into the three strings a micro chart needs. These
 * are an XML chart-metadata string, a JSON array of data rows, and a JSON palette holding one
 * color. It also stores the chart type, "line" or "column". The Parcelable constructor and
 * writeToParcel carry those four strings in one fixed order, so an instance survives being passed
 * between Android components.
 */
package com.sap.mobi.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import org.json.JSONArray;

public class MicroChart implements Parcelable {
	public static final String MICRO_CHART_INSTANCE = "MICRO_CHART_INSTANCE";
	public static final String MICRO_CHART_URL = "MICRO_CHART_URL";
	/**
	 * Android uses CREATOR to rebuild instances from a Parcel; it delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<MicroChart> CREATOR = new Parcelable.Creator<MicroChart>() {
		@Override
		public MicroChart createFromParcel(final Parcel parcel) {
			return new MicroChart(parcel);
		}

		@Override
		public MicroChart[] newArray(final int size) {
			return new MicroChart[size];
		}
	};
	private String data = "";
	private String metadata = "";
	private String chartType = "column";
	private String palette;

	/**
	 * Reads the four strings in the order writeToParcel writes them: data, metadata, palette,
	 * chartType. Both methods must change together.
	 */
	public MicroChart(Parcel parcel) {
		String[] strArray = new String[4];
		parcel.readStringArray(strArray);
		data = strArray[0];
		metadata = strArray[1];
		palette = strArray[2];
		chartType = strArray[3];
	}

	/**
	 * Builds one data row per comma-separated raw value. Captions come from the comma-split micro
	 * header texts, and the last column comes from the text split on "|". For example, raw
	 * "10,20", headers "Q1,Q2" and text "5|8" give [["Q1","","10","5"],["Q2","","20","8"]]. The
	 * header and text lists need at least as many parts as the raw value, or indexing throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public MicroChart(final Cell cell, final StyleDefinition style) {
		final String[] arrCaption = cell.getMicroHeaderTexts().split(",");
		final String queryName = "mobiquery";
		final String metadataTitle = "displaytext";
		final String cDisplayName = "";
		final String vDisplayName = "";
		final String dimension = "dimension";
		final String vDisplayText ="revenue";
		final String product = "product";
		final String categoryDisplayText = "valuedisplaytext";
		final String[] arrData = cell.getRawVal().split(",");
		final String[] arrDataMin = cell.getText().split("\\|");
		String title = cell.getMicroTitle();
		String txtColor = style.getTxtColor();
		// Text colors "000000" and "333333" are swapped for "0099ff" before the palette is built.
		if (("000000".equals(txtColor)) || (("333333".equals(txtColor))))
			txtColor = "0099ff";
		// A cell whose scorecard tag starts with "SL" gets a line chart; every other cell,
		// including header cells, gets a column chart.
		chartType = isMicroChart(cell, "SL") ? "line" : "column";
		// "&" is escaped first so the entities added by later replacements are not escaped again.
		// A null title is left alone and appears as "null" in the metadata.
		if (title != null)
			title = title.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;")
					.replaceAll("'", "&apos;");
		String categoryValueDisplayName = cDisplayName;
		categoryValueDisplayName = categoryValueDisplayName.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
		String valueDisplayName = vDisplayName;
		valueDisplayName = valueDisplayName.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
				.replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
		// Attribute values are single-quoted, so escaping ' as &apos; keeps the markup well
		// formed.
		metadata = "<Chart Name='chart_1' ChartType='" + chartType + "' " + " Title='" + title + "'>"
				+ "<Category DisplayText='" + categoryDisplayText + "' DisplayName = '" + categoryValueDisplayName + "'/>"
				+ "<Series Column='" + product + "'/>" + "<Values><Value Expression='" + vDisplayText
				+ "' DisplayText='" + metadataTitle + "' DisplayName='" + valueDisplayName
				+ "'/></Values>" + "<ZoomingLevels><ZoomingLevel CategoryColumn='" + dimension + "' Title='"
				+ categoryValueDisplayName + "' Query='" + queryName + "'/>" + "</ZoomingLevels></Chart>";
		// Removes the first "#" and parses the rest as base-16. For example, "0099ff" becomes
		// 39423, and palette is "[39423]". A non-hex color throws NumberFormatException. A null
		// color leaves palette null.
		if (txtColor != null) {
			final JSONArray paletteArray = new JSONArray();
			paletteArray.put(Integer.parseInt(txtColor.replaceFirst("#", ""), 16));
			palette = paletteArray.toString();
		}
		final JSONArray array = new JSONArray();
		for (int i = 0; i < arrData.length; i++) {
			final JSONArray data = new JSONArray();
			data.put(arrCaption[i]);
			data.put(valueDisplayName);
			data.put(arrData[i]);
			data.put(arrDataMin[i]);
			array.put(data);
		}
		this.data = array.toString();
	}

	/**
	 * Returns false for header cells and cells with no tag. Otherwise it upper-cases the tag with
	 * Locale.ENGLISH, so the prefix test does not depend on the device locale.
	 */
	private static boolean isMicroChart(final Cell cell, final String... prefix) {
		if (cell.getScoreCardTag() == null || cell.isHeader())
			return false;
		final String scorecardTag = cell.getScoreCardTag().toUpperCase(Locale.ENGLISH);
		for (final String pre : prefix) {
			if (scorecardTag.startsWith(pre))
				return true;
		}
		return false;
	}

	/**
	 * Returns 0 because the parcel holds only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getMicroChartMetaData() {
		return metadata;
	}

	public String getMicroChartPallette() {
		return palette;
	}

	public String getMicroChartType() {
		return chartType;
	}

	public String loadMicroChartData() {
		return data;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Writes the same four-string order the Parcel constructor reads.
		dest.writeStringArray(new String[] { data, metadata, palette, chartType });
	}
}
