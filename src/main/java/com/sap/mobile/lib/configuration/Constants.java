package com.sap.mobile.lib.configuration;

import com.sap.mobile.lib.sdmconfiguration.SDMConstants;

/**
 * Constants of the configuration classes; the same as the SDM configuration's.
 */
public interface Constants extends SDMConstants {
}
