/*
 * Deletes one stored message through ThreadStore on the MessageListProvider worker. When at least
 * one row was removed it queues a conversation reload; a count of 0 triggers nothing.
 */
package com.cynelix.mobile.service.socialhub;

import com.cynelix.mobile.DatabaseHelper;
import com.cynelix.mobile.service.socialhub.query.ThreadStore;
import com.jalvatra.messages.StoredMessage;
import com.jalvatra.util.Logger;

final class MessageDeleteTask implements Runnable {
    final MessageListProvider provider;
    final StoredMessage message;

    MessageDeleteTask(MessageListProvider provider, StoredMessage message) {
        this.provider = provider;
        this.message = message;
    }

    @Override
    public final void run() {
        Logger.info("Deleting message: " + message);
        int deleted = ThreadStore.deleteMessage(DatabaseHelper.getDatabase(), message);

        if (deleted > 0) {
            // The reload is queued behind this task on the same single worker, so it sees the
            // deletion.
            provider.execute(new ConversationReloadTask(provider));
        }
    }
}
