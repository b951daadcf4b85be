/*
 * Adapts a DSRPassport to the IPassport interface: getters read straight from the wrapped
 * passport, setters write through its "Internal" setter methods, and GUID-typed values are
 * converted with GuidGenerator on the way out and IGuid getBytes or getHex on the way in.
 * getEncoded serializes the passport with EncodeDecode and hex-encodes the result. print writes a
 * readable dump using private helpers that decode the trace flag and hex-dump byte arrays. The two
 * update overloads rewrite the previous system id, connection counter and connection id together,
 * with the counter folded into the previous id as a three-digit suffix.
 */
package com.sap.smd.e2e.trace.passport.impl;

import com.sap.smd.e2e.trace.passport.DsrUtils;
import com.sap.smd.e2e.trace.passport.GuidGenerator;
import com.sap.smd.e2e.trace.passport.IGuid;
import com.sap.smd.e2e.trace.passport.IPassport;
import com.sap.smd.jdsr.passport.DSRPassport;
import com.sap.smd.jdsr.passport.DSRPassportApplVarPart;
import com.sap.smd.jdsr.passport.EncodeDecode;
import com.sap.smd.jdsr.util.ConvertHelper;

import java.io.PrintStream;

public class PassportImplJdsr implements IPassport {

    /**
     * Every getter, setter and update works on this object; the second constructor stores the
     * caller's reference, so changes made here are visible to whoever else holds that passport.
     */
    protected DSRPassport passport = null;

    public PassportImplJdsr() {
        this.passport = new DSRPassport();
    }

    public PassportImplJdsr(DSRPassport passport) {
        this.passport = passport;
    }

    @SuppressWarnings("boxing")
    private static String decodeTraceFlag( int nTraceFlag ) {
        int i, next_bit;
        boolean first = true;
        String str = "";
        // Numerical and symbolic trace levels
        for (i = 0; i < DsrUtils.TraceFlags.TRACE_LEVELS.length; i++) {
            if (nTraceFlag == DsrUtils.TraceFlags.TRACE_LEVELS[i]) {
                str += DsrUtils.TraceFlags.TRACE_LEVEL_NAMES[i] + "=";
            }
        }

        // next_bit doubles each pass, so the position of a name in TRACE_FLAG_NAMES fixes which
        // bit it stands for.
        for (next_bit = 1, i = 0; i < DsrUtils.TraceFlags.TRACE_FLAG_NAMES.length; i++, next_bit <<= 1) {
            if ((nTraceFlag & next_bit) > 0) {
                if (first)
                    first = false;
                else
                    str += "|";

                str += DsrUtils.TraceFlags.TRACE_FLAG_NAMES[i];
            }
        }
        return str;
    }

