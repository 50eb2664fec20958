/*
 * Checked exception carrying an XmppError; no message is passed to the superclass, so getMessage
 * returns null and toString shows the error instead.
 */
package com.cynelix.mobile.service.xmpp;

public final class XmppException extends Exception {
    private XmppError error;
    
    public XmppException(XmppError error) {
        this.error = error;
    }
    
    public final XmppError getError() {
        return error;
    }
    
    @Override
    public final String toString() {
        return error.toString();
    }
}
