/*
 * Holds, without setters, a contact jid with an avatar hash and an optional url; the two-argument
 * constructor leaves url null, which toString prints as "null", and no getter exposes the url.
 */
package com.cynelix.mobile.service.xmpp;

public final class AvatarInfo {
    private String jid;
    private String hash;
    private String url;
    
    public AvatarInfo(String jid, String hash) {
        this.jid = jid;
        this.hash = hash;
    }
    
    public AvatarInfo(String jid, String hash, String url) {
        this.jid = jid;
        this.hash = hash;
        this.url = url;
    }
    
    public final String getJid() {
        return jid;
    }
    
    public final String getHash() {
        return hash;
    }
    
    @Override
    public final String toString() {
        return String.format("jid: %s hash: %s url: %s", jid, hash, url);
    }           
}
