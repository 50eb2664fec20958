package com.cynelix.mobile.service.xmpp.command;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppException;
import com.cynelix.mobile.service.xmpp.connection2.XmppClient;
import com.cynelix.mobile.service.xmpp.core.ListenerBroadcaster;

/** Command abstract. */
public abstract class XmppCommand {
  /**
   * Commands pass this account to listener callbacks, so each result is credited to the account
   * that queued it.
   */
  private XmppAccount account;

  /**
   * Lower values run first in the executor queue: 0 for presence and messages, 1 by default, 2 for
   * vCard retrieval.
   */
  private int priority = 1;

  /**
  * XmppCommand constructor.
  * @param account XMPP account
  */
  public XmppCommand(XmppAccount account) {
    this.account = account;
  }

  /**
  * XmppCommand constructor.
  * @param account XMPP account
  * @param priority command priority
  */
  public XmppCommand(XmppAccount account, int priority) {
    this.account = account;
    this.priority = priority;
  }

  public final int getPriority() {
    return priority;
  }

  /**
  * Execute command.
  * @param client XMPP client
  * @param listener for result handling
  */
  public abstract void execute(XmppClient client, ListenerBroadcaster listener)
      throws XmppException;

  public final XmppAccount getAccount() {
    return account;
  }
}
