/*
 * Fetches the roster from the client and reports it twice: first to the listener given when the
 * command was built, then to the shared broadcaster, both times with this command's account. It
 * runs at the default priority 1.
 */
package com.cynelix.mobile.service.xmpp.command;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppEventListener;
import com.cynelix.mobile.service.xmpp.XmppException;
import com.cynelix.mobile.service.xmpp.XmppRoster;
import com.cynelix.mobile.service.xmpp.connection2.XmppClient;
import com.cynelix.mobile.service.xmpp.core.ListenerBroadcaster;
import com.jalvatra.util.Logger;

/** Roster retrieve command. */
public final class RosterRetrieveCommand extends XmppCommand {
  private XmppEventListener rosterListener;

  /**
  * Retrieve roster.
  * @param account account
  * @param rosterListener roster listener
  */
  public RosterRetrieveCommand(XmppAccount account, XmppEventListener rosterListener) {
    super(account);
    this.rosterListener = rosterListener;
  }

  @Override
  public void execute(XmppClient client, ListenerBroadcaster listener) throws XmppException {
    Logger.debug("XMPP connection - roster retrieve");

    XmppRoster roster = client.getRoster();
    // The caller's listener is told first, so if it throws, the broadcaster is skipped and the
    // command loop logs the error.
    rosterListener.onRosterReceived(getAccount(), roster);
    listener.onRosterReceived(getAccount(), roster);
  }
}
