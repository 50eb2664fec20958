/*
 * Manages one XMPP account. register validates the account, creates or reuses a client, replaces
 * the command executor and starts the connector. After that, the public operations (messages,
 * presence, contacts, subscriptions, vCards) are wrapped as commands and enqueued. The client,
 * executor and roster are guarded by lock, which the relay classes in this package also take.
 * unregister detaches the roster relay, shuts the executor down, disconnects and clears the
 * listener, so later operations throw until register runs again.
 */
package com.cynelix.mobile.service.xmpp.core;

import com.cynelix.mobile.service.xmpp.AccountType;
import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppContact;
import com.cynelix.mobile.service.xmpp.XmppError;
import com.cynelix.mobile.service.xmpp.XmppException;
import com.cynelix.mobile.service.xmpp.XmppMessage;
import com.cynelix.mobile.service.xmpp.XmppRoster;
import com.cynelix.mobile.service.xmpp.command.AddContactCommand;
import com.cynelix.mobile.service.xmpp.command.DeleteContactCommand;
import com.cynelix.mobile.service.xmpp.command.PresenceCommand;
import com.cynelix.mobile.service.xmpp.command.SendMessageCommand;
import com.cynelix.mobile.service.xmpp.command.SubscriptionRequestCommand;
import com.cynelix.mobile.service.xmpp.command.VcardRetrieveCommand;
import com.cynelix.mobile.service.xmpp.connection2.CommandExecutor;
import com.cynelix.mobile.service.xmpp.connection2.XmppClient;
import com.cynelix.mobile.service.xmpp.connection2.XmppConnection;
import com.cynelix.mobile.service.xmpp.connection.AsmackConnection;
import com.cynelix.mobile.service.xmpp.connection.asmack.ConnectionSetup;
import com.cynelix.mobile.service.xmpp.facebook.FacebookLoginAuthenticator;
import com.cynelix.mobile.util.StringUtil;
import com.jalvatra.util.Logger;

public class AccountHandler {

	/**
	 * This class, its package relays and its subclass read and write the client, command queue and
	 * roster while holding this lock.
	 */
	protected final Object lock = new Object();

	final ListenerHolder listenerHolder;
	/**
	 * Added to the client only once, when register first creates it. It forwards incoming
	 * messages, subscription requests and avatar events.
	 */
	private final ConnectionEventRelay connectionListener = new ConnectionEventRelay(this);
	final RosterRetrievedListener rosterListener = new RosterRetrievedListener(this);
	/**
	 * A single instance is kept so that it can be removed by identity from an old roster, either
	 * when a new roster arrives or when the handler unregisters.
	 */
	final RosterUpdateRelay rosterCallback = new RosterUpdateRelay(this);
	
	private final ConstructionToken sessionAdapter = new ConstructionToken();
	
	/**
	 * Created lazily by register and never cleared. A later register reuses the same client and
	 * does not add its listener a second time.
	 */
	private XmppClient xmppClient;
	private XmppConnection accountConnector;

	/**
	 * Replaced on each register and set to null by unregister. ensureConnected treats null as not
	 * registered.
	 */
	protected CommandExecutor commandQueue;
	XmppRoster roster;

	XmppAccount account;

	public AccountHandler(XmppAccount account, XmppConnection connector,
			ListenerHolder holder) {
		this.account = account;
		accountConnector = connector;
		listenerHolder = holder;
	}

	public final void register() throws XmppException {
		synchronized (lock) {
			Logger.info(String.format(
					"XMPP account handler - registering to account: %s",
					account));

			// Rejects an empty host, a port of zero or less, an empty login or a presence value of
			// 7 before any connection work starts.
			if (StringUtil.isEmpty(account.getHost()) || account.getPort() <= 0
					|| StringUtil.isEmpty(account.getLogin()) || account.getPresence() == 7) {
				throw new XmppException(new XmppError(10));
			}

			// Throws if the existing client is connected or the connector is still connecting, so
			// no second connection is started. On the first registration there is no client and
			// the check is skipped.
			if (xmppClient != null) {
				if (accountConnector.isConnecting() || xmppClient.isConnected()) {
					throw new XmppException(new XmppError(6));
				}
			}

			ConnectionSetup.prepare();

			// The client type is fixed by the account type when the client is first created.
			// Changing the account type later does not replace an existing client.
			if (xmppClient == null) {
				// Facebook accounts log in through the Facebook platform mechanism
				xmppClient = account.getAccountType() == AccountType.FACEBOOK
						? new FacebookLoginAuthenticator(account)
						: new AsmackConnection();
				xmppClient.addListener(connectionListener);
			}

			// Any previous executor is shut down before a new one is bound to the same client and
			// listener holder.
			if (commandQueue != null) {
				commandQueue.shutdown();
			}
			commandQueue = new CommandExecutor(xmppClient, listenerHolder);
			
			// A new AccountEventRelay is passed on each connect. Its onConnected enqueues through
			// the executor created just above, so that executor must exist before this call.
			accountConnector.connect(account, xmppClient, new AccountEventRelay(
					this));

		}
	}

