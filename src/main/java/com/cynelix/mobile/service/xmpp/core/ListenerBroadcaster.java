/*
 * Fans each XmppEventListener callback out to every registered listener, so one object can stand
 * in for many in ListenerHolder and in the command classes. Every method iterates the set the same
 * way and passes its arguments through unchanged. No method catches exceptions, so a listener that
 * throws stops delivery to the listeners after it.
 */
package com.cynelix.mobile.service.xmpp.core;

import com.cynelix.mobile.service.xmpp.AvatarInfo;
import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppContact;
import com.cynelix.mobile.service.xmpp.XmppError;
import com.cynelix.mobile.service.xmpp.XmppEventListener;
import com.cynelix.mobile.service.xmpp.XmppMessage;
import com.cynelix.mobile.service.xmpp.XmppPresence;
import com.cynelix.mobile.service.xmpp.XmppRoster;
import com.cynelix.mobile.service.xmpp.XmppVCard;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ListenerBroadcaster implements XmppEventListener {

	/**
	 * The copy-on-write set ignores duplicate adds, so a listener added twice is called once per
	 * event. Iteration runs over a snapshot, so a listener may add or remove listeners, itself
	 * included, during a callback without a ConcurrentModificationException. Such changes take
	 * effect from the next event.
	 */
	private final Set listeners = new CopyOnWriteArraySet();

	/**
	 * Can be called from any thread, even while an event is being delivered. Adding a listener
	 * that is already present changes nothing.
	 */
	public final void addListener(final XmppEventListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removing a listener that was never added has no effect.
	 */
	public final void removeListener(final XmppEventListener listener) {
		listeners.remove(listener);
	}

	@Override
	public final void onConnected(final XmppAccount account) {
		// Listeners are called in the order they were added. With no listeners, nothing happens.
		final Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((XmppEventListener) iterator.next()).onConnected(account);
		}
	}

	@Override
	public final void onXmppError(final XmppAccount account,
			final XmppError error) {
		final Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((XmppEventListener) iterator.next()).onXmppError(account, error);
		}
	}

	@Override
	public final void onDisconnected(final XmppAccount account) {
		final Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((XmppEventListener) iterator.next()).onDisconnected(account);
		}
	}

	@Override
	public final void onRosterReceived(final XmppAccount account,
			final XmppRoster roster) {
		final Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((XmppEventListener) iterator.next())
					.onRosterReceived(account, roster);
		}
	}

	@Override
	public final void onMessageSent(final XmppAccount account,
			final XmppMessage message) {
		final Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((XmppEventListener) iterator.next())
					.onMessageSent(account, message);
		}
	}

	@Override
	public final void onMessageReceived(final XmppAccount account,
			final XmppMessage message) {
		final Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((XmppEventListener) iterator.next()).onMessageReceived(account,
					message);
		}
	}

	@Override
	public final void onPresenceReceived(final XmppAccount account,
			final XmppPresence presence) {
		final Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((XmppEventListener) iterator.next()).onPresenceReceived(account,
					presence);
		}
	}

	@Override
	public final void onAccountPresenceChanged(final XmppAccount account,
			final int presenceStatus, final String privateText) {
		// FacebookPresenceCommand reaches this callback directly for an empty status, and
		// PresenceCallback reaches it after a status post succeeds.
		final Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((XmppEventListener) iterator.next()).onAccountPresenceChanged(account,
					presenceStatus, privateText);
		}
	}

	@Override
	public final void onContactAdded(final XmppAccount account,
			final XmppContact item) {
		final Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((XmppEventListener) iterator.next()).onContactAdded(account, item);
		}
	}

	@Override
	public final void onContactDeleted(final XmppAccount account,
			final String jid) {
		final Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((XmppEventListener) iterator.next()).onContactDeleted(account, jid);
		}
	}

	@Override
	public final void onContactUpdated(final XmppAccount account,
			final XmppContact item) {
		final Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((XmppEventListener) iterator.next()).onContactUpdated(account,
					item);
		}
	}

	@Override
	public final void onSubscriptionRequest(final XmppAccount account,
			final String sender) {
		final Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((XmppEventListener) iterator.next()).onSubscriptionRequest(account, sender);
		}
	}

	@Override
	public final void onVCardReceived(XmppAccount account, String jid, XmppVCard vCard) {
		final Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((XmppEventListener) iterator.next()).onVCardReceived(account, jid, vCard);
		}
	}

	@Override
	public final void onAvatarInfo(XmppAccount account, AvatarInfo info) {
		final Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((XmppEventListener) iterator.next()).onAvatarInfo(account, info);
		}
	}

	@Override
	public final void onAvatarData(XmppAccount account, AvatarInfo info, byte[] data) {
		// The same byte array is passed to every listener, so a listener that changes it alters
		// what later listeners receive.
		final Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((XmppEventListener) iterator.next()).onAvatarData(account, info, data);
		}
	}

	@Override
	public final void onConnecting(XmppAccount account) {
		final Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			((XmppEventListener) iterator.next()).onConnecting(account);
		}
	}
}
