/*
 * Encodes and decodes the message reporting that one client has gone: the command header followed
 * by the connection id as eight little-endian bytes. The buffer constructor parses a received
 * message, and toByte writes one with the id at the same offset.
 */
package com.vmware.mkscontrol;

/**
 * MKSControl Message: notify a single client is disconnected from VNCserver
 */
public class MKSControlCmdNotifyVNCDisconnection extends MKSControlCmd {
    long connectionId = -1;

    MKSControlCmdNotifyVNCDisconnection(byte[] buf)
            throws IllegalArgumentException, MKSControlException {
        super(MKSControlCmdType.MKSCONTROL_NOTIFY_VNC_DISCONNECTION);
        // A missing or short buffer is rejected with IllegalArgumentException instead of leaving
        // connectionId at -1.
        if ((buf != null) &&
            (buf.length >= MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH +
                           MKSControlCmd.MKSCONTROL_CONNECTIONID_LENGTH)) {
            this.connectionId = MKSControlUtilities.byteArrayToUint64(
                    buf, MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH);
        } else {
            throw new IllegalArgumentException("Illegal buf");
        }
    }

    MKSControlCmdNotifyVNCDisconnection(long connId)
        throws MKSControlException {
        super(MKSControlCmdType.MKSCONTROL_NOTIFY_VNC_DISCONNECTION);
        this.connectionId = connId;
    }

    @Override
    public byte[] toByte () {
        byte[] headerByte = head.toByte();
        byte[] result = new byte[head.cmdLength];
        System.arraycopy(headerByte, 0, result, 0,
                         MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH);
        // uint64ToByteArray has no range check, so any long, including negatives, is written as
        // its eight raw bytes.
        System.arraycopy(MKSControlUtilities.uint64ToByteArray(this.connectionId),
                         0, result, MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH,
                         MKSControlCmd.MKSCONTROL_CONNECTIONID_LENGTH);
        return result;
    }
}
