package com.sap.smd.e2e.trace.bustrans;

import com.sap.smd.e2e.trace.passport.IGuid;

/**
 * A business transaction as BusTransXmlWriter writes it.
 */
public interface ITransactionResult {

    IGuid getBusTransId();

    String getBusTransName();

    String getClientHost();

    long getStartTimestamp();
}
