package com.cynelix.mobile.service.xmpp.command;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppException;
import com.cynelix.mobile.service.xmpp.connection2.XmppClient;
import com.cynelix.mobile.service.xmpp.core.ListenerBroadcaster;
import com.jalvatra.util.Logger;

/** Presence command. */
public class PresenceCommand extends XmppCommand {
  /* presence constants */
  public int presence;

  public String statusMessage;

  /**
  * Command.
  * @param account account
  * @param presence presence constant
  * @param statusMessage status message
  */
  public PresenceCommand(XmppAccount account, int presence, String statusMessage) {
    // Priority 0 puts presence ahead of default-priority commands already queued.
    super(account, 0);
    this.presence = presence;
    this.statusMessage = statusMessage;
  }

  @Override
  public void execute(XmppClient client, ListenerBroadcaster listener)
      throws XmppException {
    Logger.debug(String.format("XMPP connection - sending presence: %d status: %s", presence,
        statusMessage));
    client.setPresence(presence, statusMessage);
    // Reached only if setPresence returned normally, so listeners never hear about a presence
    // whose call threw. The call state's presence (PhonePresenceManager) comes without status text
    // and is not stored: the account keeps the presence the user chose.
    if (statusMessage != null)
      listener.onAccountPresenceChanged(getAccount(), presence, statusMessage);
  }

  @Override
  public String toString() {
    return String.format("Presence: %d Status: %s", presence, statusMessage);
  }
}
