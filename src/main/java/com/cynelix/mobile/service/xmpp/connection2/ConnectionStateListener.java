package com.cynelix.mobile.service.xmpp.connection2;

import com.cynelix.mobile.service.xmpp.XmppError;

/** Listener for XMPP connection state changes. */
public interface ConnectionStateListener {
  /** Called on start of XMPP connection attempt. */
  void onConnecting();

  /**
  * Called on XMPP connection error.
  * @param exc error
  */
  void onError(XmppError exc);

  /**
  * Called on successfull XMPP connection.
  */
  void onConnected();

  /** Called on XMPP connection closed. */
  void onClosed();

  /** Called on XMPP disconnected. */
  void onDisconnected();
}
