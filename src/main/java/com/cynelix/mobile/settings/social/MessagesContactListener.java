/*
 * Passes conversation events to the messages screen, moving each update onto the UI thread.
 */
package com.cynelix.mobile.settings.social;

import android.database.Cursor;

import com.cynelix.mobile.service.socialhub.ChatThread;
import com.cynelix.mobile.service.socialhub.ConversationListener;
import com.cynelix.mobile.service.xmpp.XmppPresence;

final class MessagesContactListener implements ConversationListener {
	
	final SocialHubMessagesActivity activity;

	public MessagesContactListener(SocialHubMessagesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConversationLoaded(ChatThread chatHead, Cursor messages) {
		// Loads for other conversations are ignored; the match uses ChatThread.equals against the
		// open contact.
		if (activity.currentContact.equals(chatHead)) {
			activity.runOnUiThread(new MessagesCursorRunnable(this, messages));
		}
	}

	@Override
	public void onPresenceChanged(XmppPresence pres) {
		// The icon resource is resolved here, before posting, so the runnable only has to apply
		// it.
		final int icon = XmppPresence.getPresenceIcon(pres.getPresence());
		activity.runOnUiThread(new PresenceIconRunnable(this, icon));
	}
	
}
