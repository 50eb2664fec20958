/*
 * Holds a message jid and body plus an opaque user-data object that callers attach and read back.
 */
package com.cynelix.mobile.service.xmpp;

public final class XmppMessage {
    private String jid;
    private String bareJid;
    private String body;
    private Object userData;
    
    public XmppMessage(String jid, String body) {
        this.jid = jid;
        int i = jid.lastIndexOf('/');
        this.bareJid = i >= 0 ? jid.substring(0, i) : jid;
        this.body = body;
    }  
    
    public final String getBareJid() {
        return bareJid;
    }
    
    public final String getBody() {
        return body;
    }
    
    public final void setUserData(Object userData) {
        this.userData = userData;
    }
    
    public final Object getUserData() {        
        return userData;
    }
    
    @Override
    public final String toString() {
        return String.format("jid: %s body: %s", jid, body);
    }    
}
