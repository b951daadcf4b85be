/*
 * Decodes a hex-encoded passport into a DSRPassport and prints its fields to standard output, one
 * per line, with the trace flag also rendered as names by decodeTraceFlag. main decodes the first
 * command-line argument, or the embedded hex string when none is given.
 */
package com.sap.smd.e2e.trace.passport;

import com.sap.smd.jdsr.passport.DSRPassport;
import com.sap.smd.jdsr.passport.DSRPassportApplVarPart;
import com.sap.smd.jdsr.passport.EncodeDecode;
import com.sap.smd.jdsr.util.ConvertHelper;

public class PassportDecoder {
    public static void decode(String encodedPassport) {
        DSRPassport passport = EncodeDecode.decodeBytePassport(ConvertHelper.hexToByteArray(encodedPassport));
        System.out.println("Action: " + passport.getAction());
        System.out.println("ActionType: " + passport.getActionType());
        System.out.println("Client: " + passport.getClientNumber());
        System.out.println("CompName: " + passport.getCompName());
        System.out.println("ConnCounter: " + passport.getConnectionCounter());
        System.out.println("ConnId: " + passport.getConnectionIdHex());
        System.out.println("PrevCompName: " + passport.getPrevCompName());
        System.out.println("RootContextId: " + passport.getRootContextIdHex());
        System.out.println("Service: " + passport.getService());
        System.out.println("SystemType: " + passport.getSystemType());
        System.out.println("TraceFlag: " + passport.getTraceFlag() + " " + decodeTraceFlag(passport.getTraceFlag()));
        System.out.println("TransId: " + passport.getTransId());
        System.out.println("UserId: " + passport.getUserId());

        // The system id byte arrays are turned into text with the platform default charset.
        System.out.println("PrevSystemId: " + new String(passport.getPrevSystemIdBytes()));
        System.out.println("SystemId: " + new String(passport.getSystemIdBytes()));

        System.out.println("VarItemsCount: " + passport.getVarItemsCount());
        System.out.println("VarItemsLength: " + passport.getVarItemsLength());
    }

    private static String decodeTraceFlag(int traceFlag) {
        String descResult = "";
        boolean is1st = true;

        // Level names whose value equals the whole flag come first, each followed by "="; then
        // come the names of the set bits, where bit i matches TRACE_FLAG_NAMES[i].
        for (int i = 0; i < DsrUtils.TraceFlags.TRACE_LEVELS.length; i++)
            if (traceFlag == DsrUtils.TraceFlags.TRACE_LEVELS[i])
                descResult += DsrUtils.TraceFlags.TRACE_LEVEL_NAMES[i] + "=";

        // Example: if the flag equals level i and has bits 0 and 2 set, the result is
        // TRACE_LEVEL_NAMES[i] + "=" + name0 + "|" + name2. A flag that matches nothing gives an
        // empty string.
        for (int i = 0, mask = 1; i < DsrUtils.TraceFlags.TRACE_FLAG_NAMES.length; i++, mask <<= 1)
            if ((traceFlag & mask) > 0) {
                // is1st suppresses the separator only before the first bit name; level names do
                // not count, so no "|" follows the "=".
                if (is1st)
                    is1st = false;
                else
                    descResult += "|";
                descResult += DsrUtils.TraceFlags.TRACE_FLAG_NAMES[i];
            }

        return descResult;
    }

    private static String formatVarItem(DSRPassportApplVarPart item) {
        return "AppVarItem: " + "key=" + item.getKey() + " type=" + item.getType() + " str=" + item.getStrValue() + " applid=" + item.getApplId() + " int=" + item.getIntValue();
    }

    public static void main(String[] args) {
        decode(args.length > 0 ? args[0] : "2A54482A03010D890A5341505F4532455F54415F506C7567496E20202020202020202020202020202000005341505F4532455F54415F5573657220202020202020202020202020202020205341505F4532455F54415F526571756573742020202020202020202020202020202020202020202000055341505F4532455F54415F506C7567496E202020202020202020202020202020343633353030303030303331314445464231413943323131463641464632464220202000074635000000311DEFB1A9C211F6AFD2FB0000000000000000000000000000000000000000000100E22A54482A0100270100020003000200010400085800020002040008300002000302000B000000002A54482A");
    }
}
