/*
 * Installs a loaded message cursor on the UI thread.
 */
package com.cynelix.mobile.settings.social;

import android.database.Cursor;

import com.cynelix.mobile.R;

final class MessagesCursorRunnable implements Runnable {
	
	private final MessagesContactListener outer;
	private final Cursor messages;

	MessagesCursorRunnable(MessagesContactListener outer, Cursor messages) {
		this.outer = outer;
		this.messages = messages;
	}

	@Override
	public void run() {
		// Status 0 is passed when there are messages. A null or empty cursor gets the empty-list
		// text instead, and the cursor is installed either way.
		if (messages != null && messages.getCount() != 0) {
			outer.activity.showStatus(0);
		} else {
			outer.activity.showStatus(R.string.messages_empty_list);
		}

		outer.activity.messagesAdapter.changeCursor(messages);
	}
}
