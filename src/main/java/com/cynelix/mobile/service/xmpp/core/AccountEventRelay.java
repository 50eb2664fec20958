/*
 * Forwards connection-state events for one account to whichever broadcaster the owning
 * AccountHandler's ListenerHolder returns at that moment, adding the handler's account to each
 * event. When the connection comes up, it also queues two commands through the handler's command
 * queue, under the handler's lock: first the account's stored presence, then a roster retrieval.
 * onClosed reports the same onDisconnected event as onDisconnected.
 */
package com.cynelix.mobile.service.xmpp.core;

import com.cynelix.mobile.service.xmpp.XmppError;
import com.cynelix.mobile.service.xmpp.command.RosterRetrieveCommand;
import com.cynelix.mobile.service.xmpp.connection2.ConnectionStateListener;
import com.jalvatra.util.Logger;

final class AccountEventRelay implements ConnectionStateListener {

	final AccountHandler owner;

	AccountEventRelay(AccountHandler handler) {
		owner = handler;
	}

	@Override
	public final void onConnecting() {
		owner.listenerHolder.getListener().onConnecting(owner.account);
	}

	@Override
	public final void onDisconnected() {
		owner.listenerHolder.getListener().onDisconnected(owner.account);
	}

	@Override
	public final void onConnected() {
		owner.listenerHolder.getListener().onConnected(owner.account);

		synchronized (owner.lock) {
			Logger.info("XMPP account handler - scheduling presence update command");
			// A failure in ensureConnected or enqueue is logged rather than thrown. The roster
			// step below is therefore still tried even when there is no command queue.
			try {
				synchronized (owner.lock) {
					owner.ensureConnected();
					owner.sendPresence(owner.account.getPresence(), owner.account
							.getPresenceText());
				}
			} catch (final Exception ex) {
				Logger.logException(ex);
			}
		}

		Logger.info("XMPP account handler - scheduling roster retrieve");
		try {
			synchronized (owner.lock) {
				owner.ensureConnected();
				try {
					// The roster listener passed here receives the result. RosterRetrievedListener
					// then moves the roster update relay onto the new roster.
					owner.commandQueue.enqueue(new RosterRetrieveCommand(owner.account,
							owner.rosterListener));
				} catch (final Exception ex) {
					Logger.logException(ex);
				}
			}
		} catch (final Exception ex) {
			Logger.logException(ex);
		}
	}

	@Override
	public final void onClosed() {
		owner.listenerHolder.getListener().onDisconnected(owner.account);
	}

	@Override
	public final void onError(XmppError error) {
		owner.listenerHolder.getListener().onXmppError(owner.account, error);
	}

}
