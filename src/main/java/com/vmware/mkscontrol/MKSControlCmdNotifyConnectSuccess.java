/*
 * Header-only connect-success command; it ignores the received array because there is no body.
 */
package com.vmware.mkscontrol;

public class MKSControlCmdNotifyConnectSuccess extends MKSControlCmd{
    MKSControlCmdNotifyConnectSuccess(byte[] buf) throws MKSControlException{
        super(MKSControlCmdType.MKSCONTROL_NOTIFY_CONNECT_SUCCESS);
    }
}
