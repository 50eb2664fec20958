/*
 * Implements every XmppEventListener callback as an empty method so a subclass overrides only the
 * events it handles.
 */
package com.cynelix.mobile.service.xmpp;

public class XmppEventListenerAdapter implements XmppEventListener {

    @Override
    public void onDisconnected(XmppAccount account) {
    }

    @Override
    public void onConnecting(XmppAccount account) {
    }

    @Override
    public void onMessageSent(XmppAccount account, XmppMessage message) {
    }

    @Override
    public void onMessageReceived(XmppAccount account, XmppMessage message) {
    }

    @Override
    public void onPresenceReceived(XmppAccount account, XmppPresence presence) {
    }

    @Override
    public void onConnected(XmppAccount account) {
    }

    @Override
    public void onAccountPresenceChanged(XmppAccount account, int presence, String status) {
    }

    @Override
    public void onXmppError(XmppAccount account, XmppError xmppError) {
    }

    @Override
    public void onRosterReceived(XmppAccount account, XmppRoster roster) {
    }

    @Override
    public void onContactAdded(XmppAccount account, XmppContact contact) {
    }

    @Override
    public void onContactUpdated(XmppAccount account, XmppContact contact) {
    }

    @Override
    public void onVCardReceived(XmppAccount account, String jid, XmppVCard vcard) {
    }

    /**
     * Declared final, so a subclass of this adapter cannot receive avatar image data and has to
     * implement XmppEventListener directly to handle it.
     */
    @Override
    public final void onAvatarData(XmppAccount account, AvatarInfo avatarInfo, byte[] img) {
        
    }

    @Override
    public void onAvatarInfo(XmppAccount account, AvatarInfo avatarInfo) {
        
    }

    @Override
    public void onContactDeleted(XmppAccount account, String jid) {
    }

    @Override
    public void onSubscriptionRequest(XmppAccount account, String jid) {
    }
}
