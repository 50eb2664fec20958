/*
 * Hands a thread to the owner's messageProvider through openThread, which sets it as current and
 * queues the thread update and reload there.
 */
package com.cynelix.mobile.service.socialhub;

final class ThreadNotifyTask implements Runnable {
    final PresenceStateProvider owner;
    final ChatThread thread;

    ThreadNotifyTask(PresenceStateProvider owner, ChatThread thread) {
        this.owner = owner;
        this.thread = thread;
    }

    @Override
    public final void run() {
        owner.messageProvider.openThread(thread);
    }
}
