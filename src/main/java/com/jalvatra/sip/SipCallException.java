/*
 * SipException for call operations; AbstractCallsManager wraps call failures in it.
 */
package com.jalvatra.sip;

public class SipCallException extends SipException {
    public SipCallException(String message) {
        super(message);
    }

    public SipCallException(Throwable cause) {
        super(cause);
    }
}
