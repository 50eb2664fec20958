/*
 * Turns change notifications from the handler's current roster into application events. Added and
 * updated items become XmppContact objects, removed items arrive as plain JID strings, and
 * presence changes pass straight through. The listener is looked up from ListenerHolder once per
 * item, and the account is read through getAccount, which takes the handler's lock.
 */
package com.cynelix.mobile.service.xmpp.core;

import com.cynelix.mobile.service.xmpp.XmppRosterListener;
import com.cynelix.mobile.service.xmpp.XmppContact;
import com.cynelix.mobile.service.xmpp.XmppPresence;
import com.cynelix.mobile.service.xmpp.XmppRoster;
import com.cynelix.mobile.service.xmpp.XmppRosterItem;
import com.cynelix.mobile.service.xmpp.XmppUri;

import java.util.Collection;
import java.util.Iterator;

final class RosterUpdateRelay implements XmppRosterListener {

	final AccountHandler owner;

	RosterUpdateRelay(AccountHandler handler) {
		owner = handler;
	}

	@Override
	public final void onItemsAdded(XmppRoster roster, Collection added) {
		final Iterator addedIterator = added.iterator();
		while (addedIterator.hasNext()) {
			// The cast assumes every element is an XmppRosterItem. Any other type throws
			// ClassCastException and ends the loop, leaving later items unreported.
			final XmppRosterItem item = (XmppRosterItem) addedIterator.next();
			owner.listenerHolder.getListener().onContactAdded(
					owner.getAccount(), toXmppContact(item, roster));
		}
	}

	@Override
	public final void onItemsRemoved(Collection removed) {
		final Iterator removedIterator = removed.iterator();
		while (removedIterator.hasNext()) {
			// Removed entries are JID strings rather than roster items, so onContactDeleted
			// receives only the JID.
			final String item = (String) removedIterator.next();
			owner.listenerHolder.getListener().onContactDeleted(
					owner.getAccount(), item);
		}
	}

	@Override
	public final void onItemsUpdated(XmppRoster roster, Collection updated) {
		final Iterator updatedIterator = updated.iterator();
		while (updatedIterator.hasNext()) {
			final XmppRosterItem item = (XmppRosterItem) updatedIterator.next();
			owner.listenerHolder.getListener().onContactUpdated(
					owner.getAccount(), toXmppContact(item, roster));
		}
	}

	@Override
	public final void onPresenceChanged(XmppPresence presence) {
		owner.listenerHolder.getListener().onPresenceReceived(
				owner.getAccount(), presence);
	}

	private static XmppContact toXmppContact(final XmppRosterItem item,
			final XmppRoster roster) {
		final String jid = item.getJid();
		final XmppUri uri = XmppUri.parse(jid);
		// The contact is built with id -1L, the parsed JID and the item's name. Its status comes
		// from a presence that the roster creates for the same JID.
		final XmppContact contact = new XmppContact(-1L, uri, item.getName(),
				roster.createPresence(jid).getStatus());
		return contact;
	}

}
