/*
 * Abstract vCard view with jid, avatar hash and avatar bytes; toString reports only whether avatar
 * data is present, via %b, instead of printing the bytes.
 */
package com.cynelix.mobile.service.xmpp;

public abstract class XmppVCard {
    
    public abstract String getJid();
    
    public abstract String getAvatarHash();
    
    public abstract byte[] getAvatarData();
    
    @Override
    public String toString() {
        return String.format("vCard jid: %s avatarHash: %s avatarData: %b", new Object[] {
        getJid(), getAvatarHash(), getAvatarData() != null
        });
    }
}
