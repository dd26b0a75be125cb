package com.vmware.mkscontrol;

import com.vmware.vdi.logger.Logger;

/**
 * MKSControlConnectHeader is some static methods which received or send
 * MKSControl connection handshake.
 */
public class MKSControlConnectHeader {
    private static Logger log = Logger.getLogger(MKSControlConnectHeader.class);
    /**
     * Sent and checked as a uint32, so this value must stay below 4294967296.
     */
    private static final long MAGICNUM = 3925357525L;
    private static final long VERSION = 1;
    /**
     * 4-byte magic number, 4-byte version and 40-byte token: 4 + 4 + 40 = 48.
     */
    public static final int MKSCONTROL_CONNECTHEAD_LENGTH = 48;

    /**
     * Parse the connection hander from MKS to VMX
     *
     * @param  buffer the connection handshake byte array received from MKS
     *
     * @param  token the token expected in the handshake
     *
     * @return true if magic number, version and token all match, false otherwise
     */
    public static boolean checkConnectHeader(byte[] buffer, String token) {
        boolean result = true;
        // A null buffer throws NullPointerException here; a null token just fails the later
        // comparison.
        if (buffer.length < MKSControlConnectHeader.MKSCONTROL_CONNECTHEAD_LENGTH) {
            log.error("Error: handshake length " +
                      buffer.length + " don't match that expected " +
                      MKSControlConnectHeader.MKSCONTROL_CONNECTHEAD_LENGTH);
            result = false;
        } else {
            long magicNum = MKSControlUtilities.byteArrayToUint32(buffer, 0);
            long version = MKSControlUtilities.byteArrayToUint32(buffer, 4);
            String returnToken = MKSControlUtilities.byteArrayToString(
                    buffer, 8, MKSControlCmd.MKSCONTROL_TOKEN_LENGTH);

            // All three checks run even after a mismatch, so every discrepancy is logged before
            // false is returned.
            if (MKSControlConnectHeader.MAGICNUM != magicNum) {
                log.error("Error: the magic numbers " + magicNum +
                          " don't match that expected " +
                          MKSControlConnectHeader.MAGICNUM);
                result = false;
            }
            if (MKSControlConnectHeader.VERSION != version) {
                log.error("Error: the version numbers " + version +
                          " don't match that expected " +
                          MKSControlConnectHeader.VERSION);
                result = false;
            }
            // The received token is 40 bytes decoded with the default charset, so only an expected
            // token equal to that decoded text matches.
            if (!returnToken.equals(token)) {
                log.error("Error: the token received don't match that expected");
                result = false;
            }
        }
        return result;
    }

    /*
     * Create the connection hander from VMX to MKS
     *
     * @param  token another proof to secure the connection between VMX and MKS
     *
     * @return the connection handshake in byte array
     */
    public static byte[] toByte(String token) {
        byte[] result = new byte[MKSCONTROL_CONNECTHEAD_LENGTH];
        System.arraycopy(MKSControlUtilities.uint32ToByteArray(
                             MKSControlConnectHeader.MAGICNUM),
                         0, result, 0, 4);
        System.arraycopy(MKSControlUtilities.uint32ToByteArray(
                             MKSControlConnectHeader.VERSION),
                         0, result, 4,
                         4);
        // token must yield at least 40 bytes: an empty token throws IllegalArgumentException, a
        // shorter one fails the copy, and bytes past 40 are dropped.
        System.arraycopy(MKSControlUtilities.stringToByteArray(token),
                         0, result, 2 * 4,
                         MKSControlCmd.MKSCONTROL_TOKEN_LENGTH);
        return result;
    }
}
