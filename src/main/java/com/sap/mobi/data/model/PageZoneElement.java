package com.sap.mobi.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node: elements holds nested PageZoneElement children. The string fields and props start
 * null. The four lists start empty and have no setters.
 */
public class PageZoneElement extends Structure {
	private String eleType = null;
	private String formula = null;
	private String qid = null;
	private String qname = null;
	private String qtype = null;
	private List<PageZoneElement> elements = new ArrayList<PageZoneElement>();
	/**
	 * props is a single object, kept apart from propsList. addProp adds only to propsList and
	 * leaves props unchanged.
	 */
	private Props props = null;
	private List<Prop> propsList = new ArrayList<Prop>();
	private List<Axis> axis = new ArrayList<Axis>();
	private List<ClrMap> clrMap = new ArrayList<ClrMap>();

	public void addAxis(final Axis ele) {
		axis.add(ele);
	}

	public void addClrMap(final ClrMap ele) {
		clrMap.add(ele);
	}

	public void addElement(final PageZoneElement ele) {
		elements.add(ele);
	}

	public void addProp(final Prop prop) {
		propsList.add(prop);
	}

	/**
	 * @return the axis
	 */
	public List<Axis> getAxis() {
		// Returns the live list. Changes made through it alter this element.
		return axis;
	}

	/**
	 * @return the clrMap
	 */
	public List<ClrMap> getClrMap() {
		return clrMap;
	}

	/**
	 * @return the eleType
	 */
	public String getEleType() {
		return eleType;
	}

	/**
	 * @return the elements
	 */
	public List<PageZoneElement> getElements() {
		return elements;
	}

	/**
	 * @return the formula
	 */
	public String getFormula() {
		return formula;
	}

	/**
	 * @return the props
	 */
	public Props getProps() {
		return props;
	}

	/**
	 * @return the propsList
	 */
	public List<Prop> getPropsList() {
		return propsList;
	}

	/**
	 * @return the qid
	 */
	public String getQid() {
		return qid;
	}

	/**
	 * @return the qname
	 */
	public String getQname() {
		return qname;
	}

	/**
	 * @return the qtype
	 */
	public String getQtype() {
		return qtype;
	}

	/**
	 * @param eleType the eleType to set
	 */
	public void setEleType(final String eleType) {
		this.eleType = eleType;
	}

	/**
	 * @param formula the formula to set
	 */
	public void setFormula(final String formula) {
		this.formula = formula;
	}

	/**
	 * @param props the props to set
	 */
	public void setProps(final Props props) {
		this.props = props;
	}

	/**
	 * @param qid the qid to set
	 */
	public void setQid(final String qid) {
		this.qid = qid;
	}

	/**
	 * @param qname the qname to set
	 */
	public void setQname(final String qname) {
		this.qname = qname;
	}

	/**
	 * @param qtype the qtype to set
	 */
	public void setQtype(final String qtype) {
		this.qtype = qtype;
	}
}
