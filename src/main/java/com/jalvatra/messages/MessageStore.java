package com.jalvatra.messages;

import java.util.Vector;

/**
 * Store of StoredMessage records grouped by int thread id; each message is identified by a long id.
 */
public interface MessageStore {
    void deleteMessage(StoredMessage message);

    StoredMessage getNewestMessage();

    Vector loadThread(int threadId);

    Vector searchThread(int threadId, String threadName);

    void registerListener(MessageListener listener);

    StoredMessage storeMessage(StoredMessage message);

    void unregisterListener(MessageListener listener);

    void updateThreadTimestamp(int threadId, long timestamp);

    void removeFromThread(int threadId, String participantList);

    void updateMessageFlags(long messageId, int flags);
}
