/*
 * Mirrors XMPP events into the local SQLite tables and the manager's state, then notifies the
 * manager's SocialHubEventListener list. Roster and contact events write hub_contact rows and ask
 * the account's handler for a vCard where the stored avatar is out of date. The vCard reply is
 * then saved to both the contact table and the account store. Connection callbacks update
 * accountStates and accountDetails under manager.lock before notifying. Disconnect and error also
 * clear the account's stored contacts. Every callback reads the manager's database, listeners,
 * lock and handler lookup directly.
 */
package com.cynelix.mobile.service.xmpp.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cynelix.mobile.DatabaseHelper;
import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.messages.LocalMessage;
import com.cynelix.mobile.service.socialhub.SocialHubEventListener;
import com.cynelix.mobile.service.storage.query.XmppAccountStore;
import com.cynelix.mobile.service.storage.query.ContactCursorMapper;
import com.cynelix.mobile.service.xmpp.AvatarInfo;
import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppContact;
import com.cynelix.mobile.service.xmpp.XmppError;
import com.cynelix.mobile.service.xmpp.XmppEventListenerAdapter;
import com.cynelix.mobile.service.xmpp.XmppException;
import com.cynelix.mobile.service.xmpp.XmppMessage;
import com.cynelix.mobile.service.xmpp.XmppPresence;
import com.cynelix.mobile.service.xmpp.XmppRoster;
import com.cynelix.mobile.service.xmpp.XmppRosterItem;
import com.cynelix.mobile.service.xmpp.XmppVCard;
import com.cynelix.mobile.util.NotificationHelper;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.util.Logger;

import java.util.Calendar;
import java.util.Date;

final class ManagerEventHandler extends XmppEventListenerAdapter {
	/**
	 * Owning manager; the handler keeps no other state.
	 */
	final XmppManagerImpl manager;
	
	ManagerEventHandler(XmppManagerImpl m) {
		this.manager = m;
	}
	
	@Override
	public final void onRosterReceived(final XmppAccount account, final XmppRoster roster) {
		Logger.debug(String.format("XMPP manager - roster retrieved, size: %d", roster.getItemCount()));
		
		SQLiteDatabase db = manager.database;
		// If the database, account or roster is null, nothing is written and NullPointerException
		// is thrown, so listeners are not notified and avatars are not synced.
		if(db != null && account != null && roster != null) {
			try {
				// All roster rows go into one transaction. endTransaction in finally commits only
				// if setTransactionSuccessful was reached, so an exception mid-loop rolls back
				// every row and is only printed.
				db.beginTransaction();
				
				// One ContentValues is reused, and clear() at the top of each item drops the
				// avatar_sync key left over from a previous insert.
				ContentValues cv = new ContentValues();
				for(int i = 0;i < roster.getItemCount();i++) {
					XmppRosterItem item = roster.getItem(i);
					String jid = item.getJid();
					String name = item.getName();
					XmppPresence presence = roster.createPresence(jid);
					
					cv.clear();
					cv.put("account_id", account.getId());
					cv.put("jid", jid);
					cv.put("name", name);
					cv.put("presence", presence.getPresence());
					cv.put("presence_text", presence.getStatus());
					// insert the contact when there was no row to update
					if(db.update("hub_contact", cv, " account_id = ? AND jid = ?", new String[]{String.valueOf(account.getId()), jid}) <= 0) {
						// avatar_sync is set only on insert. An existing contact gets the new name
						// and presence but keeps its stored avatar_sync value, while a new row
						// starts at 0.
						cv.put("avatar_sync", 0);
						db.insert("hub_contact", null, cv);
					}
				} 
				db.setTransactionSuccessful();
				
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
				db.endTransaction();
			}
		}
		else{
			throw new NullPointerException("insertRoster failed!");
		}
		
		// Listeners are told after the transaction ends, even when it was rolled back.
		for(SocialHubEventListener listener : manager.listeners)
			listener.onStateChanged();
		
		syncAvatars(account, roster);
	}

	
	/**
	 * Walks the roster a second time and requests a vCard for each jid whose avatar
	 * ContactCursorMapper does not report as up to date. The handler is looked up again for each
	 * such item.
	 */
	private void syncAvatars(XmppAccount account, XmppRoster roster) {
		Logger.info("Synchronizing avatars for account id: " + " " + account.getId());
		for(int i = 0;i < roster.getItemCount();i++) {
			XmppRosterItem item = roster.getItem(i);
			
			String jid = item.getJid();
			
			if(ContactCursorMapper.isAvatarUpToDate(manager.database, account, jid)) {
				Logger.info(jid +" avatar is up-to-date");
			}
			else {
				Logger.info("Synchronizing avatar for: " + jid);
				
				AccountHandler handler = manager.findHandlerById(account.getId());
				requestVCard(handler, jid);
			}
		}
	}
	
