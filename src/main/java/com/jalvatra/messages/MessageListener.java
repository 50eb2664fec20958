package com.jalvatra.messages;

/**
 * Change callbacks for a MessageStore. Removal reports an int id, while StoredMessage ids are long.
 */
public interface MessageListener {
    void onMessageStored(StoredMessage message);

    void onMessageRemoved(int messageId);
}
