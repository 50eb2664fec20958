/*
 * Root checked exception of the SIP layer; the call and manager exceptions extend it.
 */
package com.jalvatra.sip;

public class SipException extends Exception {
    public SipException() {
    }

    public SipException(String message) {
        super(message);
    }

    public SipException(Throwable cause) {
        super(cause);
    }
}
