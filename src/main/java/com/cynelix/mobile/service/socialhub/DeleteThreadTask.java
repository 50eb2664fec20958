/*
 * Deletes one thread's stored data through ThreadStore on the PresenceStateProvider worker. The
 * removed-row count is only logged, for example 0 when nothing matched, and no listener is told.
 */
package com.cynelix.mobile.service.socialhub;

import com.cynelix.mobile.DatabaseHelper;
import com.cynelix.mobile.service.socialhub.query.ThreadStore;
import com.jalvatra.util.Logger;

final class DeleteThreadTask implements Runnable {
    final PresenceStateProvider owner;
    final ChatThread thread;

    DeleteThreadTask(PresenceStateProvider owner, ChatThread thread) {
        this.owner = owner;
        this.thread = thread;
    }

    @Override
    public final void run() {
        int count = ThreadStore.deleteThread(DatabaseHelper.getDatabase(), thread);
        Logger.info(String.format("Deleting message thread for %s: %d items removed", thread.getJid(), count));
    }
}
