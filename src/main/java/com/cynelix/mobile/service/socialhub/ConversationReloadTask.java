/*
 * Reloads the messages of the provider's current thread on the worker, delivers them to the
 * ConversationListener, and then queues a write that updates that thread in storage. The task does
 * nothing when no thread is open.
 */
package com.cynelix.mobile.service.socialhub;

import android.database.Cursor;

import com.cynelix.mobile.DatabaseHelper;
import com.cynelix.mobile.service.socialhub.query.ThreadStore;
import com.jalvatra.util.Logger;

final class ConversationReloadTask implements Runnable {
    final MessageListProvider provider;

    ConversationReloadTask(MessageListProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void run() {
        if (provider.currentThread != null) {
            Logger.info(String.format("Requesting conversation for %s", provider.currentThread));

            // The load and the read of currentThread both happen at run time, so the task reflects
            // the thread that is open when it runs.
            Cursor items = ThreadStore.loadConversation(DatabaseHelper.getDatabase(), provider.currentThread);
            ChatThread thread = provider.currentThread;

            if (provider.listener != null) {
                provider.listener.onConversationLoaded(thread, items);
            }

            // markThreadRead only queues a ThreadUpdateTask. The single worker runs it after this
            // task finishes, so the listener sees the cursor before the stored thread changes.
            provider.markThreadRead(provider.currentThread);
        }
    }

}
