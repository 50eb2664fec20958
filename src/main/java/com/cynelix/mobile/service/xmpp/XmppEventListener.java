/*
 * Declares callbacks for connection, messaging, presence, roster, contact, vCard, avatar and
 * subscription events, each tagged with the XmppAccount it concerns. Implementers that need only a
 * few callbacks can extend XmppEventListenerAdapter instead of writing every method.
 */
package com.cynelix.mobile.service.xmpp;

public interface XmppEventListener {
    
    void onDisconnected(XmppAccount account);
    void onConnecting(XmppAccount account);
    void onMessageSent(XmppAccount account, XmppMessage message);
    void onMessageReceived(XmppAccount account, XmppMessage message);
    void onPresenceReceived(XmppAccount account, XmppPresence presence);
    void onConnected(XmppAccount account);
    void onAccountPresenceChanged(XmppAccount account, int presence, String status);
    void onXmppError(XmppAccount account, XmppError xmppError);
    void onRosterReceived(XmppAccount account, XmppRoster roster);
    void onContactAdded(XmppAccount account, XmppContact contact);
    void onContactUpdated(XmppAccount account, XmppContact contact);
    void onVCardReceived(XmppAccount account, String jid, XmppVCard vCard);
    void onAvatarData(XmppAccount account, AvatarInfo avatarInfo, byte[] img);
    void onAvatarInfo(XmppAccount account, AvatarInfo avatarInfo);
    void onContactDeleted(XmppAccount account, String jid);
    void onSubscriptionRequest(XmppAccount account, String jid);
}
