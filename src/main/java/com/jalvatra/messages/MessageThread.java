/*
 * Wraps one conversation's ordered message list together with an int kind and an opaque tag. The
 * thread's address is taken from the first message at construction, or "Error" when the list is
 * null or empty. The last element is treated as the newest message, and unread status is computed
 * lazily and then cached.
 */
package com.jalvatra.messages;

import java.util.Vector;

/**
 * Thread model for Messages
 */
public final class MessageThread {

    private String address;
    private int kind;
    private Vector messages;
    /**
     * Null until hasUnread first runs and never reset afterwards, so later changes to the list or
     * to read flags leave the cached answer unchanged.
     */
    private Boolean unreadCache;

    private Object tag;

    public MessageThread(Vector messages, int kind) {
        this.messages = messages;
        this.kind = kind;

        if (messages != null && messages.size() > 0) {
            address = ((StoredMessage) messages.get(0)).getAddress();
        } else {
            address = "Error";
        }
    }

    /**
     * Returns null for a null or empty list.
     */
    public StoredMessage getLastMessage() {
        StoredMessage result = null;

        if (messages != null && messages.size() > 0) {
            result = (StoredMessage) messages.get(messages.size() - 1);
        }

        return result;
    }

    public int getMessageCount() {
        return messages != null ? messages.size() : 0;
    }

    public String getAddress() {
        return address;
    }

    public int getKind() {
        return kind;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * A message counts as unread when its sent state is 0 and its read bit is clear. With five
     * messages the index pairs checked are (0,4), then (1,3), then index 2 twice. A null list
     * gives no iterations and false.
     */
    public boolean hasUnread() {
        if (unreadCache == null) {
            boolean hasUnread = false;
            int i = 0;
            // scan from both ends towards the middle
            for (int j = getMessageCount() - 1; i <= j; i++, j--) {
                StoredMessage fromStart = (StoredMessage) messages.get(i);
                if (fromStart.getSentState() == 0 && !fromStart.isRead()) {
                    hasUnread = true;
                    break;
                }

                StoredMessage fromEnd = (StoredMessage) messages.get(j);
                if (fromEnd.getSentState() == 0 && !fromEnd.isRead()) {
                    hasUnread = true;
                    break;
                }
            }

            unreadCache = hasUnread;
            return hasUnread;
        }

        return unreadCache;
    }
}
