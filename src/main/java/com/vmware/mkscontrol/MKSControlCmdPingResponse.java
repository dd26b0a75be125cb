/*
 * Encodes and decodes the reply to a ping, laid out like the ping itself: the command header, then
 * the sequence number as four little-endian bytes.
 */
package com.vmware.mkscontrol;

/**
 * MKSControl Message: ping response message
 */
public class MKSControlCmdPingResponse extends MKSControlCmd {
    long seqNum = -1;

    MKSControlCmdPingResponse(byte[] buf) throws MKSControlException {
        super(MKSControlCmdType.MKSCONTROL_PING_RESPONSE);
        if ((buf != null) &&
            (buf.length >= MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH + 4)) {
            // Example: payload bytes 05 00 00 00 after the header decode to seqNum 5, since
            // byteArrayToUint32 treats the first byte as least significant.
            this.seqNum = MKSControlUtilities.byteArrayToUint32(
                    buf, MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH);
        }
    }

    MKSControlCmdPingResponse(long seqNumParam)
        throws MKSControlException {
        super(MKSControlCmdType.MKSCONTROL_PING_RESPONSE);
        this.seqNum = seqNumParam;
    }

    @Override
    public byte[] toByte () {
        byte[] headerByte = head.toByte();
        byte[] result = new byte[head.cmdLength];
        System.arraycopy(headerByte, 0, result, 0,
                         MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH);
        // seqNum must lie in 0..0xffffffff or the conversion throws IllegalArgumentException.
        System.arraycopy(MKSControlUtilities.uint32ToByteArray(this.seqNum),
                         0, result, MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH,
                         4);
        return result;
    }
}
