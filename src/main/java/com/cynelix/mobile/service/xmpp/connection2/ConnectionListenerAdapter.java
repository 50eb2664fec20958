/*
 * Base listener whose methods all do nothing. Only onDisconnected and onError can be overridden,
 * since the message, avatar, IQ and subscription callbacks are final. A subclass such as
 * ClientListener therefore sees connection events only.
 */
package com.cynelix.mobile.service.xmpp.connection2;

import com.cynelix.mobile.service.xmpp.AvatarInfo;
import com.cynelix.mobile.service.xmpp.XmppError;
import com.cynelix.mobile.service.xmpp.XmppMessage;

/** Class Responsible for listening xmpp stuff. */
public class ConnectionListenerAdapter implements XmppClientListener {
  /** on disconnect. */
  @Override
  public void onDisconnected(XmppClient client) {
  }

  @Override
  public void onError(XmppClient client, XmppError xmppError) {
  }

  @Override
  public final void onMessage(XmppClient client, XmppMessage xmppMessage) {
  }

  @Override
  public final void onAvatarReceived(XmppClient xmppClient,
                                     AvatarInfo info, byte[] avatarByte) {
  }

  @Override
  public final void onIqReceived(XmppClient xmppClient, AvatarInfo avatarInfo) {
  }

  @Override
  public final void onSubscriptionRequest(XmppClient xmppClient, String from) {
  }
}