    /**
     * Renders one application variable item on a single line, giving key, type, string value,
     * application id and integer value in that order.
     */
    private static String formatVarItem( DSRPassportApplVarPart item ) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("AppVarItem: key=");
        buffer.append(item.getKey());
        buffer.append(" type=");
        buffer.append(item.getType());
        buffer.append(" str=");
        buffer.append(item.getStrValue());
        buffer.append(" applid=");
        buffer.append(item.getApplId());
        buffer.append(" int=");
        buffer.append(item.getIntValue());
        return buffer.toString();
    }

    /**
     * Produces "[length] " followed by each byte in hex separated by spaces, without zero padding,
     * so a byte whose int value is 10 prints as "a"; a null array yields the text "null".
     */
    private String hexDump( byte[] data ) {

        if (data == null)
            return "null";

        StringBuffer sb = new StringBuffer();
        sb.append('[');
        sb.append(data.length);
        sb.append(']');
        sb.append(' ');
        for (int i = 0; i < data.length; i++) {
            if (i != 0)
                sb.append(' ');
            sb.append(Integer.toHexString(ConvertHelper.oneByte2Int(data, i)));
        }
        return sb.toString();
    }

    /**
     * Builds "prefix-NNN", where NNN is the absolute counter modulo 1000, left-padded with zeros
     * to three digits. Example: "ABC" with counter 7 gives "7", padded by "00", so "ABC-007";
     * counter 12345 gives "ABC-345". pre_sid must not be null, since its length is read.
     */
    private String mergeConnCntAndPreSysId( String pre_sid, int conn_cnt ) {
        int init_len;
        String str = Integer.toString(Math.abs(conn_cnt) % 1000);
        // Only a capacity hint for the buffer: the prefix plus the dash and three digits.
        init_len = pre_sid.length() + 4;
        StringBuffer buf = new StringBuffer(init_len).append(pre_sid).append("-").append("000".substring(0, 3 - str
            .length())).append(str);
        return buf.toString();
    }

    @Override
    public String getAction() {
        return passport.getAction();
    }

    @Override
    public int getActionType() {
        return passport.getActionType();
    }

    @Override
    public byte[] getBytes() {
        return passport.getNetPassport();
    }

    @Override
    public String getClient() {
        return passport.getClientNumber();
    }

    @Override
    public String getComponentName() {
        return passport.getCompName();
    }

    @Override
    public int getComponentType() {
        return passport.getSystemType();
    }

    @Override
    public int getConnectionCounter() {
        return passport.getConnectionCounter();
    }

    @Override
    public IGuid getConnectionId() {
        return GuidGenerator.getGuid(passport.getConnectionIdBytes());
    }

    @Override
    public String getEncoded() {
        // The hex text is built from the EncodeDecode byte encoding of the whole passport, not
        // from getBytes.
        return ConvertHelper.byteArrayToHex(EncodeDecode.encodeBytePassport(this.passport));
    }

    @Override
    public String getPreviousComponentName() {
        return passport.getPrevCompName();
    }

    @Override
    public IGuid getRootContextId() {
        return GuidGenerator.getGuid(passport.getRootContextIdBytes());
    }

    @Override
    public int getService() {
        return passport.getService();
    }

    @Override
    public int getTraceFlag() {
        return this.passport.getTraceFlag();
    }

    @Override
    public IGuid getTransactionId() {
        return GuidGenerator.getGuid(passport.getTransId());
    }

    @Override
    public String getUserId() {
        return passport.getUserId();
    }

    @Override
    public void print( PrintStream out ) {
        out.println("Action: " + this.passport.getAction());
        out.println("ActionType: " + this.passport.getActionType());
        out.println("Client: " + this.passport.getClientNumber());
        out.println("CompName: " + this.passport.getCompName());

        out.println("ConnCounter: " + this.passport.getConnectionCounter());
        out.println("ConnId: " + this.passport.getConnectionIdHex() + " "
            + hexDump(this.passport.getConnectionIdBytes()));

        out.println("PrevCompName: " + this.passport.getPrevCompName());

        out.println("RootContextId: " + this.passport.getRootContextIdHex() + " "
            + hexDump(this.passport.getRootContextIdBytes()));

        out.println("Service: " + this.passport.getService());
        out.println("SystemType: " + this.passport.getSystemType());
        out.println("TraceFlag: " + this.passport.getTraceFlag() + " "
            + decodeTraceFlag(this.passport.getTraceFlag()));
        out.println("TransId: " + this.passport.getTransId() + " " + hexDump(this.passport.getTransIdBytes()));
        out.println("UserId: " + this.passport.getUserId());

        // These two lines report the names through the interface getters, so they print the same
        // values as the PrevCompName and CompName lines.
        out.println("PrevSystemId: " + this.getPreviousComponentName());
        out.println("SystemId: " + this.getComponentName());

        out.println("VarItemsCount: " + this.passport.getVarItemsCount());
        out.println("VarItemsLength: " + this.passport.getVarItemsLength());
    }

    @Override
    public void setAction( String str_val ) {
        this.passport.setActionInternal(str_val);
    }

    @Override
    public void setActionType( int action_type ) {
        this.passport.setActionTypeInternal(action_type);
    }

    @Override
    public void setClient( String val ) {
        // String.getBytes uses the platform default charset, and a null client throws here.
        this.passport.setClientBytesInternal(val.getBytes());
    }

    @Override
    public void setComponentName( String str_val ) {
        // The component name is written as the system id but read back by getComponentName through
        // getCompName.
        this.passport.setSystemIdInternal(str_val);
    }

    @Override
    public void setComponentType( int nv ) {
        this.passport.setSystemTypeInternal(nv);
    }

    @Override
    public void setConnectionCounter( int val ) {
        this.passport.setConnectionCounterInternal(val);
    }

    @Override
    public void setConnectionId( IGuid connId ) {
        this.passport.setConnectionIdBytesInternal(connId.getBytes());
    }

    @Override
    public void setPreviousComponentName( String str_val ) {
        // As with the component name, the write goes to the previous system id while
        // getPreviousComponentName reads getPrevCompName.
        this.passport.setPrevSystemIdInternal(str_val);
    }

    @Override
    public void setRootContextId( IGuid val ) {
        this.passport.setRootContextIdBytesInternal(val.getBytes());
    }

    @Override
    public void setService( int nv ) {
        this.passport.setServiceTypeInternal(nv);
    }

    @Override
    public void setTraceFlag( int nv ) {
        this.passport.setTraceFlagInternal(nv);
    }

    @Override
    public void setTransactionId( IGuid val ) {
        // The transaction id is passed as hex text, whereas connection and root context ids are
        // passed as bytes.
        this.passport.setTransIdInternal(val.getHex());
    }

    @Override
    public void setUserId( String val ) {
        this.passport.setUserIdInternal(val);
    }

    @Override
    public void update( String prev_sys_id, int conn_counter, long conn_id ) {
        // The previous system id gets the counter suffix, for example "SYS" and 3 become
        // "SYS-003".
        final String prev = mergeConnCntAndPreSysId(prev_sys_id, conn_counter);
        this.passport.setPrevSystemIdInternal(prev);
        this.passport.setConnectionCounterInternal(conn_counter);
        // The connection id is stored as the bytes of the decimal text of conn_id, so 42 becomes
        // the bytes of "42".
        this.passport.setConnectionIdBytesInternal(Long.toString(conn_id).getBytes());
    }

    @Override
    public void update( String prev_sys_id, IGuid conn_id, int conn_counter ) {
        this.passport.setPrevSystemIdInternal(mergeConnCntAndPreSysId(prev_sys_id, conn_counter));
        // Unlike the other overload, this one takes the connection id as raw GUID bytes and sets
        // it before the counter.
        this.passport.setConnectionIdBytesInternal(conn_id.getBytes());
        this.passport.setConnectionCounterInternal(conn_counter);
    }
}
