package com.sap.mobile.lib.supportability;

/**
 * The SDM libraries' logger type; it is the app's {@link com.sap.mobi.logger.ISDMLogger}.
 */
public interface ISDMLogger extends com.sap.mobi.logger.ISDMLogger {
}
