/*
 * Checks that a passport built through PassportFactory keeps every field it sets through an encode
 * and decode round trip, and that generated ids have the expected variant bits and format. It also
 * checks that a fixed hex sample decodes and encodes back to the same text, that PassportVO's
 * trace decision follows the trace flag or a correlation id, and that bytes without the leading
 * marker are refused. The transaction test reads the root context id and trace flag from the
 * TraceController instance after starting a transaction on it.
 */
package com.sap.smd.e2e.trace.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.smd.e2e.trace.bustrans.impl.TraceController;
import com.sap.smd.e2e.trace.passport.impl.PassportImplJdsr;
import com.sap.smd.jdsr.passport.DSRPassport;
import com.sap.smd.jdsr.passport.EncodeDecode;
import com.sap.smd.jdsr.util.ConvertHelper;

import org.junit.Test;

public class PassportFactoryTest {

    /** As RequestManager builds the SAP-PASSPORT header, plus the remaining fields. */
    @Test
    public void encodedPassportDecodesToSameValues() {
        // The transaction is started before getRootContextId and getTraceFlag are read below, so
        // those values come from this transaction.
        TraceController.getInstance().startTransactionResult("test");
        IGuid transId = GuidGenerator.generateBusinessTransactionId();
        IGuid rootId = TraceController.getInstance().getRootContextId();
        IGuid connId = GuidGenerator.generateRootContextId();

        IPassport passport = PassportFactory.createPassport();
        passport.setTransactionId(transId);
        passport.setRootContextId(rootId);
        passport.setTraceFlag(TraceController.getInstance().getTraceFlag());
        passport.setComponentName("mobi-client");
        passport.setUserId("jdoe");
        passport.setAction("GetDocument");
        passport.setActionType(5);
        passport.setClient("001");
        passport.setService(7);
        passport.setComponentType(3);
        // The asserts below show what update stores: the connection id, the counter 12, and a
        // previous component name made from "host" and the counter padded to three digits, here
        // "host-012".
        passport.update("host", connId, 12);

        // The passport is decoded from its encoded text alone, so each assert below shows a field
        // that the encoding carries.
        IPassport read = PassportFactory.getPassportFromEncodedPassport(passport.getEncoded());

        assertEquals(transId.getHex(), read.getTransactionId().getHex());
        assertEquals(rootId.getHex(), read.getRootContextId().getHex());
        assertEquals(connId.getHex(), read.getConnectionId().getHex());
        assertEquals(2697, read.getTraceFlag());
        assertEquals("mobi-client", read.getComponentName());
        assertEquals("jdoe", read.getUserId());
        assertEquals("GetDocument", read.getAction());
        assertEquals(5, read.getActionType());
        assertEquals("001", read.getClient());
        assertEquals(7, read.getService());
        assertEquals(3, read.getComponentType());
        assertEquals("host-012", read.getPreviousComponentName());
        assertEquals(12, read.getConnectionCounter());
        // The decoded passport must encode to the identical string, so the round trip loses or
        // reorders no field.
        assertEquals(passport.getEncoded(), read.getEncoded());
    }

    /** The ids sent in the passport keep the version 1 variant bits (10) in their ninth byte. */
    @Test
    public void transactionIdsCarryVersionOneVariant() {
        // Each pass generates a new id, so 200 passes check many ids rather than one.
        for (int i = 0; i < 200; i++) {
            byte[] id = GuidGenerator.generateBusinessTransactionId().getBytes();
            // Masking with 0xc0 keeps the top two bits of the ninth byte, and 0x80 is those bits
            // set to binary 10. The id's hex is the failure message, so a bad id is shown.
            assertEquals(GuidGenerator.getGuid(id).getHex(), 0x80, id[8] & 0xc0);
        }
    }

    /** A DSR GUID is the 32 hex digits of a new GUID. */
    @Test
    public void dsrGuidIsThirtyTwoHexDigits() {
        // The bytes are turned into text with the platform charset, which is enough here because
        // hex digits are single-byte characters.
        String guid = new String(GuidGenerator.generateDsrGuid().getBytes());
        assertTrue(guid, guid.matches("[0-9a-fA-F]{32}"));
    }

    /** The sample passport of PassportDecoder, with its var part of three items, reads and writes back unchanged. */
    @Test
    public void samplePassportWithVarItemsRoundTrips() {
        String sample = "2A54482A03010D890A5341505F4532455F54415F506C7567496E20202020202020202020202020202000005341505F4532455F54415F5573657220202020202020202020202020202020205341505F4532455F54415F526571756573742020202020202020202020202020202020202020202000055341505F4532455F54415F506C7567496E202020202020202020202020202020343633353030303030303331314445464231413943323131463641464632464220202000074635000000311DEFB1A9C211F6AFD2FB0000000000000000000000000000000000000000000100E22A54482A0100270100020003000200010400085800020002040008300002000302000B000000002A54482A";
        DSRPassport decoded = EncodeDecode.decodeBytePassport(ConvertHelper.hexToByteArray(sample));
        assertEquals("SAP_E2E_TA_User", decoded.getUserId());
        assertEquals(3, decoded.getVarItemsCount());
        assertEquals("X", decoded.getItem(2, 1).getStrValue());
        // Wrapping the decoded DSRPassport in PassportImplJdsr is what lets it be encoded back
        // through the IPassport API.
        assertEquals(sample, new PassportImplJdsr(decoded).getEncoded());
    }

    /** PassportVO traces only from the medium level up; text that is no passport is not traced. */
    @Test
    public void shouldTraceFromMediumLevelUp() {
        PassportVO vo = new PassportVO();
        // Worked cases: level 0 expects false, while 2697 and 3487 expect true, following level >=
        // 2697.
        for (int level : new int[] { 0, 2697, 3487 }) {
            IPassport passport = PassportFactory.createPassport();
            passport.setTraceFlag(level);
            // The same PassportVO is reused, and each setPassport call replaces the encoded text
            // read by shouldTrace.
            vo.setPassport(passport.getEncoded());
            assertEquals("level " + level, level >= 2697, vo.shouldTrace());
        }
        vo.setPassport("2A54482A");
        // The last passport set before this one had level 3487, so a false result here shows that
        // setPassport does not keep the earlier decision.
        assertFalse(vo.shouldTrace());
        // After reset, a correlation id with no passport is enough for shouldTrace to return true.
        vo.reset();
        vo.setCorrelationId("abc");
        assertTrue(vo.shouldTrace());
    }

    /**
     * Three hundred zero bytes do not start with the marker, and the call must throw
     * IllegalArgumentException instead of returning a passport.
     */
    @Test(expected = IllegalArgumentException.class)
    public void bytesWithoutEyeCatcherAreRejected() {
        PassportFactory.getPassportFromBytes(new byte[300]);
    }
}
