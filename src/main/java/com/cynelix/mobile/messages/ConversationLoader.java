/*
 * Background thread that loads one conversation's messages and its contact into the activity's
 * fields, then signals the activity's handler to show them.
 */
package com.cynelix.mobile.messages;

import com.cynelix.mobile.VippieApplication;

final class ConversationLoader extends Thread {
	
	final MessagesActivity activity;
	final int folder;
	final String address;
	
	ConversationLoader(MessagesActivity activity, int folder, String address) {
		this.activity = activity;
		this.folder = folder;
		this.address = address;
	}
	
	@Override
	public final void run() {
		activity.messages = activity.messageStore.findMessages(this.folder, this.address);
		activity.contact = VippieApplication.getContactsStore().getContactByJid(this.address, true);
		
		// The fields are set first because the handler's what=0 case reads activity.messages and
		// activity.contact.
		activity.handler.sendEmptyMessage(0);
		MessagesActivity.showLoadedMessages(activity);
	}
}
