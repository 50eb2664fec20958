package com.jalvatra.messages;

import java.util.Vector;

/**
 * Store of Message2 records grouped by int thread id; each message is identified by a long id.
 */
public interface MessageStore {
    void deleteMessage(Message2 message);

    Message2 getNewestMessage();

    Vector loadThread(int threadId);

    Vector searchThread(int threadId, String threadName);

    void registerListener(MessageListener listener);

    Message2 storeMessage(Message2 message);

    void unregisterListener(MessageListener listener);

    void updateThreadTimestamp(int threadId, long timestamp);

    void removeFromThread(int threadId, String participantList);

    void updateMessageFlags(long messageId, int flags);
}