	public final boolean isConnected() {
		synchronized (lock) {
			return xmppClient != null && xmppClient.isConnected();
		}
	}

	/**
	 * xmppClient is left in place, so a later register reuses it. After this call, methods that
	 * call ensureConnected throw because the command queue is null.
	 */
	public final void unregister() {
		synchronized (lock) {
			if (roster != null) {
				roster.removeListener(rosterCallback);
			}

			if (commandQueue != null) {
				commandQueue.shutdown();
				commandQueue = null;
			}

			accountConnector.disconnect();
			// With null set, ListenerHolder returns its shared default broadcaster, so events that
			// still arrive no longer reach this handler's broadcaster.
			listenerHolder.setListener(null);
		}
	}

	/**
	 * Subclasses may override this entry point, and FacebookAccountHandler does. AccountEventRelay
	 * calls sendPresence directly, so the presence sent on connect always uses the base
	 * PresenceCommand.
	 */
	public void setPresence(int presence, String statusMessage) throws XmppException
	{
		sendPresence(presence, statusMessage);
	}
	
	/**
	 * Throws only when the handler is not registered. An exception while building or enqueuing the
	 * command is logged and swallowed, so the caller gets no sign that nothing was queued. The
	 * other command methods below follow the same pattern.
	 */
	final void sendPresence(int presence, String statusMessage) throws XmppException {
		synchronized (lock) {
			ensureConnected();
			try {
				final PresenceCommand com = new PresenceCommand(
						account, presence, statusMessage);
				commandQueue.enqueue(com);
			} catch (final Exception ex) {
				Logger.logException(ex);
			}
		}
	}

	/**
	 * Checks only that a client was ever created and the handler is registered (it has a command
	 * queue), not that it is connected. Callers hold lock.
	 */
	protected final void ensureConnected() throws XmppException {
		if (xmppClient == null || commandQueue == null) {
			throw new XmppException(new XmppError(7));
		}
	}

	public final XmppAccount getAccount() {
		synchronized (lock) {
			return account;
		}
	}

	public final void retrieveVCard(final String jid) throws XmppException {
		synchronized (lock) {
			ensureConnected();
			try {
				final VcardRetrieveCommand com = new VcardRetrieveCommand(
						account, jid);
				commandQueue.enqueue(com);
			} catch (final Exception ex) {
				Logger.logException(ex);
			}
		}
	}

	public final void sendMessage(XmppMessage message) throws XmppException {
		synchronized (lock) {
			ensureConnected();
			try {
				final SendMessageCommand com = new SendMessageCommand(account,
						message);
				commandQueue.enqueue(com);
			} catch (final Exception ex) {
				Logger.logException(ex);
			}
		}
	}

	public final void requestSubscription(final String to) throws XmppException {
		synchronized (lock) {
			ensureConnected();
			try {
				final SubscriptionRequestCommand com = new SubscriptionRequestCommand(
						account, to);
				commandQueue.enqueue(com);
			} catch (final Exception ex) {
				Logger.logException(ex);
			}
		}
	}

	public final void addContact(final XmppContact contact) throws XmppException {
		synchronized (lock) {
			ensureConnected();
			try {
				final AddContactCommand addContactCommand = new AddContactCommand(
						account, contact);
				commandQueue.enqueue(addContactCommand);
			} catch (final Exception ex) {
				Logger.logException(ex);
			}
		}
	}

	public final void removeContact(final XmppContact contact) throws XmppException {
		synchronized (lock) {
			ensureConnected();
			try {
				final DeleteContactCommand com = new DeleteContactCommand(
						account, contact);
				commandQueue.enqueue(com);
			} catch (final Exception ex) {
				Logger.logException(ex);
			}
		}
	}

	/**
	 * Delegates entirely to the connector's flush. It takes no lock and does not touch the client
	 * or the executor.
	 */
	public final void reconnect() {
		accountConnector.flush();
	}

}
