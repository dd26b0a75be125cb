/*
 * A request for the process to exit with no payload: the buffer constructor ignores buf, and
 * toByte is not overridden.
 */
package com.vmware.mkscontrol;

/**
 * MKSControl Message: request mks process to exit
 */
public class MKSControlCmdRequestMKSExit extends MKSControlCmd {

    MKSControlCmdRequestMKSExit(byte[] buf) throws MKSControlException {
        super(MKSControlCmd.MKSControlCmdType.MKSCONTROL_REQUEST_MKS_EXIT);
    }

    MKSControlCmdRequestMKSExit() throws MKSControlException {
        super(MKSControlCmd.MKSControlCmdType.MKSCONTROL_REQUEST_MKS_EXIT);
    }
}
