/*
 * Checked MKSControl failure; being an IOException, IOException handlers catch it.
 */
package com.vmware.mkscontrol;

import java.io.IOException;

public class MKSControlException extends IOException {
    private static final long serialVersionUID = 1L;

    public MKSControlException() {
        super();
    }

    public MKSControlException(String message) {
        super(message);
    }

    /**
     * Calls super() then initCause, so getMessage returns null rather than text from the cause.
     */
    public MKSControlException(Throwable cause) {
        super();
        this.initCause(cause);
    }

    public MKSControlException(String message, Throwable cause) {
        super(message);
        this.initCause(cause);
    }
}
