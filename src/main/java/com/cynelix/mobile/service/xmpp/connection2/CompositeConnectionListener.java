/*
 * Fans each client event out to every registered listener in turn, passing the arguments
 * unchanged. Each XmppClient creates one of these and routes its addListener and removeListener
 * calls to it. Listeners are called in the order they were added.
 */
package com.cynelix.mobile.service.xmpp.connection2;

import com.cynelix.mobile.service.xmpp.AvatarInfo;
import com.cynelix.mobile.service.xmpp.XmppError;
import com.cynelix.mobile.service.xmpp.XmppMessage;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Dispatches event to each listener. */
public final class CompositeConnectionListener
    implements XmppClientListener {
  /**
   * In this copy-on-write set, each loop iterates a snapshot. A listener added or removed during a
   * dispatch, as ConnectionManager does with ClientListener, takes effect from the next event, and
   * adding the same listener twice keeps one copy.
   */
  private final Set<XmppClientListener> listeners = new CopyOnWriteArraySet<>();

  @Override
  public void onDisconnected(XmppClient client) {
    for (XmppClientListener listener : listeners) {
      listener.onDisconnected(client);
    }
  }

  @Override
  public void onError(XmppClient client, XmppError error) {
    for (XmppClientListener listener : listeners) {
      // An exception from one listener propagates out of the loop, so later listeners miss that
      // event.
      listener.onError(client, error);
    }
  }

  @Override
  public void onMessage(XmppClient client, XmppMessage xmppMessage) {
    for (XmppClientListener listener : listeners) {
      listener.onMessage(client, xmppMessage);
    }
  }

  @Override
  public void onSubscriptionRequest(XmppClient client, String from) {
    for (XmppClientListener listener : listeners) {
      listener.onSubscriptionRequest(client, from);
    }
  }

  @Override
  public void onAvatarReceived(XmppClient client, AvatarInfo info, byte[] data) {
    for (XmppClientListener listener : listeners) {
      listener.onAvatarReceived(client, info, data);
    }
  }

  @Override
  public void onIqReceived(XmppClient client, AvatarInfo avatarInfo) {
    for (XmppClientListener listener : listeners) {
      listener.onIqReceived(client, avatarInfo);
    }
  }

  public void addListener(XmppClientListener listener) {
    listeners.add(listener);
  }

  public void removeListener(XmppClientListener listener) {
    listeners.remove(listener);
  }
}
