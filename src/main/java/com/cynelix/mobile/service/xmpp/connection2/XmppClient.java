package com.cynelix.mobile.service.xmpp.connection2;

import com.cynelix.mobile.service.xmpp.XmppContact;
import com.cynelix.mobile.service.xmpp.XmppException;
import com.cynelix.mobile.service.xmpp.XmppMessage;
import com.cynelix.mobile.service.xmpp.XmppRoster;
import com.cynelix.mobile.service.xmpp.XmppVCard;

/** Abstract xmpp client. */
public abstract class XmppClient {
  /** Set of listeners. */
  public CompositeConnectionListener listeners;

  /**
   * Subclasses report events through listeners. ConnectionManager registers its own listener here
   * and moves it whenever connect is given a new client.
   */
  public XmppClient() {
    // Assigned in the base constructor, before any subclass constructor body runs.
    listeners = new CompositeConnectionListener();
  }

  /**
   * The set is a CopyOnWriteArraySet, so adding and removing may happen while events are being
   * dispatched. Adding the same listener twice stores it once.
   */
  public final void addListener(XmppClientListener listener) {
    listeners.addListener(listener);
  }

  public final void removeListener(XmppClientListener listener) {
    listeners.removeListener(listener);
  }

  /**
  * Connect client and listen for events.
  * @param host host
  * @param port port
  * @param serviceName name
  * @param login user
  * @param password pass
  * @param resource resource
  * @param sslEnable enable ssl
  */
  public abstract void connect(String host, int port, String serviceName,
                               String login, String password, String resource,
                               boolean sslEnable)
      throws XmppException;

  /**
  * Returns roster.
  * @return xmppRoster
  */
  public abstract XmppRoster getRoster() throws XmppException;

  /**
  * Sets user status and presence using status strings.
  * @param presence value
  * @param statusString status string
  */
  public abstract void setPresence(int presence, String statusString)
      throws XmppException;

  /**
  * Check for connection to xmpps server.
  * @return is connected
  */
  public abstract boolean isConnected();

  /**
  * Adds contact to roster.
  * @param xmppContact xmpp contact
  */
  public abstract void addContact(XmppContact xmppContact) throws XmppException;

  /**
  * Send subscription request.
  * @param jid jid
  */
  public abstract void requestSubscription(String jid) throws XmppException;

  /** Called from the keep-alive task; does nothing by default. */
  public void flush() throws XmppException { }

  /** Close connection. */
  public abstract void disconnect();

  /**
  * Sends message.
  * @param message message
  */
  public abstract void sendMessage(XmppMessage message) throws XmppException;

  /**
  * Delete contact from roster.
  * @param contact contact
  */
  public abstract void deleteContact(XmppContact contact) throws XmppException;

  /**
  * Retrieve vcard from user.
  * @param jid user jid
  */
  public abstract XmppVCard retrieveVcard(String jid) throws XmppException;

}
