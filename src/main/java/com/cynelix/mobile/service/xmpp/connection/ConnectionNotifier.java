/*
 * Forwards avatar events for one client to that client's composite listener. An AvatarInfo alone
 * goes to onIqReceived, and an AvatarInfo with image bytes goes to onAvatarReceived.
 */
package com.cynelix.mobile.service.xmpp.connection;

import com.cynelix.mobile.service.xmpp.AvatarInfo;
import com.cynelix.mobile.service.xmpp.connection2.CompositeConnectionListener;
import com.cynelix.mobile.service.xmpp.connection2.XmppClient;

public final class ConnectionNotifier
{
    private CompositeConnectionListener listener;
    private XmppClient connection;
    public ConnectionNotifier(XmppClient connection){
        this.connection = connection;
        // The listener set is read once here, so this notifier keeps the object it captured even
        // if the client's field is later reassigned.
        this.listener = connection.listeners;
    }
    public final void notifyEvent(AvatarInfo avatarInfo){
        listener.onIqReceived(connection, avatarInfo);
    }
    public final void notifyEvent(AvatarInfo avatarInfo, byte[] avatar){
        listener.onAvatarReceived(connection, avatarInfo, avatar);
    }
}
