package com.sap.smd.e2e.trace.util;

/**
 * Makes the loggers that LogFactory hands out.
 */
public interface ILogFactory {

    ILog getLogger(Class clazz);

    ILog getLogger(String name);
}
