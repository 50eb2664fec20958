/*
 * Account handler for Facebook accounts. Presence changes requested through setPresence go out as
 * FacebookPresenceCommand, which posts a non-empty status to the user's feed. Everything else is
 * inherited unchanged, including the base presence that AccountEventRelay sends on connect through
 * sendPresence.
 */
package com.cynelix.mobile.service.xmpp.facebook;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppException;
import com.cynelix.mobile.service.xmpp.connection2.XmppConnection;
import com.cynelix.mobile.service.xmpp.core.AccountHandler;
import com.cynelix.mobile.service.xmpp.core.ListenerHolder;
import com.jalvatra.util.Logger;

public final class FacebookAccountHandler extends AccountHandler {

	public FacebookAccountHandler(XmppAccount account,
			XmppConnection connector, ListenerHolder holder) {
		super(account, connector, holder);
	}

	@Override
	public final void setPresence(final int presence, final String statusMessage)
			throws XmppException {
		synchronized (lock) {
			// Same rule as the base handler: only a missing client or command queue throws;
			// enqueue failures are logged and swallowed.
			ensureConnected();
			try {
				final FacebookPresenceCommand fpc = new FacebookPresenceCommand(
						getAccount(), presence, statusMessage);
				
				// The executor created by register runs this command later. Its outcome is
				// reported through onAccountPresenceChanged, not through this method.
				commandQueue.enqueue(fpc);
			} catch (final Exception ex) {
				Logger.logException(ex);
			}
		}
	}

}
