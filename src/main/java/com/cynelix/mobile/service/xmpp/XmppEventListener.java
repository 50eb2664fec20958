package com.cynelix.mobile.service.xmpp;

/**
 * Per-account callbacks for connection, messaging, roster, presence and avatar events.
 * XmppEventListenerAdapter gives empty bodies, so an implementer can override only some.
 */
public interface XmppEventListener {
    
    void onAuthenticated(XmppAccount account);
    void onConnected(XmppAccount account);
    void onMessageReceived(XmppAccount account, XmppMessage message);
    void onMessageDelivered(XmppAccount account, XmppMessage message);
    void onPresenceReceived(XmppAccount account, XmppPresence presence);
    void onDisconnected(XmppAccount account);
    void onError(XmppAccount account, int code, String description);
    void onXmppError(XmppAccount account, XmppError xmppError);
    void onRosterReceived(XmppAccount account, XmppRoster roster);
    void onContactAdded(XmppAccount account, XmppContact contact);
    void onContactRemoved(XmppAccount account, XmppContact contact);
    void onVCardReceived(XmppAccount account, String jid, XmppVCard vCard);
    void onAvatarData(XmppAccount account, AvatarInfo avatarInfo, byte[] img);
    void onAvatarInfo(XmppAccount account, AvatarInfo avatarInfo);
    void onSubscriptionRequest(XmppAccount account, String jid);
    void onTypingNotification(XmppAccount account, String jid);
}
