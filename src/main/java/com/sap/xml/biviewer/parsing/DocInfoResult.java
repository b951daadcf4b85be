/*
 * Carries a DocumentInformation and two flags in public fields; its java.sql.Struct methods report
 * no attributes and a null SQL type name.
 */
package com.sap.xml.biviewer.parsing;

import com.sap.mobi.data.model.DocumentInformation;

import java.sql.Struct;
import java.util.Map;

public class DocInfoResult implements Struct{

	public boolean isRoo;
	public DocumentInformation documentInformation;
	public boolean isDocDownloaded;
	@Override
	public Object[] getAttributes() {
		return new Object[] {};
	}

	@Override
	public Object[] getAttributes(Map<String, Class<?>> map) {
		return new Object[] {};
	}

	@Override
	public String getSQLTypeName() {
		return null;
	}


}
