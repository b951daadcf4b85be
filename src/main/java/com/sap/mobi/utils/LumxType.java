package com.sap.mobi.utils;

/**
 *	This is an enum which are the different types of LumiX 
 *
 */
public enum LumxType{
	/**
	 * Declaration order fixes ordinal() and values(), so reordering changes them.
	 */
	DS, MIXED, LUMIRA, NONE
}
