/*
 * Base for roster entries whose identity is the jid alone: equals and hashCode both use getJid, so
 * two entries with the same jid but different names are equal, and getJid must not return null.
 */
package com.cynelix.mobile.service.xmpp;

public abstract class XmppRosterItem {
    
    abstract public String getJid();

    abstract public String getName();
    
    @Override
    public int hashCode() {
       return getJid().hashCode();        
    }
    
    @Override
    public boolean equals(Object that) {
        boolean result = false;
        if (that == this) {
            result = true;
        } else if (that != null && that instanceof XmppRosterItem) {
            result = ((XmppRosterItem)that).getJid().equals(getJid()); 
        }
        return result;
    }
}
