package com.sap.mobile.lib.sdmparser;

import java.io.Serializable;

/**
 * A parsed OData document part, read through the {@link ISDMParserDocument} accessors.
 */
public interface ISDMODataServiceDocument extends ISDMParserDocument, Serializable {
}
