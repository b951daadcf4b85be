/*
 * Groups the parts of one document under its id: lists of forms, page zones, filter elements and
 * qualifications, plus one optional Report. The constructor creates all four lists, so the add
 * methods can append at once and the getters never return null. The getters return the live lists,
 * so changes made through them show in the document. The report stays null until setReport is
 * called.
 */
package com.sap.mobi.data.model;

import java.util.ArrayList;

/**
 * This class holds document information such as Contains forms, pagezones,
 * filters and qualifications
 */
public class Document {

	// Variable declaration starts
	private ArrayList<FilterElement> filterElements;
	private ArrayList<Form> forms;
	private String id;
	private ArrayList<PageZone> pageZones;
	private ArrayList<QualificationInfo> qualifications;
	private Report report = null;

	// Variable declaration end

	/**
	 * contains document information such as forms, pagezones
	 */
	public Document(String id) {
		this.forms = new ArrayList<Form>();
		this.pageZones = new ArrayList<PageZone>();
		this.filterElements = new ArrayList<FilterElement>();
		this.qualifications = new ArrayList<QualificationInfo>();
		this.id = id;
	}

	public void addFilter(FilterElement filter) {
		this.filterElements.add(filter);
	}

	public void addForm(Form form) {
		// The lists keep insertion order and accept duplicates, so adding the same form twice
		// stores it twice.
		this.forms.add(form);
	}

	public void addPageZone(PageZone pageZone) {
		this.pageZones.add(pageZone);
	}

	public void addQualification(QualificationInfo qualification) {
		this.qualifications.add(qualification);
	}

	public ArrayList<FilterElement> getFilterElements() {
		return this.filterElements;
	}

	public ArrayList<Form> getForms() {
		return this.forms;
	}

	public String getId() {
		return this.id;
	}

	public ArrayList<PageZone> getPageZones() {
		return this.pageZones;
	}

	public ArrayList<QualificationInfo> getQualifications() {
		return this.qualifications;
	}

	public Report getReport() {
		return this.report;
	}

	public void setReport(Report report) {
		this.report = report;
	}
}
