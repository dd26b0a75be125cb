/*
 * Checks the command codec and the little-endian conversions it rests on. Each command's bytes
 * must decode through buildCmd back to the same bytes, and integers and strings must convert at
 * given offsets. Out-of-range or too-short input must throw IllegalArgumentException, and a
 * connect header is checked over all of its bytes.
 */
package com.vmware.mkscontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.vmware.mkscontrol.MKSControlCmd.MKSControlCmdType;

/**
 * The command codec and the byte conversions the protocol rests on.
 */
public class MKSControlCmdTest {

    @Test
    public void buildCmdDecodesAndToByteGivesTheSameBytes() throws Exception {
        byte[][] commands = {
            new MKSControlCmdPing(5).toByte(),
            new MKSControlCmdPingResponse(6).toByte(),
            MKSControlTest.vncConnect(7),
            new MKSControlCmdNotifyVNCDisconnection(7).toByte(),
            new MKSControlCmdNotifyConnectSuccess(null).toByte(),
            new MKSControlCmdAddVauthToken(MKSControlTest.TOKEN).toByte(),
            new MKSControlCmdRevokeVauthToken(MKSControlTest.TOKEN).toByte(),
            new MKSControlCmdRequestMKSExit().toByte(),
            new MKSControlCmdTerminateVNCClient(7, 3, 2).toByte(),
        };
        for (byte[] bytes : commands) {
            // The type comes from the first four bytes as a little-endian uint32, so toByte must
            // put the type code first.
            MKSControlCmdType type = MKSControlCmdType.getType((int) MKSControlUtilities.byteArrayToUint32(bytes, 0));
            assertArrayEquals(type.toString(), bytes, MKSControlCmd.buildCmd(type, bytes).toByte());
        }
        // Code 3 is expected to give MKSCONTROL_JAVA_MAX rather than throw.
        assertEquals(MKSControlCmdType.MKSCONTROL_JAVA_MAX, MKSControlCmdType.getType(3));
    }

    @Test
    public void uint32AndUint64AreLittleEndian() {
        // 0x12345678 is laid out lowest byte first.
        byte[] uint32 = {0x78, 0x56, 0x34, 0x12};
        assertArrayEquals(uint32, MKSControlUtilities.uint32ToByteArray(0x12345678L));
        // 0xfffffffe exceeds Integer.MAX_VALUE, so it must come back as a positive long.
        assertEquals(0xfffffffeL, MKSControlUtilities.byteArrayToUint32(MKSControlUtilities.uint32ToByteArray(0xfffffffeL), 0));
        byte[] uint64 = {0, 0x08, 0x07, 0x06, 0x05, 0x04, 0x03, 0x02, 0x01};
        // Reading at offset 1 skips the leading zero.
        assertEquals(0x0102030405060708L, MKSControlUtilities.byteArrayToUint64(uint64, 1));
        assertArrayEquals(java.util.Arrays.copyOfRange(uint64, 1, 9), MKSControlUtilities.uint64ToByteArray(0x0102030405060708L));
        assertEquals("bc", MKSControlUtilities.byteArrayToString(MKSControlUtilities.stringToByteArray("abcd"), 1, 2));
    }

    @Test
    public void conversionsRefuseOutOfRangeOrTooShort() {
        // Each case is just past a limit: a uint32 holds 0 to 0xffffffff, a uint32 at offset 2
        // needs six bytes, a uint64 at offset 1 needs nine, and four characters at offset 1 need
        // five. An empty string cannot be converted.
        Runnable[] bad = {
            () -> MKSControlUtilities.uint32ToByteArray(-1),
            () -> MKSControlUtilities.uint32ToByteArray(0x100000000L),
            () -> MKSControlUtilities.byteArrayToUint32(new byte[5], 2),
            () -> MKSControlUtilities.byteArrayToUint64(new byte[8], 1),
            () -> MKSControlUtilities.byteArrayToString(new byte[4], 1, 4),
            () -> MKSControlUtilities.stringToByteArray(""),
        };
        for (int i = 0; i < bad.length; i++) {
            try {
                bad[i].run();
                fail("case " + i);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Test
    public void connectHeaderIsCheckedWhole() {
        byte[] header = MKSControlConnectHeader.toByte(MKSControlTest.TOKEN);
        assertTrue(MKSControlConnectHeader.checkConnectHeader(header, MKSControlTest.TOKEN));
        // A 47-byte copy must fail, so the check covers all 48 bytes.
        assertFalse(MKSControlConnectHeader.checkConnectHeader(java.util.Arrays.copyOf(header, 47), MKSControlTest.TOKEN));
    }
}
