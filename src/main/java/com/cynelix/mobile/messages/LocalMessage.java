package com.cynelix.mobile.messages;

import com.jalvatra.messages.StoredMessage;

import java.util.Date;

public final class LocalMessage extends StoredMessage {

	public LocalMessage(long messageId, int type, String address, String body, Date date, int flags, long confirmationId) {
		super(messageId, type, address, body, date, flags, confirmationId);
	}

	/**
	 * Builds an unsaved message. The id stays -1 until a repository insert sets one, and the
	 * confirmationId stays -1.
	 */
	public static StoredMessage create(int type, String address, String body, Date date) {
		int flags = 1;
		return new LocalMessage(-1, type, address, body, date, flags, -1);
	}
}
