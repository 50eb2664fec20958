/*
 * Callbacks an XmppClient sends to its registered listeners through CompositeConnectionListener.
 * ClientListener uses only onDisconnected and onError, which drive reconnects in
 * ConnectionManager.
 */
package com.cynelix.mobile.service.xmpp.connection2;

import com.cynelix.mobile.service.xmpp.AvatarInfo;
import com.cynelix.mobile.service.xmpp.XmppError;
import com.cynelix.mobile.service.xmpp.XmppMessage;

/** Listener for the events of an XmppClient. */
public interface XmppClientListener {
  /**
  * Disconnected.
  * @param client XMPP client
  */
  void onDisconnected(XmppClient client);

  void onSubscriptionRequest(XmppClient client, String from);

  void onIqReceived(XmppClient client, AvatarInfo info);

  void onAvatarReceived(XmppClient client, AvatarInfo info, byte[] data);

  void onError(XmppClient client, XmppError error);

  void onMessage(XmppClient client, XmppMessage message);
}
