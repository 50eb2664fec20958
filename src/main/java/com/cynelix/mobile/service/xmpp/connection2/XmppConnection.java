package com.cynelix.mobile.service.xmpp.connection2;

import com.cynelix.mobile.service.xmpp.XmppAccount;

/** Interface for xmpp connection manager. */
public interface XmppConnection {
  /**
  * Connect.
  * @param account account
  * @param client client
  * @param stateListener state listener
  */
  void connect(XmppAccount account, XmppClient client,
      ConnectionStateListener stateListener);

  /**
   * Stops any connection attempt and drops the client; the state listener then gets
   * onDisconnected.
   */
  void disconnect();

  /**
  * Returns true if connecting is in progress.
  * @return is connecting in progress
  */
  boolean isConnecting();

  /**
   * ConnectionManager runs the client's flush on a new thread here, so callers never block.
   */
  void flush();
}
