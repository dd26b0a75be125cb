/*
 * Encodes and decodes the message that reports one client connection: the command header, then the
 * connection id as eight little-endian bytes, then a fixed-length token. One constructor fills the
 * fields from values and the other parses them from a received buffer. toByte writes them back in
 * the same order and at the same offsets the buffer constructor reads from.
 */
package com.vmware.mkscontrol;

/**
 * MKSControl Message: notify a single client is connected to VNCServer
 */
public class MKSControlCmdNotifyVNCConnection extends MKSControlCmd {
    long connectionId = -1;
    byte[] token = new byte[MKSControlCmd.MKSCONTROL_TOKEN_LENGTH];

    /**
     * Copies exactly MKSCONTROL_TOKEN_LENGTH bytes into this object's own array, so a shorter
     * tokenInput makes arraycopy throw and any extra bytes are ignored.
     */
    MKSControlCmdNotifyVNCConnection(long connId, byte[] tokenInput)
        throws MKSControlException {
        super(MKSControlCmdType.MKSCONTROL_NOTIFY_VNC_CONNECTION);
        this.connectionId = connId;
        System.arraycopy(tokenInput, 0, this.token, 0,
                         MKSControlCmd.MKSCONTROL_TOKEN_LENGTH);
    }

    MKSControlCmdNotifyVNCConnection(byte[] buf) throws MKSControlException {
        super(MKSControlCmdType.MKSCONTROL_NOTIFY_VNC_CONNECTION);
        // Fields are read only when buf is strictly longer than header, id and token together;
        // otherwise connectionId stays -1 and token keeps the array it was created with.
        if ((buf != null) &&
            (buf.length > MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH +
                          MKSControlCmd.MKSCONTROL_TOKEN_LENGTH +
                          MKSControlCmd.MKSCONTROL_CONNECTIONID_LENGTH)) {
            this.connectionId = MKSControlUtilities.byteArrayToUint64(
                    buf, MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH);
            System.arraycopy(buf, MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH +
                                  MKSControlCmd.MKSCONTROL_CONNECTIONID_LENGTH,
                             this.token, 0, MKSControlCmd.MKSCONTROL_TOKEN_LENGTH);
        }
    }

    @Override
    public byte[] toByte () {
        byte[] headerByte = head.toByte();
        byte[] result = new byte[head.cmdLength];
        System.arraycopy(headerByte, 0, result, 0,
                         MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH);
        System.arraycopy(MKSControlUtilities.uint64ToByteArray(this.connectionId),
                         0, result, MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH,
                         MKSControlCmd.MKSCONTROL_CONNECTIONID_LENGTH);
        System.arraycopy(this.token, 0, result,
                         MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH +
                         MKSControlCmd.MKSCONTROL_CONNECTIONID_LENGTH,
                         MKSControlCmd.MKSCONTROL_TOKEN_LENGTH);
        return result;
    }
}
