package com.vmware.mkscontrol;

/**
 * MKSControl Message: notify a single client is connected to VNCServer
 */
public class MKSControlCmdNotifyVNCConnection extends MKSControlCmd {
    long connectionId = -1;
    /**
     * Fixed 40-byte token; both constructors copy bytes into this array, so it is never shared
     * with the caller's array.
     */
    byte[] token = new byte[40];

    /**
     * tokenInput needs at least 40 bytes or the copy throws; any bytes past 40 are ignored.
     */
    MKSControlCmdNotifyVNCConnection(long connId, byte[] tokenInput)
        throws MKSControlException {
        super(MKSControlCmdType.MKSCONTROL_NOTIFY_VNC_CONNECTION);
        this.connectionId = connId;
        System.arraycopy(tokenInput, 0, this.token, 0,
                         40);
    }

    MKSControlCmdNotifyVNCConnection(byte[] buf) throws MKSControlException {
        super(MKSControlCmdType.MKSCONTROL_NOTIFY_VNC_CONNECTION);
        if ((buf != null) &&
            (buf.length > 8 + 40 + 8)) {
            this.connectionId = MKSControlUtilities.byteArrayToUint64(
                    buf, 8);
            System.arraycopy(buf, 8 + 8,
                             this.token, 0, 40);
        }
    }

    @Override
    public byte[] toByte () {
        byte[] headerByte = head.toByte();
        byte[] result = new byte[head.cmdLength];
        System.arraycopy(headerByte, 0, result, 0,
                         8);
        System.arraycopy(MKSControlUtilities.uint64ToByteArray(this.connectionId),
                         0, result, 8, 8);
        System.arraycopy(this.token, 0, result,
                         8 + 8,
                         40);
        return result;
    }
}
