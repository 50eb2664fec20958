/*
 * Bridges message-store events into MessageListProvider. Both events queue a full
 * ConversationReloadTask and ignore their arguments, so any thread or message change reloads the
 * open thread.
 */
package com.cynelix.mobile.service.socialhub;

import com.jalvatra.messages.MessageListener;
import com.jalvatra.messages.StoredMessage;

final class MessageEventListener implements MessageListener {
    final MessageListProvider provider;

    MessageEventListener(MessageListProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onThreadsChanged(int obsoleteHistoryItem) {
        provider.execute(new ConversationReloadTask(provider));
    }

    @Override
    public final void onMessageUpdated(StoredMessage chatMessage) {
        provider.execute(new ConversationReloadTask(provider));
    }

}
