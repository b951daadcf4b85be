package com.sap.mobile.lib.sdmconfiguration;

/**
 * Constants shared by the SDM configuration classes.
 */
public interface SDMConstants {
}
