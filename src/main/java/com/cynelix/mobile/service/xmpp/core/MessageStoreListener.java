/*
 * Turns each change the message store reports into an onMessagesChanged call on every social hub
 * listener the manager holds. Thread changes and single-message updates are handled the same way.
 */
package com.cynelix.mobile.service.xmpp.core;

import com.cynelix.mobile.service.socialhub.SocialHubEventListener;
import com.jalvatra.messages.MessageListener;
import com.jalvatra.messages.StoredMessage;

import java.util.Iterator;

final class MessageStoreListener implements MessageListener {

    final XmppManagerImpl manager;
    MessageStoreListener(XmppManagerImpl manager){
        this.manager = manager;
    }

    @Override
    public final void onThreadsChanged(int i){
        notifyListeners();
    }

    @Override
    public final void onMessageUpdated(StoredMessage message){
        notifyListeners();
    }

	private void notifyListeners() {
		for(Iterator iterator = manager.listeners.iterator(); iterator.hasNext();) {
            ((SocialHubEventListener)iterator.next()).onMessagesChanged();
        }
	}
}
