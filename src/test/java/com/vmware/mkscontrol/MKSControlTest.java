/*
 * Drives MKSControl as a caller would, through a test agent that records each written buffer and
 * each notification and feeds MKS's bytes into the buffer handed to read. connect() runs the
 * handshake, so written.get(0) is the agent's connect header and later indices are the commands
 * under test. The tests cover the handshake, commands arriving whole, split or packed into one
 * read, and the limit on VNC connections. They also cover skipping unknown commands, how many
 * bytes read asks for, and each command the agent sends.
 */
package com.vmware.mkscontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The jobs of MKSControl, driven as a caller joins it: a test agent records what is written and
 * what it is told, and puts MKS's bytes into the buffer that read was handed.
 */
public class MKSControlTest {
    /**
     * Each of the three is 40 characters. The connect header carries a token in bytes 8 to 47, and
     * a vauth command carries it followed by one zero byte.
     */
    static final String AGENT_TO_MKS = "agent-to-mks-token-0123456789abcdefghijk";
    static final String MKS_TO_AGENT = "mks-to-agent-token-0123456789abcdefghijk";
    static final String TOKEN = "vauth-token-0123456789abcdefghijklmnopqr";

    static class MKSControlTestAgent implements MKSControlAgent {
        List<byte[]> written = new ArrayList<byte[]>();
        List<String> events = new ArrayList<String>();
        /**
         * Set by each read call. receive writes into it, so read must have been called, as
         * MKSControl_Connect does, before receive.
         */
        ByteBuffer readBuffer;
        int readSize;
        MKSControlReadAgent readAgent;

        public void read(ByteBuffer buffer, int size, MKSControlReadAgent agent) {
            readBuffer = buffer;
            readSize = size;
            readAgent = agent;
        }
        public void write(ByteBuffer buffer) {
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            written.add(bytes);
        }
        public void ping(long seq) {
            events.add("ping " + seq);
        }
        public void pingResponse(long seq) {
            events.add("ping-response " + seq);
        }
        public void notifyVNCConnection(long id, byte[] token) {
            events.add("vnc-connect " + id + " " + new String(token));
        }
        public void notifyVNCDisconnection(long id) {
            events.add("vnc-disconnect " + id);
        }
        public void notifyConnectSuccess() {
            events.add("connect-success");
        }

        //puts bytes into the buffer read was handed, chunk bytes at most a read
        void receive(byte[] bytes, int chunk) throws MKSControlException {
            for (int off = 0; off < bytes.length;) {
                // n is capped by the chunk, the bytes still to send and the buffer's free space.
                // For example, 48 header bytes at chunk 20 go in as 20, 20 and 8 when the buffer
                // has room.
                int n = Math.min(chunk, Math.min(bytes.length - off, readBuffer.remaining()));
                readBuffer.put(bytes, off, n);
                off += n;
                // The completion may call read with a new buffer, and the next turn uses the
                // readBuffer field afresh, so one receive can fill several requested reads.
                readAgent.MKSControlReadComplete(readBuffer, n);
            }
        }
    }

    /**
     * Tests that loop reassign this before calling connect(), since connect() builds MKSControl
     * around the field's current value.
     */
    MKSControlTestAgent agent = new MKSControlTestAgent();

    MKSControl connect() throws Exception {
        MKSControl mks = new MKSControl(agent);
        mks.MKSSetMagicNum(AGENT_TO_MKS, MKS_TO_AGENT);
        mks.MKSControl_Connect();
        agent.receive(MKSControlConnectHeader.toByte(MKS_TO_AGENT), 48);
        return mks;
    }

    /**
     * This is the 8-byte command header: type, then total length, both as little-endian uint32. So
     * header(1, 12) starts a ping with a 4-byte sequence number.
     */
    static byte[] header(long type, long length) {
        return concat(MKSControlUtilities.uint32ToByteArray(type),
                      MKSControlUtilities.uint32ToByteArray(length));
    }

