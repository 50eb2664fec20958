/*
 * Sends one chat message through the client, then reports it as sent to the broadcaster with the
 * account. It is built with priority 0, so the comparator puts it ahead of queued priority 1 and
 * priority 2 commands.
 */
package com.cynelix.mobile.service.xmpp.command;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppException;
import com.cynelix.mobile.service.xmpp.XmppMessage;
import com.cynelix.mobile.service.xmpp.connection2.XmppClient;
import com.cynelix.mobile.service.xmpp.core.ListenerBroadcaster;
import com.jalvatra.util.Logger;

/** Send message command. */
public final class SendMessageCommand extends XmppCommand {
  private XmppMessage message;

  /**
  * Message.
  * @param account account
  * @param message message
  */
  public SendMessageCommand(XmppAccount account, XmppMessage message) {
    super(account, 0);
    this.message = message;
  }

  @Override
  public void execute(XmppClient client, ListenerBroadcaster listener) throws XmppException {
    Logger.debug(String.format("XMPP connection - sending message: %s", this.message));
    client.sendMessage(this.message);
    // Reached only when sendMessage returns, so a failed send never raises onMessageSent.
    listener.onMessageSent(getAccount(), this.message);
  }
}
