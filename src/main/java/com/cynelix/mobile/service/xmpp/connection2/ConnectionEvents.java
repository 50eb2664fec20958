/*
 * Decides what a client failure means for ConnectionManager. Errors from a client that is no
 * longer current are ignored. Otherwise the connect thread is stopped, and either a new attempt is
 * scheduled after the next backoff delay or the failure is final and goes to the state listener.
 */
package com.cynelix.mobile.service.xmpp.connection2;

import com.cynelix.mobile.service.xmpp.XmppError;
import com.jalvatra.util.Logger;

/** ConnectionEvents. */
final class ConnectionEvents {
  /** manager. */
  final ConnectionManager manager;

  ConnectionEvents(ConnectionManager manager) {
    this.manager = manager;
  }

  /**
  * Handle error event.
  * @param client client
  * @param error error
  */
  public final void handleError(XmppClient client, XmppError error) {
    ConnectionStateListener stateListenerProxy = null;
    synchronized (manager) {
      if (client == manager.client) {
        manager.stopConnectThread();

        try {
          boolean tryReconnect = false;
          synchronized (manager) {
            // only these error codes allow a reconnection attempt
            switch (error.getCode()) {
              case 0:
              case 2:
              case 3:
              case 9:
                tryReconnect = true;
                break;

              default:
                tryReconnect = false;
                break;
            }

            if (tryReconnect) {
              manager.startConnecting(manager.backoff.nextDelay());
            } else {
              throw new Exception(String.format(
                  "Reconnection impossible for error: %s", error));
            }
          }
        } catch (Exception exc) {
          Logger.warn(exc.getMessage());

          handleDisconnect(client);
          // The listener is captured inside the lock, but onError is called after the lock is
          // released. It is called only for an error that is not retried or an exception while
          // scheduling.
          stateListenerProxy = manager.stateListener;
        }
      }
    }
    if (stateListenerProxy != null) {
      stateListenerProxy.onError(error);
    }
  }

  /**
  * Handle disconnect event.
  * @param client client
  */
  public final void handleDisconnect(XmppClient client) {
    synchronized (manager) {
      if (client == manager.client) {
        manager.stopConnectThread();
      }
    }
  }
}
