package com.vmware.mkscontrol;

/**
 * MKSControlUtilities provides some common tools for MKSControl
 */
public class MKSControlUtilities {
    /**
     * Largest uint32, 4294967295; it is held in a long because Java has no unsigned 32-bit type.
     */
    private static final long UINT32_MAX = 0xffffffffL;

    /**
     * Translate the input long into a byte array in uint32 format
     *
     * @param  value input long value which should be a uint32
     *
     * @return corresponding byte array
     *
     * @throws IllegalArgumentException when the value exceeded the uint32 range
     */
    public static byte[] uint32ToByteArray(long value) throws IllegalArgumentException {
        if (value < 0 || value > UINT32_MAX) {
            throw new IllegalArgumentException("the input value " + value +
                                               " is out of the range of uint32");
        }
        byte[] result = new byte[4];
        long mask = 0xff;
        // Little-endian: byte 0 holds the lowest 8 bits, so 0x12345678 becomes 78 56 34 12.
        for (int i = 0; i < 4; i++) {
            result[i] = (byte) ((value >> (i * 8)) & mask);
        }
        return result;
    }

    /**
     * Translate the input byte array into a long value in uint32 format
     *
     * @param  buf input byte array
     *
     * @param  start where should it start in input byte array
     *
     * @return corresponding long value
     *
     * @throws IllegalArgumentException when there is not enough bytes in the
     *         input byte array
     */
    public static long byteArrayToUint32(byte[] buf, int start)
            throws IllegalArgumentException {
        long result = 0;
        long mask = 0xff;
        if (buf.length < 4 + start) {
            throw new IllegalArgumentException("Failed to translate " + buf.length +
                                               " bytes to uint32 with " + start + " offset");
        }
        for (int i = 0; i < 4; i++) {
            // Reads from the highest offset down, undoing uint32ToByteArray. Masking with 0xff
            // stops sign extension, so the result is always in 0..4294967295.
            result = (result << 8) | (mask & buf[start + 3 - i]);
        }
        return result;
    }

    /**
     * Translate the input long into a byte array in uint64 format
     *
     * @param  value input long value which should be a uint64
     *
     * @return corresponding byte array
     */
    public static byte[] uint64ToByteArray(long value)
            throws IllegalArgumentException {
        // There is no range check, since every long fits; a negative value encodes as two's
        // complement, so -1 becomes eight 0xff bytes.
        byte[] result = new byte[8];
        long mask = 0xff;

        for (int i = 0; i < 8; i++) {
            result[i] = (byte) ((value >> (i * 8)) & mask);
        }
        return result;
    }

    /**
     * Translate the input byte array into a long value in uint64 format
     *
     * @param  buf input byte array
     *
     * @param  start where should it start in input byte array
     *
     * @return corresponding long value
     *
     * @throws IllegalArgumentException when there is not enough bytes in the
     *         input byte array
     */
    public static long byteArrayToUint64(byte[] buf, int start)
            throws IllegalArgumentException {
        long result = 0;
        long mask = 0xff;
        if (buf.length < 8 + start) {
            throw new IllegalArgumentException("Failed to translate " + buf.length +
                                               " bytes to uint64 with " + start + " offset");
        }
        for (int i = 0; i < 8; i++) {
            // Uses the same little-endian order as uint64ToByteArray; if buf[start + 7] has its
            // high bit set, the result is a negative long.
            result = (result << 8) | (mask & buf[start + 7 - i]);
        }
        return result;
    }

    /**
     * Translate the input string into corresponding byte array
     *
     * @param  s input string
     *
     * @return corresponding byte array
     *
     * @throws IllegalArgumentException when s is empty
     */
    public static byte[] stringToByteArray(String s)
            throws IllegalArgumentException {
        byte[] result = null;
        // A null s throws NullPointerException here.
        if (0 == s.length()) {
            throw new IllegalArgumentException("the length inputed is zero");
        }
        result = new byte[s.length()];
        // Copies s.length() bytes of the default-charset encoding, which is the whole string only
        // when each character encodes to one byte.
        System.arraycopy(s.getBytes(), 0, result, 0, s.length());
        return result;
    }

    /**
     * Translate the input byte array into corresponding string object
     *
     * @param  buf input byte array
     *
     * @param  start where should the byte array string start
     *
     * @param  length what is the length of the string
     *
     * @return corresponding string
     *
     * @throws IllegalArgumentException if length is too long
     */
    public static String byteArrayToString(byte[] buf, int start, int length)
            throws IllegalArgumentException {
        if (buf.length < length + start) {
            throw new IllegalArgumentException("Failed to translate " + buf.length +
                                               " bytes to String with " + start + " offset " +
                                               length + " length");
        }
        // Decodes with the platform default charset, so bytes need not map one-to-one to
        // characters.
        return new String(buf, start, length);
    }

}
