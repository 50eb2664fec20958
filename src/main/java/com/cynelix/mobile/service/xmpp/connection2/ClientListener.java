/*
 * Carries a client's disconnect and error events into the connection manager. A disconnect stops
 * any connect thread. An error from the manager's current client first tells the state listener
 * the connection closed, then lets ConnectionEvents decide whether to reconnect.
 */
package com.cynelix.mobile.service.xmpp.connection2;

import com.cynelix.mobile.service.xmpp.XmppError;
import com.jalvatra.util.Logger;

/** Client listener class. */
final class ClientListener extends ConnectionListenerAdapter {
  final ConnectionManager manager;

  ClientListener(ConnectionManager manager) {
    this.manager = manager;
  }

  @Override
  public void onDisconnected(XmppClient client) {
    manager.clientCallbacks.handleDisconnect(client);
  }

  @Override
  public void onError(XmppClient client, XmppError error) {
    ConnectionStateListener stateListenerProxy = null;
    // Reading the listener under the manager lock means an error from a client that connect has
    // already replaced does not reach the listener.
    synchronized (manager) {
      if (client == manager.client) {
        stateListenerProxy = manager.stateListener;
      }
    }
    if (client != null && stateListenerProxy != null) {
      try {
        stateListenerProxy.onClosed();
      } catch (Exception e) {
        Logger.debug(e);
      }
    }
    manager.clientCallbacks.handleError(client, error);
  }
}
