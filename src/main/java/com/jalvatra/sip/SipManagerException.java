/*
 * SipException thrown by stack-level operations such as register and unregister.
 */
package com.jalvatra.sip;

public class SipManagerException extends SipException {
    public SipManagerException(String message) {
        super(message);
    }

    public SipManagerException(Throwable cause) {
        super(cause);
    }
}
