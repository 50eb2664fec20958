/*
 * Removes one contact from the roster when the command loop runs it. The contact given at
 * construction is logged and passed to the client's deleteContact. It keeps the default priority
 * 1, so queued priority 0 commands run first.
 */
package com.cynelix.mobile.service.xmpp.command;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppContact;
import com.cynelix.mobile.service.xmpp.XmppException;
import com.cynelix.mobile.service.xmpp.connection2.XmppClient;
import com.cynelix.mobile.service.xmpp.core.ListenerBroadcaster;
import com.jalvatra.util.Logger;

/** Delete contact command. */
public final class DeleteContactCommand extends XmppCommand {
  private XmppContact contact;

  /**
  * Deletes contact from roster.
  * @param account account
  * @param contact contact
  */
  public DeleteContactCommand(XmppAccount account, XmppContact contact) {
    super(account);
    this.contact = contact;
  }

  @Override
  public void execute(XmppClient client, ListenerBroadcaster listener)
      throws XmppException {
    Logger.debug(String.format("XMPP connection - deleting contact %s", contact));
    // An XmppException here propagates to the command loop, which logs it, and no listener hears
    // of the outcome.
    client.deleteContact(contact);
  }
}
