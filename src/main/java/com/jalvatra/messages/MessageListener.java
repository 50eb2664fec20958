package com.jalvatra.messages;

/**
 * Change callbacks for a MessageStore. Removal reports an int id, while Message2 ids are long.
 */
public interface MessageListener {
    void onMessageStored(Message2 message);

    void onMessageRemoved(int messageId);
}
