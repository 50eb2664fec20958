/*
 * Fetches the vCard of one JID and hands it, with the account and that JID, to the broadcaster's
 * onVCardReceived.
 */
package com.cynelix.mobile.service.xmpp.command;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppException;
import com.cynelix.mobile.service.xmpp.XmppVCard;
import com.cynelix.mobile.service.xmpp.connection2.XmppClient;
import com.cynelix.mobile.service.xmpp.core.ListenerBroadcaster;
import com.jalvatra.util.Logger;

/** Vcard retrieve command. */
public final class VcardRetrieveCommand extends XmppCommand {
  private String jid;

  /**
  * Command for retrieving.
  * @param account account
  * @param jid jid
  */
  public VcardRetrieveCommand(XmppAccount account, String jid) {
    // Priority 2 is the largest value used by these commands, so every queued priority 0 or 1
    // command runs before this one.
    super(account, 2);
    this.jid = jid;
  }

  @Override
  public void execute(XmppClient client, ListenerBroadcaster listener) throws XmppException {
    Logger.debug(String.format("XMPP connection - vcard retrieve: %s", jid));
    XmppVCard xmppVCard = client.retrieveVcard(jid);
    listener.onVCardReceived(getAccount(), jid, xmppVCard);
  }
}