    static byte[] vncConnect(long id) throws MKSControlException {
        return new MKSControlCmdNotifyVNCConnection(id, TOKEN.getBytes()).toByte();
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    @Test
    public void createRefusesNullAgent() {
        try {
            new MKSControl(null);
            fail();
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void handshakeInPieces() throws Exception {
        MKSControl mks = new MKSControl(agent);
        mks.MKSSetMagicNum(AGENT_TO_MKS, MKS_TO_AGENT);
        mks.MKSControl_Connect();
        byte[] sent = agent.written.get(0);
        assertEquals(48, sent.length);
        // The first four bytes hold a fixed magic value and the next four hold 1, ahead of the
        // 40-byte token.
        assertEquals(3925357525L, MKSControlUtilities.byteArrayToUint32(sent, 0));
        assertEquals(1, MKSControlUtilities.byteArrayToUint32(sent, 4));
        assertEquals(AGENT_TO_MKS, MKSControlUtilities.byteArrayToString(sent, 8, 40));
        assertFalse(mks.MKSControl_IsConnected());
        agent.receive(MKSControlConnectHeader.toByte(MKS_TO_AGENT), 20);
        assertTrue(mks.MKSControl_IsConnected());
    }

    @Test
    public void handshakeMismatchIsRefused() throws Exception {
        byte[] good = MKSControlConnectHeader.toByte(MKS_TO_AGENT);
        // Bumping one byte at offset 0, 4 or 8 spoils the magic value, the field after it or the
        // token's first byte. Each case must throw and leave the control unconnected.
        for (int off : new int[] {0, 4, 8}) {
            byte[] bad = good.clone();
            bad[off]++;
            MKSControlTestAgent badAgent = new MKSControlTestAgent();
            MKSControl mks = new MKSControl(badAgent);
            mks.MKSSetMagicNum(AGENT_TO_MKS, MKS_TO_AGENT);
            mks.MKSControl_Connect();
            try {
                badAgent.receive(bad, 48);
                fail("byte " + off);
            } catch (MKSControlException e) {
            }
            assertFalse(mks.MKSControl_IsConnected());
        }
    }

    @Test
    public void receiveWholeSplitOrSeveralInOneRead() throws Exception {
        byte[] stream = concat(new MKSControlCmdPing(5).toByte(),
                               new MKSControlCmdPingResponse(9).toByte(),
                               vncConnect(7),
                               new MKSControlCmdNotifyVNCDisconnection(7).toByte(),
                               new MKSControlCmdNotifyConnectSuccess(null).toByte());
        // The same stream goes once in a single read and once five bytes at a time. Commands split
        // across reads and several commands in one read must both decode in order.
        for (int chunk : new int[] {stream.length, 5}) {
            agent = new MKSControlTestAgent();
            connect();
            agent.receive(stream, chunk);
            assertEquals(Arrays.asList("ping 5", "ping-response 9", "vnc-connect 7 " + TOKEN,
                                       "vnc-disconnect 7", "connect-success"), agent.events);
            // Index 1 follows the connect header: the incoming ping 5 is answered with a ping
            // response carrying the same number.
            assertArrayEquals(new MKSControlCmdPingResponse(5).toByte(), agent.written.get(1));
        }
    }

    @Test
    public void duplicateOrOneTooManyConnectionIsDropped() throws Exception {
        MKSControl mks = connect();
        // Both copies carry id 1; only the first is reported.
        agent.receive(concat(vncConnect(1), vncConnect(1)), 114);
        assertEquals(1, agent.events.size());
        // Ids 2 to 41 are 40 more, which makes 41 with id 1. The counts below show the last one is
        // dropped, capping the list at 40.
        for (int id = 2; id <= 41; id++) {
            agent.receive(vncConnect(id), 57);
        }
        assertEquals(40, agent.events.size());
        assertEquals(40, mks.MKSControl_GetVNCConnectionIdList().length);
    }

    @Test
    public void unknownTypeIsSkippedEvenLongerThanBuffer() throws Exception {
        connect();
        // The unknown command totals 3000 bytes (8 of header, 2992 of body) and arrives in
        // 1000-byte chunks. It must be skipped across reads, and the ping after it must still be
        // seen.
        agent.receive(concat(header(99, 3000), new byte[2992], new MKSControlCmdPing(3).toByte()), 1000);
        assertEquals(Arrays.asList("ping 3"), agent.events);
    }

    @Test
    public void readAsksForTheBytesStillMissing() throws Exception {
        MKSControl mks = new MKSControl(agent);
        mks.MKSSetMagicNum(AGENT_TO_MKS, MKS_TO_AGENT);
        mks.MKSControl_Connect();
        assertEquals(48, agent.readSize);
        agent.receive(MKSControlConnectHeader.toByte(MKS_TO_AGENT), 48);
        // After the 48-byte handshake, read asks for an 8-byte command header.
        assertEquals(8, agent.readSize);
        agent.receive(concat(header(99, 3000), new byte[992]), 1000);
        // 1000 of the 3000-byte command have arrived, so the next read asks for the remaining
        // 2000.
        assertEquals(2000, agent.readSize);
    }

    @Test
    public void tooShortHeaderLengthIsRefused() throws Exception {
        // A length of 7 is below the 8-byte header itself, and 11 is short of the 12 bytes a ping
        // (type 1) needs. Both must throw MKSControlException.
        for (byte[] bad : new byte[][] {header(99, 7), header(1, 11)}) {
            agent = new MKSControlTestAgent();
            connect();
            try {
                agent.receive(concat(bad, new byte[4]), 12);
                fail();
            } catch (MKSControlException e) {
            }
        }
    }

    @Test
    public void vauthTokensAreAddedAndRevoked() throws Exception {
        MKSControl mks = connect();
        mks.MKSControl_AddVauthToken(TOKEN);
        mks.MKSControl_RevokeVauthToken(TOKEN);
        // Add goes out as type 8 and revoke as type 9. Each is 49 bytes: 8 of header, the 40-byte
        // token and a zero byte.
        assertArrayEquals(concat(header(8, 49), TOKEN.getBytes(), new byte[1]), agent.written.get(1));
        assertArrayEquals(concat(header(9, 49), TOKEN.getBytes(), new byte[1]), agent.written.get(2));
        // Both calls refuse null and a 39-character token.
        for (String bad : new String[] {null, TOKEN.substring(1)}) {
            try {
                mks.MKSControl_AddVauthToken(bad);
                fail();
            } catch (IllegalArgumentException e) {
            }
            try {
                mks.MKSControl_RevokeVauthToken(bad);
                fail();
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Test
    public void terminateVNCClientOfKeptConnection() throws Exception {
        MKSControl mks = connect();
        agent.receive(vncConnect(7), 57);
        mks.MKSControl_TerminateVNCClient(7, 3, MKSControl.MKSControlErrorType.MKSCONTROL_ERROR_TYPE_NONE);
        mks.MKSControl_TerminateVNCClient(7, 3, MKSControl.MKSControlErrorType.MKSCONTROL_ERROR_TYPE_VDPCONNECTION);
        // The 24-byte terminate command is the header, an 8-byte connection id, a 4-byte reason
        // and a 4-byte error type. NONE is sent as 1 and VDPCONNECTION as 2.
        byte[] body = concat(MKSControlUtilities.uint64ToByteArray(7), MKSControlUtilities.uint32ToByteArray(3));
        assertArrayEquals(concat(header(7, 24), body, MKSControlUtilities.uint32ToByteArray(1)),
                          agent.written.get(1));
        assertArrayEquals(concat(header(7, 24), body, MKSControlUtilities.uint32ToByteArray(2)),
                          agent.written.get(2));
        try {
            // MKS never reported id 8, so terminating it throws.
            mks.MKSControl_TerminateVNCClient(8, 3, MKSControl.MKSControlErrorType.MKSCONTROL_ERROR_TYPE_NONE);
            fail();
        } catch (MKSControlException e) {
        }
    }

    @Test
    public void sendPing() throws Exception {
        connect().MKSControl_SendPing(4);
        assertArrayEquals(concat(header(1, 12), MKSControlUtilities.uint32ToByteArray(4)), agent.written.get(1));
    }

    @Test
    public void requestMKSExit() throws Exception {
        connect().MKSControl_RequestMKSExit();
        // Requesting exit sends a bare 8-byte header of type 14.
        assertArrayEquals(header(14, 8), agent.written.get(1));
    }

    @Test
    public void vncConnectionIdListInArrivalOrder() throws Exception {
        MKSControl mks = connect();
        // With no connections the list is null, not an empty array.
        assertNull(mks.MKSControl_GetVNCConnectionIdList());
        agent.receive(concat(vncConnect(8), vncConnect(2)), 114);
        assertArrayEquals(new Long[] {8L, 2L}, mks.MKSControl_GetVNCConnectionIdList());
    }

    @Test
    public void disconnectDropsPendingReadSoConnectRunsAgain() throws Exception {
        MKSControl mks = connect();
        agent.receive(new byte[5], 5);
        mks.MKSControl_Disconnect();
        assertFalse(mks.MKSControl_IsConnected());
        // Five bytes had left a command header half read. Reconnecting must expect a fresh 48-byte
        // header rather than finish that partial read.
        mks.MKSControl_Connect();
        agent.receive(MKSControlConnectHeader.toByte(MKS_TO_AGENT), 48);
        assertTrue(mks.MKSControl_IsConnected());
    }
}
