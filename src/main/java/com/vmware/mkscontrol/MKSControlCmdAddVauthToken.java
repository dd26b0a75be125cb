/*
 * Carries the token of the add-token command, built either from a string for sending or from a
 * received array.
 */
package com.vmware.mkscontrol;

public class MKSControlCmdAddVauthToken extends MKSControlCmd{
    String token=null;
    MKSControlCmdAddVauthToken(String token) throws MKSControlException,IllegalArgumentException{
        super(MKSControlCmdType.MKSCONTROL_ADD_VAUTH_TOKEN);
        if (token == null || token.length() < MKSControlCmd.MKSCONTROL_TOKEN_LENGTH) {
            throw new IllegalArgumentException("Illegal token: "+token);    
        }
        this.token=token;
    }

    /**
     * A too-short array is accepted without error and leaves token null.
     */
    MKSControlCmdAddVauthToken(byte[] buf) throws MKSControlException{
        super(MKSControlCmdType.MKSCONTROL_ADD_VAUTH_TOKEN);
        if(buf!=null&&buf.length>=MKSControlCmd.MKSCONTROL_ADD_VAUTH_TOKEN_LENGTH)
            this.token=new String(buf,MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH,MKSControlCmd.MKSCONTROL_TOKEN_LENGTH);
    }
    
    public byte[] toByte(){
        // Sized by the header length 49: 8 header bytes, 40 token bytes and a final byte left
        // zero; getBytes uses the platform default charset, and the token must encode to at least
        // 40 bytes for the copy to succeed.
        byte[] byteArray=new byte[head.cmdLength];
        System.arraycopy(super.toByte(), 0, byteArray, 0, MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH);
        System.arraycopy(token.getBytes(), 0, byteArray, MKSControlCmdHeader.MKSCONTROL_CMDHEAD_LENGTH, MKSControlCmd.MKSCONTROL_TOKEN_LENGTH);
        return byteArray;
    }
}
