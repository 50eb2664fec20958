/*
 * Queues an add of one contact to the roster. When the command loop runs it, the contact given at
 * construction is logged and passed to the client's addContact. It uses the default priority 1 and
 * tells no listener on success.
 */
package com.cynelix.mobile.service.xmpp.command;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppContact;
import com.cynelix.mobile.service.xmpp.XmppException;
import com.cynelix.mobile.service.xmpp.connection2.XmppClient;
import com.cynelix.mobile.service.xmpp.core.ListenerBroadcaster;
import com.jalvatra.util.Logger;

/** Add contact command. */
public final class AddContactCommand extends XmppCommand {
  private XmppContact contact;

  /**
  * Add contact command.
  * @param account account
  * @param contact contact
  */
  public AddContactCommand(XmppAccount account, XmppContact contact) {
    super(account);
    this.contact = contact;
  }

  @Override
  public void execute(XmppClient client, ListenerBroadcaster listener)
      throws XmppException {
    Logger.debug(String.format("XMPP connection - adding contact %s", contact));
    client.addContact(contact);
  }
}
