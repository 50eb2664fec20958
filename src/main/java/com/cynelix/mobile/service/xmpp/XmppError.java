/*
 * Wraps a numeric error code; toString renders code 42 as "XmppError: 42".
 */
package com.cynelix.mobile.service.xmpp;

public final class XmppError {
    private int code;
            
    public XmppError(int code) {
        this.code = code;
    }        
    
    public final int getCode() {
        return code;
    }
 
    @Override
    public final String toString() {
        return String.format("XmppError: %d", code);
    }
}
