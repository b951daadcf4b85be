/*
 * Gathers property parts: a root title, a root, one x axis, two y axes, a legend, a legend title
 * and a list of axis titles. Every part starts null until its setter runs, except the axis-title
 * list, which addAxisTitle creates on first use.
 */
package com.sap.mobi.data.model;

import java.util.ArrayList;
import java.util.List;

public class Props {
	/**
	 * Fields have package access, so classes in this package can reach them without the accessors.
	 */
	RootTitle rootTitle;
	Root root;
	PropsXAxis xAxis;
	PropsYAxis yAxis;
	PropsYAxis2 yAxis2;
	Legend legend;
	LegendTitle legendTitle;
	List<PropsAxisTitle> axisTitleList;

	/**
	 * Until the first call getAxisTitleList returns null; after two calls it holds both titles in
	 * call order.
	 */
	public void addAxisTitle(PropsAxisTitle axisTitle) {
		if (axisTitleList == null) {
			axisTitleList = new ArrayList<PropsAxisTitle>();
		}
		axisTitleList.add(axisTitle);
	}

	public List<PropsAxisTitle> getAxisTitleList() {
		return axisTitleList;
	}

	public Legend getLegend() {
		return legend;
	}

	public LegendTitle getLegendTitle() {
		return legendTitle;
	}

	public Root getRoot() {
		return root;
	}

	public RootTitle getRootTitle() {
		return rootTitle;
	}

	public PropsXAxis getxAxis() {
		return xAxis;
	}

	public PropsYAxis getyAxis() {
		return yAxis;
	}

	public PropsYAxis2 getyAxis2() {
		return yAxis2;
	}

	public void setLegend(Legend legend) {
		this.legend = legend;
	}

	public void setLegendTitle(LegendTitle legendTitle) {
		this.legendTitle = legendTitle;
	}

	public void setRoot(Root root) {
		this.root = root;
	}

	public void setRootTitle(RootTitle rootTitle) {
		this.rootTitle = rootTitle;
	}

	public void setxAxis(PropsXAxis xAxis) {
		this.xAxis = xAxis;
	}

	public void setyAxis(PropsYAxis yAxis) {
		this.yAxis = yAxis;
	}

	public void setyAxis2(PropsYAxis2 yAxis2) {
		this.yAxis2 = yAxis2;
	}
}
