package com.jalvatra.messages;

/**
 * Change callbacks for a MessageStore. A thread-list change reports the folder.
 */
public interface MessageListener {
    void onMessageUpdated(StoredMessage message);

    void onThreadsChanged(int folder);
}
