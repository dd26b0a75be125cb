/*
 * Encodes and decodes a revoke request whose payload is a fixed-length token string placed right
 * after the command header.
 */
package com.vmware.mkscontrol;

/**
 * MKSControl Message: revoke vauth token
 */
public class MKSControlCmdRevokeVauthToken extends MKSControlCmd {
    String token = null;

    MKSControlCmdRevokeVauthToken(byte[] buf) throws MKSControlException {
        super(MKSControlCmdType.MKSCONTROL_REVOKE_VAUTH_TOKEN);
        // Parsed only when buf is strictly longer than header plus token; otherwise token stays
        // null and a later toByte fails on token.getBytes(). Bytes are decoded with the platform
        // default charset.
        if ((buf != null) &&
            (buf.length > MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH +
                          MKSControlCmd.MKSCONTROL_TOKEN_LENGTH)) {
            this.token = new String(buf, MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH,
                                    MKSControlCmd.MKSCONTROL_TOKEN_LENGTH);
        }
    }

    MKSControlCmdRevokeVauthToken(String tokenParam)
        throws MKSControlException, IllegalArgumentException {
        super(MKSControlCmdType.MKSCONTROL_REVOKE_VAUTH_TOKEN);
        // Longer strings are accepted, but toByte sends only the first MKSCONTROL_TOKEN_LENGTH
        // bytes of their encoding.
        if ((tokenParam != null) &&
            (tokenParam.length() >= MKSControlCmd.MKSCONTROL_TOKEN_LENGTH)) {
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
                         MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH);
        System.arraycopy(this.token.getBytes(), 0, result,
                         MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH,
                         MKSControlCmd.MKSCONTROL_TOKEN_LENGTH);
        return result;
    }
}
