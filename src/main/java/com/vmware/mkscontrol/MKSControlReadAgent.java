/*
 * Callback that receives a completed read's buffer and byte count.
 */
package com.vmware.mkscontrol;

import java.nio.ByteBuffer;

public interface MKSControlReadAgent {
    void MKSControlReadComplete(ByteBuffer result, int bytesRead) throws MKSControlException;
}
