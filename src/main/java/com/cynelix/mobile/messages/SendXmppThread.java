/*
 * Background thread that saves an outgoing XMPP message, created with type 1, and hands it to the
 * XMPP service for one account. A negative id from the store means the insert failed and nothing
 * is sent. If the service throws, the saved message gets flag 32 and is written back.
 */
package com.cynelix.mobile.messages;

import com.cynelix.mobile.VippieApplication;
import com.cynelix.mobile.service.xmpp.XmppMessage;
import com.jalvatra.messages.StoredMessage;
import com.jalvatra.util.Logger;

import java.util.Calendar;

class SendXmppThread extends Thread {
	
	private Long messageId;
	final XmppSender owner;
	private String to;
	private String body;
	private long accountId;

	public SendXmppThread(XmppSender owner, String to, String body, long accountId) {
		// Names the thread after the class so it can be told apart in thread dumps.
		super(SendXmppThread.class.getSimpleName());
		this.owner = owner;
		this.accountId = -1;

		this.to = to;
		this.body = body;
		this.accountId = accountId;
	}
	
	@Override
	public void run() {
		try {
			StoredMessage message = null;
			if (this.messageId != null) {
				Logger.info(String.format("XMPP sender - getting message with id: %d", this.messageId));
				message = VippieApplication.getMessagesStore().getNewestMessage();
			} else {
				Logger.info(String.format("XMPP sender - adding message to repo: %s", this.body));
				StoredMessage pend = LocalMessage.create(1, this.to, this.body, Calendar.getInstance().getTime());
				message = VippieApplication.getMessagesStore().storeMessage(pend);
				boolean added = true;
				// A failed insert leaves id -1, so message becomes null and the else branch logs
				// the body instead of sending.
				if (message.getMessageId() < 0) added = false;
				if (!added) message = null;
			}
			
			if (message != null) {
				Logger.info(String.format("XMPP sender - sending message: %s", new Object[] { message }));
				// The service gets the to and body fields, with the stored message attached as
				// user data.
				final XmppMessage xmppMessage = new XmppMessage(this.to, this.body);
				xmppMessage.setUserData(message);
				try {
					// Send failures are logged at info level, and the stored message is flagged
					// as failed (32).
					VippieApplication.getXmppService().sendMessage(xmppMessage, this.accountId);
				} catch (Exception ex) {
					Logger.info(ex);
					message.addFlags(32);
					VippieApplication.getMessagesStore().updateMessage(message);
				}
			} else {
				
				Logger.warn(String.format("XMPP sender - repo problem: %s", new Object[] { this.body }));
			}

		} catch (Exception ex) {
			Logger.info(ex);
		}
	}
}
