package com.sap.smd.jdsr.statistics;

/**
 * The passport that correlates the statistics records of one request across systems. The methods
 * are those DSRPassport implements as "see interface comments".
 */
public interface DsrIPassport {

    /** @return the name (host name) of the system that holds the passport */
    String getCompName();

    /** @return whether the name was taken */
    boolean setCompName(String compName);

    int getService();

    void setService(int service);

    int getTraceFlag();

    void setTraceFlag(int traceFlag);

    String getUserId();

    /** @return whether the user id was taken */
    boolean setUserId(String userId);

    boolean isSATSetInTraceFlag();

    void addSATToTraceFlag();

    void removeSATFromFraceFlag();

    String getAction();

    /** @return whether the action was taken */
    boolean setAction(String action);

    int getActionType();

    void setActionType(int actionType);

    /** @return the transaction id, at most 32 characters */
    String getTransId();

    /** @return whether the transaction id was taken */
    boolean setTransId(String transId);

    String getClientNumber();

    /** @return the 16 bytes of the connection id */
    byte[] getConnectionIdBytes();

    String getConnectionIdHex();

    void setConnectionIdBytes(byte[] connectionIdBytes);

    int getConnectionCounter();

    void setConnectionCounter(int connectionCounter);

    /** @return the 16 bytes of the root context id */
    byte[] getRootContextIdBytes();

    String getRootContextIdHex();

    int getSystemType();

    /** @return the name of the system that changed or created the passport before */
    String getPrevCompName();

    /** @return whether the name was taken */
    boolean setPrevCompName(String prevCompName);

    int getPassportVersion();

    boolean isValid();

    /** @return the passport in its binary wire form */
    byte[] getNetPassport();

    /** @return whether the wire form could be read */
    boolean setByNetPassport(byte[] netPassport);
}
