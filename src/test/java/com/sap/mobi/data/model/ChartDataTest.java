package com.sap.mobi.data.model;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The chart data builders' answers about the chart they build. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChartDataTest {

	@Test
	public void aCombinationChartIsToldFromItsType() {
		AbstractGetChartData data = chartData();
		data.setChartType("dual_bar");
		assertEquals(true, data.isCombinationChart());
		data.setChartType("pie");
		assertEquals(false, data.isCombinationChart());
	}

	/** A title with an ampersand goes into the design XML escaped once, however often it is built. */
	@Test
	public void aChartTitleIsEscapedOnceInTheDesignXml() {
		AbstractGetChartData data = chartData();
		data.setChartType("pie");
		data.setChartTitle("R&D");
		assertEquals(true, data.getMobiDesignXML("1").contains(" Title='R&amp;D'>"));
		data.setMobileCharts();
		assertEquals(true, data.getChartMetaDataXML().contains(" Title='R&amp;D'>"));
	}

	/** So does an axis title, in a combination chart as in the others. */
	@Test
	public void anAxisTitleIsEscapedInACombinationChart() {
		AbstractGetChartData data = chartData();
		data.setChartType("combined_bar_line");
		data.props = new Props();
		data.props.setyAxis(new PropsYAxis());
		data.xAxisTitle = "R&D";
		data.xAxisTitleVisible = true;
		assertEquals(true, data.getMobiDesignXML("1").contains(" DisplayName = 'R&amp;D'"));
	}

	/** A section inside the last section is listed once, after its parent. */
	@Test
	public void nestedSectionsAreListedOnce() {
		AbstractGetChartData data = chartData();
		data.addSectionsList(sectionInSection());
		assertEquals(2, data.sections.size());
	}

	/** The same for the chart metadata that a report's chart is drawn from. */
	@Test
	public void nestedSectionsAreListedOnceInTheChartMetaData() {
		MobiChartMetaData metaData = new MobiChartMetaData(Robolectric.buildActivity(FragmentActivity.class).get());
		metaData.addSectionsList(sectionInSection());
		assertEquals(2, metaData.sectionElements.size());
	}

	/** A category name with an ampersand goes into the chart XML that the chart page reads escaped once. */
	@Test
	public void aCategoryNameIsEscapedOnceInTheChartMetaData() {
		MobiChartMetaData metaData = new MobiChartMetaData(Robolectric.buildActivity(FragmentActivity.class).get());
		metaData.setChartType("column");
		metaData.setCategoryDisplayName("R&D");
		metaData.setMobileCharts();
		assertEquals(true, metaData.getChartMetaDataXML().contains(" Title = 'R&amp;D'"));
	}

	private static List<PageZoneElement> sectionInSection() {
		PageZoneElement outer = new PageZoneElement();
		outer.setEleType("section");
		PageZoneElement inner = new PageZoneElement();
		inner.setEleType("section");
		outer.addElement(inner);
		return Arrays.asList(outer);
	}

	private static AbstractGetChartData chartData() {
		return new AbstractGetChartData(Robolectric.buildActivity(FragmentActivity.class).get()) {
			@Override
			public void processStrutureInformation(PageZoneElement obj, String slicer, ArrayList<PageZoneElement> content) {
			}

			@Override
			public boolean setChartDataSets() {
				return false;
			}

			@Override
			public void setColorPalette() {
			}

			@Override
			public void setisxAxisLineVisible() {
			}

			@Override
			public void setisyAxis2LineVisible() {
			}

			@Override
			public void setisyAxisLineVisible() {
			}
		};
	}
}
