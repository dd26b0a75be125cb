package com.vmware.mkscontrol;

/**
 * MKSControl Message: revoke vauth token
 */
public class MKSControlCmdRevokeVauthToken extends MKSControlCmd {
    String token = null;

    MKSControlCmdRevokeVauthToken(byte[] buf) throws MKSControlException {
        super(MKSControlCmdType.MKSCONTROL_REVOKE_VAUTH_TOKEN);
        if ((buf != null) &&
            (buf.length > 8 + 40)) {
            this.token = new String(buf, 8,
                                    40);
        }
    }

    /**
     * Requires a token of at least 40 characters; only the first 40 bytes of its encoding are
     * sent.
     */
    MKSControlCmdRevokeVauthToken(String tokenParam)
        throws MKSControlException, IllegalArgumentException {
        super(MKSControlCmdType.MKSCONTROL_REVOKE_VAUTH_TOKEN);
        if ((tokenParam != null) &&
            (tokenParam.length() >= 40)) {
            this.token = tokenParam;
        } else {
            throw new IllegalArgumentException("Illegal token: " + tokenParam);
        }
    }

    @Override
    public byte[] toByte () {
        byte[] headerByte = head.toByte();
        byte[] result = new byte[head.cmdLength];
        System.arraycopy(headerByte, 0, result, 0,
                         8);
        System.arraycopy(this.token.getBytes(), 0, result,
                         8,
                         40);
        return result;
    }
}
