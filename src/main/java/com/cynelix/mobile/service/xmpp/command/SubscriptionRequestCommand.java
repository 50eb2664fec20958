/*
 * Asks another user, named by the string given at construction, for presence subscription by
 * handing that string to the client's requestSubscription when the command loop runs it. It keeps
 * the default priority 1 and tells no listener.
 */
package com.cynelix.mobile.service.xmpp.command;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppException;
import com.cynelix.mobile.service.xmpp.connection2.XmppClient;
import com.cynelix.mobile.service.xmpp.core.ListenerBroadcaster;
import com.jalvatra.util.Logger;

/** Send subscription request command. */
public final class SubscriptionRequestCommand extends XmppCommand {
  private String contact;

  /**
  * Subscription request command.
  * @param account account
  * @param contact contact
  */
  public SubscriptionRequestCommand(XmppAccount account, String contact) {
    super(account);
    this.contact = contact;
  }

  @Override
  public void execute(XmppClient client, ListenerBroadcaster listener) throws XmppException {
    Logger.debug(String.format("XMPP connection - sending subsription request to: %s", this.contact));
    client.requestSubscription(this.contact);
  }

  @Override
  public String toString() {
    // The command loop formats a failed command with %s, so this text puts the target into the
    // error log.
    return String.format("Subscription request: %s", this.contact);
  }
}
