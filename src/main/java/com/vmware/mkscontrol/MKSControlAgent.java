/*
 * Transport and event sink for MKSControl: raw reads and writes on the channel plus notices of
 * pings, VNC connections and connect success.
 */
package com.vmware.mkscontrol;

import java.nio.ByteBuffer;

public interface MKSControlAgent {
    
    void read(ByteBuffer buffer,int size,MKSControlReadAgent readAgent);
    void write(ByteBuffer buffer);    
    void ping(long PingSeqNum);
    void pingResponse(long PingSeqNum);
    void notifyVNCConnection(long ConnectionID, byte[] token);
    void notifyVNCDisconnection(long ConnectionID);
    void notifyConnectSuccess();
}
