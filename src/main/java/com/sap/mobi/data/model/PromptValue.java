/*
 * Holds one prompt's data: default, current and selected values, each alongside a list of keys,
 * plus child PromptValue objects, descriptive strings and boolean flags. The constructor creates
 * all seven lists empty, while the strings start null and the flags false. Getters return the
 * stored lists themselves and list setters keep the caller's list object, so changes made through
 * either side are shared rather than copied. Nothing here links a key to a value; any pairing by
 * position is left to callers.
 */
package com.sap.mobi.data.model;

import java.util.ArrayList;

public class PromptValue {
	/**
	 * Starts empty from the constructor; setDefaultValues can later swap in another list object,
	 * or null.
	 */
	private ArrayList<String> defaultValues;
	private ArrayList<String> currentValues;
	/**
	 * SelectedValues and SelectedKeys begin with a capital letter, unlike the other fields, but
	 * their accessors follow the usual getSelected/setSelected names.
	 */
	private ArrayList<String> SelectedValues;
	private ArrayList<String> defaultKeys;
	private ArrayList<String> currentKeys;
	private ArrayList<String> SelectedKeys;

	/**
	 * Child PromptValue objects, so one prompt can carry nested prompts of the same type, each
	 * with its own lists and flags.
	 */
	private ArrayList<PromptValue> promptValueList;
	private String objectType;
	private String promptName;
	private String promptId;
	/**
	 * All eight flags stay false until their setters run, since the constructor does not assign
	 * them.
	 */
	private boolean isAllowMultiValues;
	private boolean isAllowRangeValues;
	private boolean hasLov;
	private boolean hasHierarchicalLov;
	private boolean isOptional;
	private boolean isCascaded;
	private boolean isAnyLevelSelectionSupported;
	private boolean isConstrained;
	/**
	 * Null until setValueFormat is called, and kept exactly as given with no parsing here.
	 */
	private String valueFormat;

	/**
	 * Building every list here means a fresh object's list getters return empty lists rather than
	 * null.
	 */
	public PromptValue() {
		this.defaultValues = new ArrayList<String>();
		this.currentValues = new ArrayList<String>();
		this.SelectedValues = new ArrayList<String>();
		this.defaultKeys = new ArrayList<String>();
		this.currentKeys = new ArrayList<String>();
		this.SelectedKeys = new ArrayList<String>();
		this.promptValueList = new ArrayList<PromptValue>();
	}

	/**
	 * Returns the live list, so adding to the result changes this object's current keys directly.
	 */
	public ArrayList<String> getCurrentKeys() {
		return currentKeys;
	}

	public ArrayList<String> getCurrentValues() {
		return currentValues;
	}

	public ArrayList<String> getDefaultKeys() {
		return defaultKeys;
	}

	public ArrayList<String> getDefaultValues() {
		return defaultValues;
	}

	public String getObjectType() {
		return objectType;
	}

	public String getPromptId() {
		return promptId;
	}

	public String getPromptName() {
		return promptName;
	}

	/**
	 * Returns the live child list; adding to it attaches a nested prompt without calling
	 * setPromptValueList.
	 */
	public ArrayList<PromptValue> getPromptValueList() {
		return promptValueList;
	}

	public ArrayList<String> getSelectedKeys() {
		return SelectedKeys;
	}

	public ArrayList<String> getSelectedValues() {
		return SelectedValues;
	}

	public String getValueFormat() {
		return valueFormat;
	}

	public boolean isAllowMultiValues() {
		return isAllowMultiValues;
	}

	public boolean isAllowRangeValues() {
		return isAllowRangeValues;
	}

	public boolean isAnyLevelSelectionSupported() {
		return isAnyLevelSelectionSupported;
	}

	public boolean isCascaded() {
		return isCascaded;
	}

	public boolean isConstrained() {
		return isConstrained;
	}

	public boolean isHasHierarchicalLov() {
		return hasHierarchicalLov;
	}

	public boolean isHasLov() {
		return hasLov;
	}

	public boolean isOptional() {
		return isOptional;
	}

	/**
	 * @param isAllowMultiValues
	 *            the isAllowMultiValues to set
	 */
	public void setAllowMultiValues(boolean isAllowMultiValues) {
		this.isAllowMultiValues = isAllowMultiValues;
	}

	/**
	 * @param isAllowRangeValues
	 *            the isAllowRangeValues to set
	 */
	public void setAllowRangeValues(boolean isAllowRangeValues) {
		this.isAllowRangeValues = isAllowRangeValues;
	}

	/**
	 * @param isCascaded
	 *            the isCascaded to set
	 */
	public void setCascaded(boolean isCascaded) {
		this.isCascaded = isCascaded;
	}

	/**
	 * @param isConstrained
	 *            the isConstrained to set
	 */
	public void setConstrained(boolean isConstrained) {
		this.isConstrained = isConstrained;
	}

	/**
	 * Keeps the caller's list by reference; passing null makes getCurrentKeys return null from
	 * then on.
	 */
	public void setCurrentKeys(ArrayList<String> currentKeys) {
		this.currentKeys = currentKeys;
	}

	public void setCurrentValues(ArrayList<String> currentValues) {
		this.currentValues = currentValues;
	}

	public void setDefaultKeys(ArrayList<String> defaultKeys) {
		this.defaultKeys = defaultKeys;
	}

	public void setDefaultValues(ArrayList<String> defaultValues) {
		this.defaultValues = defaultValues;
	}

	/**
	 * @param hasHierarchicalLov
	 *            the hasHierarchicalLov to set
	 */
	public void setHasHierarchicalLov(boolean hasHierarchicalLov) {
		this.hasHierarchicalLov = hasHierarchicalLov;
	}

	/**
	 * @param hasLov
	 *            the hasLov to set
	 */
	public void setHasLov(boolean hasLov) {
		this.hasLov = hasLov;
	}

	/**
	 * @param isAnyLevelSelectionSupported
	 *            the isAnyLevelSelectionSupported to set
	 */
	public void setIsAnyLevelSelectionSupported(
			boolean isAnyLevelSelectionSupported) {
		this.isAnyLevelSelectionSupported = isAnyLevelSelectionSupported;
	}

	/**
	 * @param objectType
	 *            the objectType to set
	 */
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	/**
	 * @param isOptional
	 *            the isOptional to set
	 */
	public void setOptional(boolean isOptional) {
		this.isOptional = isOptional;
	}

	public void setPromptId(String promptId) {
		this.promptId = promptId;
	}

	/**
	 * @param promptName
	 *            the promptName to set
	 */
	public void setPromptName(String promptName) {
		this.promptName = promptName;
	}

	public void setPromptValueList(ArrayList<PromptValue> promptValueList) {
		this.promptValueList = promptValueList;
	}

	/**
	 * Writes the capitalised field SelectedKeys; the lowercase parameter name keeps the two apart,
	 * so no this prefix is needed.
	 */
	public void setSelectedKeys(ArrayList<String> selectedKeys) {
		SelectedKeys = selectedKeys;
	}

	public void setSelectedValues(ArrayList<String> selectedValues) {
		SelectedValues = selectedValues;
	}

	/**
	 * @param valueFormat
	 *            the valueFormat to set
	 */
	public void setValueFormat(String valueFormat) {
		this.valueFormat = valueFormat;
	}

}
