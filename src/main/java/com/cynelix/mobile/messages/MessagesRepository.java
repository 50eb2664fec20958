/*
 * Process-wide message store that routes each call by folder or message type: 0 goes to the SIP
 * table repository and 1 to the XMPP one, while other codes return null or do nothing. Stores and
 * deletes tell registered listeners the thread list changed, and updates report the changed
 * message. Database work runs under this object's lock, so listener callbacks run on the caller's
 * thread while that lock is held.
 */
package com.cynelix.mobile.messages;

import com.cynelix.mobile.VippieApplication;
import com.jalvatra.messages.MessageListener;
import com.jalvatra.messages.StoredMessage;
import com.jalvatra.util.Logger;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

public class MessagesRepository implements com.jalvatra.messages.MessageStore {

	private SipMessageRepository sipRepo = new SipMessageRepository();
	private XmppMessageRepository xmppRepo = new XmppMessageRepository();
	private static MessagesRepository instance;
	
	/**
	 * Copy-on-write, so register and unregister need no lock and a listener may unregister itself
	 * during a notification.
	 */
	private Set listeners = new CopyOnWriteArraySet();

	protected MessagesRepository() {}

	/**
	 * Lazily creates the single instance under the class lock, so concurrent first calls still
	 * share one store.
	 */
	public static com.jalvatra.messages.MessageStore getInstance() {
		synchronized (MessagesRepository.class) {
			if (instance == null) {
				VippieApplication.getAppContext();
				instance = new MessagesRepository();
			}
		}
		return instance;
	}

	@Override
	public final void registerListener(MessageListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public final void unregisterListener(MessageListener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public final synchronized Vector loadThreads(int folder) {
		Vector result = null;
		switch (folder) {
			case 0: {
				result = this.sipRepo.getThreads();
			}
			break;
			case 1: {
				result = this.xmppRepo.getThreads();
			}
			break;
		}

		return result;
	}
	
	@Override
	public final synchronized StoredMessage getNewestMessage() {
		return null;
	}

	@Override
	public final synchronized StoredMessage storeMessage(StoredMessage message) {
		StoredMessage result = null;
		DbMessageRepository repo = null;
		switch (message.getType()) {
			case 0:
				repo = this.sipRepo;
			break;
			case 1:
				repo = this.xmppRepo;
			break;
		}
		if (repo != null) {
			result = repo.insert(message);
			if (result.getMessageId() >=  0) this.notifyThreadsChanged(result.getType());
		}

		return result;
	}

	@Override
	public final synchronized void updateMessage(StoredMessage message) {
		// Updates the row with the message's current fields and reports it
		// as updated. Other types are ignored.
		switch (message.getType()) {
			case 0:
				this.sipRepo.update(message);
				this.notifyMessageChanged(message);
			break;
			case 1:
				this.xmppRepo.update(message);
				this.notifyMessageChanged(message);
			break;
		}
	}

	@Override
	public final synchronized Vector findMessages(int folder, String address) {
		Vector result = null;

		switch (folder) {
			case 0:
				result = this.sipRepo.findByAddress(address);
				break;
			case 1:
				result = this.xmppRepo.findByAddress(address);
				break;
		}
		return result;
	}

	@Override
	public final synchronized void deleteMessage(int folder, long messageId) {
		switch (folder) {
		case 0:
			this.sipRepo.deleteById(messageId);
			notifyThreadsChanged(0);
			break;
		case 1:
			this.xmppRepo.deleteById(messageId);
			notifyThreadsChanged(1);
			break;
		}
	}

	@Override
	public final synchronized void deleteThread(int folder, String address) {
		switch (folder) {
			case 0:
				this.sipRepo.deleteByAddress(address);
				notifyThreadsChanged(0);
				break;
			case 1:
				this.xmppRepo.deleteByAddress(address);
				notifyThreadsChanged(1);
				break;
		}
	}

	@Override
	public final void updateMessageFlags(long messageId, int flags) {
		StoredMessage message = null;
		synchronized (this) {
			message = this.sipRepo.findById(messageId);
		}
		if (message != null) {
			message.addFlags(flags);
			this.updateMessage(message);
		} else {
			Logger.warn("No message for msgId: " + messageId);
		}
	}

	/**
	 * Listeners get onThreadsChanged for every thread-list change, inserts included.
	 */
	private void notifyThreadsChanged(int folder) {
		// Iterates a snapshot of the listener set, so changes made during the loop take effect at
		// the next notification.
		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			MessageListener listener = (MessageListener) iterator.next();
			listener.onThreadsChanged(folder);
		}
	}

	private void notifyMessageChanged(StoredMessage message) {
		Iterator iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			MessageListener listener = (MessageListener) iterator.next();
			listener.onMessageUpdated(message);
		}
	}
}
