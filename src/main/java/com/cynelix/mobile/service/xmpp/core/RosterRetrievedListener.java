/*
 * Acts only on roster-received events. Under the handler's lock, it installs the new roster on the
 * owning handler and moves the update relay onto it, so changes are reported only for the current
 * roster.
 */
package com.cynelix.mobile.service.xmpp.core;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppEventListenerAdapter;
import com.cynelix.mobile.service.xmpp.XmppRoster;
import com.jalvatra.util.Logger;

final class RosterRetrievedListener extends XmppEventListenerAdapter {

	final AccountHandler owner;

	RosterRetrievedListener(AccountHandler handler) {
		owner = handler;
	}

	@Override
	public final void onRosterReceived(XmppAccount account, XmppRoster roster) {
		Logger.info("XMPP account handler - roster retrieved");
		synchronized (owner.lock) {
			// Detaching the relay first stops the replaced roster from sending updates through it.
			if (owner.roster != null) {
				owner.roster.removeListener(owner.rosterCallback);
			}
			owner.roster = roster;
			owner.roster.addListener(owner.rosterCallback);
		}
	}

}
