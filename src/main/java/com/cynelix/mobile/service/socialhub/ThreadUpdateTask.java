package com.cynelix.mobile.service.socialhub;

import com.cynelix.mobile.DatabaseHelper;
import com.cynelix.mobile.service.socialhub.query.ThreadStore;

/**
 * Writes a thread through ThreadStore.updateThread on the MessageListProvider worker. This is the
 * write queued by markThreadRead, and nobody is notified when it finishes.
 */
final class ThreadUpdateTask implements Runnable {
    final MessageListProvider provider;
    final ChatThread thread;

    ThreadUpdateTask(MessageListProvider provider, ChatThread thread) {
        this.provider = provider;
        this.thread = thread;
    }

    @Override
    public final void run() {
        ThreadStore.updateThread(DatabaseHelper.getDatabase(), thread);
    }
}
