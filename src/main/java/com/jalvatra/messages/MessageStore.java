package com.jalvatra.messages;

import java.util.Vector;

/**
 * Store of StoredMessage records grouped by int folder; each message is identified by a long id.
 */
public interface MessageStore {
    void updateMessage(StoredMessage message);

    StoredMessage getNewestMessage();

    Vector loadThreads(int folder);

    Vector findMessages(int folder, String address);

    void registerListener(MessageListener listener);

    StoredMessage storeMessage(StoredMessage message);

    void unregisterListener(MessageListener listener);

    void deleteMessage(int folder, long messageId);

    void deleteThread(int folder, String address);

    void updateMessageFlags(long messageId, int flags);
}
