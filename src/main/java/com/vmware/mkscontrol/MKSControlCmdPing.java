/*
 * Encodes and decodes a ping carrying a sequence number as four little-endian bytes after the
 * command header; toByte writes it at the offset the buffer constructor reads it from.
 */
package com.vmware.mkscontrol;

/**
 * MKSControl Message: ping message
 */
public class MKSControlCmdPing extends MKSControlCmd {
    long seqNum = -1;

    MKSControlCmdPing(long seqNumParam) throws MKSControlException {
        super(MKSControlCmdType.MKSCONTROL_PING);
        this.seqNum = seqNumParam;
    }

    MKSControlCmdPing(byte[] buf) throws MKSControlException {
        super(MKSControlCmdType.MKSCONTROL_PING);
        // A null or short buffer is not an error here: seqNum stays -1, and toByte would then
        // throw because uint32ToByteArray only accepts 0 to 0xffffffff.
        if ((buf != null) &&
            (buf.length >= MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH + 4)) {
            this.seqNum = MKSControlUtilities.byteArrayToUint32(
                    buf, MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH);
        }
    }

    @Override
    public byte[] toByte () {
        byte[] headerByte = head.toByte();
        byte[] result = new byte[head.cmdLength];
        System.arraycopy(headerByte, 0, result, 0,
                         MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH);
        System.arraycopy(MKSControlUtilities.uint32ToByteArray(this.seqNum),
                         0, result, MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH,
                         4);
        return result;
    }
}
