/*
 * Turns Smack connection-lifecycle callbacks into calls on the owning client's listeners. A normal
 * close reports a disconnect, and a close on error reports error code 9. The reconnection
 * callbacks only log, since AsmackConnection creates the connection with reconnection turned off.
 */
package com.cynelix.mobile.service.xmpp.connection;

import com.cynelix.mobile.service.xmpp.XmppError;
import com.jalvatra.util.Logger;

import org.jivesoftware.smack.ConnectionListener;

final class ConnectionEventListener implements ConnectionListener {
    final AsmackConnection owner;

    ConnectionEventListener(AsmackConnection owner)
    {
        this.owner = owner;
    }

    @Override public final void connectionClosed() {
        Logger.warn("XMPP asmack - connection closed");
        owner.listeners.onDisconnected(owner);
    }

    @Override public final void connectionClosedOnError(Exception e) {
        Logger.warn(String.format("XMPP asmack - connection closed on error: %s", e));
        owner.listeners.onError(owner, new XmppError(9));
    }

    @Override public final void reconnectingIn(int seconds) {
        Logger.warn(String.format("XMPP asmack - reconnecting in: %d seconds", seconds));
    }

    @Override public final void reconnectionFailed(Exception e) {
        Logger.warn(String.format("XMPP asmack - reconnection failed: %s", e));
    }

    @Override public final void reconnectionSuccessful() {
        Logger.debug("XMPP asmack - reconnection successful");
    }
}