	/**
	 * Only XmppException is caught and logged, so a failed request for one jid does not stop the
	 * caller's loop.
	 */
	private static void requestVCard(AccountHandler handler, String jid) {
		try {
			handler.retrieveVCard(jid);
			
		} catch (XmppException e) {
			Logger.warn(String.format("Error while scheduling vCard retrieve: %s", jid));
		}
	}
	
	@Override	
	public final void onContactAdded(XmppAccount account, XmppContact contact) {
		Logger.debug(String.format("XMPP manager - contact added: %s", contact));
		
		final SQLiteDatabase db = manager.database;
		ContactCursorMapper.insertContact(db, account, contact);
		
		final AccountHandler handler = manager.findHandlerById(account.getId());
		// The contact is already stored at this point, and the vCard request is skipped when no
		// handler matches the account id.
		if(handler != null) {
			requestVCard(handler, contact.getUri().getAddress());
		}
		
		for(SocialHubEventListener listener : manager.listeners) {
			listener.onContactsChanged();
		}

	}
	
	@Override	
	public final void onContactUpdated(XmppAccount account, XmppContact contact) {
		Logger.debug(String.format("XMPP manager - contact updated: %s", contact));
		
	}
	

	@Override
	public final void onContactDeleted(XmppAccount account, String jid) {
		Logger.debug(String.format("XMPP manager - contact deleted: %s", jid));
		SQLiteDatabase db = manager.database;
		// Listeners get onRefresh only when at least one row was deleted; a count of zero is
		// logged as an error instead.
		if(ContactCursorMapper.deleteContact(db, account, jid) > 0) {
			for(SocialHubEventListener listener : manager.listeners) {
				listener.onRefresh();
			}
		} else {
			Logger.error("Failed to delete " + jid + " from account: " + account);
		}
		
		
	}
	
	
	@Override
	public final void onPresenceReceived(XmppAccount account, XmppPresence presence) {
		Logger.debug(String.format("XMPP manager - presence changed: %s", presence));
		
		SQLiteDatabase db = manager.database;
		
		// Unlike onRosterReceived, this check comes first, so a null input causes no write and no
		// notification.
		if(db == null || account == null || presence == null)
			throw new NullPointerException("update presence failed!");
		
		try {
			ContentValues cv = new ContentValues();
    		
    		cv.put("presence", presence.getPresence());
    		cv.put("presence_text", presence.getStatus());
    		// Only an existing row for the bare jid changes. Presence for a jid not in hub_contact
    		// updates zero rows and adds nothing, yet listeners are still notified.
    		db.update("hub_contact", cv, "account_id = ? AND jid = ?", new String[]{String.valueOf(account.getId()), presence.getBareJid()});
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		
		for(SocialHubEventListener listener : manager.listeners)
			listener.onPresenceChanged(presence);
	}

	@Override
	public final void onAccountPresenceChanged(XmppAccount account, int presence, String status) {
		// The store is updated first, then the in-memory account, so listeners called afterwards
		// see the new presence on the account object.
		XmppAccountStore.updateAccountPresence(manager.database, account, presence, status);
		account.setPresence(presence);
		account.setPresenceText(status);
		
		for(SocialHubEventListener listener : manager.listeners) {
    		listener.onAccountPresenceChanged(account, presence, status);
    	}
	}
	
	
	@Override
	public final void onMessageReceived(XmppAccount account, XmppMessage message) {
		Logger.debug(String.format("XMPP manager - message received: %s", message));
		
		// Storing the message, marking the contact active and showing the notification all run
		// under manager.lock, the same lock the state callbacks use.
		synchronized (manager.lock) {
			MessageStore msgStore = VippieApplication.getMessagesStore();
			
			Calendar calendar = Calendar.getInstance();
			Date time = calendar.getTime();
			String sender = message.getBareJid();
			String text = message.getBody();
			
			LocalMessage msg = new LocalMessage(-1L, 1, sender, text, time, 0, -1L);
			msgStore.storeMessage(msg);
			final Context context = VippieApplication.getAppContext();
			
			// This uses DatabaseHelper.getDatabase rather than manager.database.
			SQLiteDatabase db = DatabaseHelper.getDatabase();
			
			ContactCursorMapper.markContactActive(db, message.getBareJid());
		
			NotificationHelper.showChatNotification(context);							
		} 
	}
	
	
	
	@Override
	public final void onConnecting(XmppAccount account) {
		// Both maps change in one locked block, and notifyStateChanged runs after the lock is
		// released.
		synchronized (manager.lock) {
			manager.accountStates.put(account, ConnectionState.CONNECTING);
			// Removing the detail drops any error kept from an earlier CONNECTION_ERROR.
			manager.accountDetails.remove(account);
		}
		
		manager.notifyStateChanged(account, ConnectionState.CONNECTING, null);
	}
	
	@Override
	public final void onConnected(XmppAccount account) {
		synchronized (manager.lock) {
			manager.accountStates.put(account, ConnectionState.CONNECTED);
			manager.accountDetails.remove(account);
		}
		
		manager.notifyStateChanged(account, ConnectionState.CONNECTED, null);	
	}

	@Override
	public final void onDisconnected(XmppAccount account) {
		synchronized (manager.lock) {
			manager.accountStates.put(account, ConnectionState.DISCONNECTED);
			manager.accountDetails.remove(account);
		}
		// The account's contacts are cleared before listeners hear of the disconnect.
		removeAccountData(account);
		
		manager.notifyStateChanged(account, ConnectionState.DISCONNECTED, null);	
		
	}

	@Override
	public final void onXmppError(XmppAccount account, XmppError error) {
		Logger.error(String.format("XMPP manager - on connection error: %s", error));
		
		synchronized (manager.lock) {
			manager.accountStates.put(account, ConnectionState.CONNECTION_ERROR);
			// The error stays in accountDetails until a later connecting, connected or
			// disconnected callback removes it.
			manager.accountDetails.put(account, error);
		}
		removeAccountData(account);
		
		manager.notifyStateChanged(account, ConnectionState.CONNECTION_ERROR, error);	
	}
	

	private void removeAccountData(XmppAccount account) {
		ContactCursorMapper.clearAccountContacts(manager.database, account);
	}

	@Override
	public final void onSubscriptionRequest(XmppAccount account, String jid) {
		Logger.debug(String.format("XMPP manager - on subscription request: %s", jid));
		// The subscription is requested first and the account's current presence is re-sent
		// second. Each call has its own try, so a failure in the first does not stop the second.
		AccountHandler handler = manager.findHandlerById(account.getId());
		try {
			handler.requestSubscription(jid);
		} catch (XmppException e) {
			Logger.debug(e);
		}
		try {
			handler.setPresence(account.getPresence(), account.getPresenceText());
		} catch (XmppException e) {
			Logger.debug(e);
		}
	}
	
	@Override	
	public final void onVCardReceived(XmppAccount account, String jid, XmppVCard vCard) {
		Logger.debug(String.format("XMPP manager - vCard retrieved for jid: %s - %s", jid, vCard));
		// The vCard is written to the contact table and to the account store before listeners are
		// told.
		ContactCursorMapper.saveVCard(manager.database, account, jid, vCard);
		
		XmppAccountStore.saveVCard(manager.database, account, jid, vCard);
	
		for(SocialHubEventListener listener : manager.listeners) {
			listener.onVCardReceived(account, vCard);
		}

	}
	
	@Override	
	public final void onAvatarInfo(XmppAccount account, AvatarInfo info) {
		Logger.debug(String.format("XMPP manager - onAvatarInfo: %s", info));
		String jid = info.getJid();
		// A vCard is requested only when shouldRetrieveAvatar accepts the advertised hash for this
		// jid; otherwise the event is only logged.
		if(ContactCursorMapper.shouldRetrieveAvatar(manager.database, account, jid, info.getHash())) {
			Logger.debug("Scheduling vCard/avatar retrieve for: " + jid);
			requestVCard(manager.findHandlerById(account.getId()), jid);
		}
		
	}

}
