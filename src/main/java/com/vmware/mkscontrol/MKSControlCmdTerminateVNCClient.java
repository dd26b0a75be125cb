/*
 * Encodes and decodes the request to disconnect one client. After the command header the payload
 * holds an eight-byte connection id, then a four-byte close reason and a four-byte error type, all
 * little-endian. The buffer constructor and toByte use the same offsets for each field.
 */
package com.vmware.mkscontrol;

/**
 * MKSControl Message: request vnc client to disconnect 
 */
public class MKSControlCmdTerminateVNCClient extends MKSControlCmd {
    long connectionId = -1;
    long closeReason = -1;
    long errorType = -1;

    MKSControlCmdTerminateVNCClient(byte[] buf) throws MKSControlException {
        super(MKSControlCmdType.MKSCONTROL_TERMINATE_VNCCLIENT);
        // A null or short buffer leaves all three fields at -1; toByte would then throw, since
        // uint32ToByteArray rejects negative values.
        if ((buf != null) &&
            (buf.length >= MKSControlCmd.MKSCONTROL_TERMINATE_VNCCLIENT_LENGTH)) {
            this.connectionId = MKSControlUtilities.byteArrayToUint64(
                        buf, MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH);
            this.closeReason = MKSControlUtilities.byteArrayToUint32(
                        buf, MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH +
                             MKSControlCmd.MKSCONTROL_CONNECTIONID_LENGTH);
            // With a header of H bytes, errorType sits at H + MKSCONTROL_CONNECTIONID_LENGTH + 4,
            // skipping the four bytes of closeReason.
            this.errorType = MKSControlUtilities.byteArrayToUint32(
                        buf, MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH +
                             MKSControlCmd.MKSCONTROL_CONNECTIONID_LENGTH + 4);
        }
    }

    /**
     * reason and errType must fit in 0..0xffffffff for toByte to succeed; connId may be any long.
     */
    MKSControlCmdTerminateVNCClient(long connId, long reason, long errType)
        throws MKSControlException {
        super(MKSControlCmdType.MKSCONTROL_TERMINATE_VNCCLIENT);
        this.connectionId = connId;
        this.closeReason = reason;
        this.errorType = errType;
    }

    @Override
    public byte[] toByte() {
        byte[] headerByte = head.toByte();
        byte[] result = new byte[head.cmdLength];
        System.arraycopy(headerByte, 0, result, 0,
                         MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH);
        System.arraycopy(MKSControlUtilities.uint64ToByteArray(this.connectionId),
                         0, result, MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH,
                         MKSControlCmd.MKSCONTROL_CONNECTIONID_LENGTH);
        System.arraycopy(MKSControlUtilities.uint32ToByteArray(this.closeReason),
                0, result, MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH +
                           MKSControlCmd.MKSCONTROL_CONNECTIONID_LENGTH, 4);
        System.arraycopy(MKSControlUtilities.uint32ToByteArray(this.errorType),
                0, result, MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH +
                           MKSControlCmd.MKSCONTROL_CONNECTIONID_LENGTH + 4, 4);
        return result;
    }
};
