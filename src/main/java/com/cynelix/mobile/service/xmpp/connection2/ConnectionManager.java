/*
 * Owns the current client, its state listener and at most one connect thread, all guarded by this
 * object's lock. connect moves the internal listener onto the new client and starts an immediate
 * attempt. ConnectThread, ClientListener and ConnectionEvents call back into the package-private
 * fields and methods to report success, schedule retries with the backoff or stop the thread.
 * disconnect drops the client and tells the listener.
 */
package com.cynelix.mobile.service.xmpp.connection2;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.jalvatra.util.Logger;

/** Class responsible for Xmpp connection creation. */
public final class ConnectionManager implements XmppConnection {
  /** Listener for Xmpp Connection. */
  ConnectionStateListener stateListener;

  /** Xmpp client. */
  XmppClient client;

  /** clientListener. */
  private final XmppClientListener clientListener = new ClientListener(this);

  private Thread connectThread;

  /** Handles client error and disconnect events. */
  final ConnectionEvents clientCallbacks = new ConnectionEvents(this);

  /** backoff connection. */
  ReconnectBackoff backoff = new ReconnectBackoff(this);

  private XmppAccount account;

  @Override
  public final void connect(XmppAccount account, XmppClient client, ConnectionStateListener stateListener) {
    synchronized (this) {
      stopConnectThread();
      this.account = account;
      this.stateListener = stateListener;
      if (this.client != null) {
        this.client.removeListener(clientListener);
      }
      // Moving the listener means error and disconnect events from the old client no longer reach
      // reconnect handling.
      client.addListener(clientListener);
      this.client = client;
      startConnecting(0L);
    }
  }

  @Override
  public final void disconnect() {
    XmppClient clientProxy;
    ConnectionStateListener stateListenerProxy;
    synchronized (this) {
      stopConnectThread();
      clientProxy = client;
      client = null;
      stateListenerProxy = stateListener;
    }
    // The client is dropped outside the lock: its reader thread may be reporting the disconnect
    // to handleDisconnect, which waits for this lock.
    if (clientProxy != null) {
      // The listener is removed before disconnect so the client's own disconnect and error events
      // do not reach ClientListener and start a reconnect.
      clientProxy.removeListener(clientListener);
      try {
        clientProxy.disconnect();
      } catch (Exception exc) {
        Logger.error(exc);
      }
    }
    // onDisconnected fires only when a client was set, so a repeated disconnect stays silent.
    if (clientProxy != null && stateListenerProxy != null) {
      try {
        stateListenerProxy.onDisconnected();
      } catch (Exception exception) {
        Logger.debug(exception);
      }
    }
  }

  @Override
  public boolean isConnecting() {
    synchronized (this) {
      return (connectThread != null);
    }
  }

  /**
  * Starts connecting.
  * @param delayMs delay time ms
  */
  void startConnecting(long delayMs) {
    synchronized (this) {
      if (connectThread == null) {
        Logger.error(String.format("XMPP connection state handler - reconnection try number: %d",
            backoff.getAttempts()));
        // Any session the client still holds is closed before the new thread connects it. Errors
        // from that close are logged and ignored.
        disconnectClient();
        connectThread = new ConnectThread(delayMs, client, account, new ConnectionEvents(this));
        connectThread.start();
      } else {
        Logger.warn("XMPP connection state handler - connection thread already started");
      }
    }
  }

  @Override
  public void flush() {
    Thread thread = new Thread(new FlushTask(client));
    thread.start();
  }

  private void disconnectClient() {
    try {
      client.disconnect();
    } catch (Exception exc) {
      Logger.error(exc);
    }
  }

  void stopConnectThread() {
    synchronized (this) {
      if (connectThread != null) {
        // Clearing the reference lets startConnecting create a new thread. A thread interrupted
        // while still in its delay exits without connecting.
        connectThread.interrupt();
        connectThread = null;
      }
    }
  }
}
