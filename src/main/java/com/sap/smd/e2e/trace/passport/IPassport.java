package com.sap.smd.e2e.trace.passport;

import java.io.PrintStream;

/**
 * The trace passport that travels with each request (header SAP-PASSPORT). Made by PassportFactory.
 */
public interface IPassport {

    String getAction();

    int getActionType();

    /** @return the passport in its binary wire form */
    byte[] getBytes();

    String getClient();

    String getComponentName();

    int getComponentType();

    int getConnectionCounter();

    IGuid getConnectionId();

    /** @return the binary wire form as hex text */
    String getEncoded();

    String getPreviousComponentName();

    IGuid getRootContextId();

    int getService();

    int getTraceFlag();

    IGuid getTransactionId();

    String getUserId();

    void print(PrintStream out);

    void setAction(String action);

    void setActionType(int actionType);

    void setClient(String client);

    void setComponentName(String name);

    void setComponentType(int type);

    void setConnectionCounter(int counter);

    void setConnectionId(IGuid connId);

    void setPreviousComponentName(String name);

    void setRootContextId(IGuid rootContextId);

    void setService(int service);

    void setTraceFlag(int traceFlag);

    void setTransactionId(IGuid transId);

    void setUserId(String userId);

    void update(String prevSysId, int connCounter, long connId);

    void update(String prevSysId, IGuid connId, int connCounter);
}
