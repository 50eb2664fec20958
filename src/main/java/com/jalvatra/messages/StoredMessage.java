/*
 * Holds one message's ids, type, address, body, date and a bit mask of flags. Bit 1 gives the sent
 * state, bit 2 the read state, and toString reports bit 4 as isSent. addFlags also adds implied
 * bits for some values. Only the id, date, imdnType and flags can change after construction.
 */
package com.jalvatra.messages;

import java.util.Date;

/**
 * Represents message
 */
public class StoredMessage {
    private long messageId;
    private long confirmationId;
    private int imdnType;
    private int type;
    private String address;
    private String body;
    private Date date;
    private int flags;

    /**
     * imdnType is not set here and stays 0 until setImdnType is called.
     */
    protected StoredMessage(long messageId, int type, String address, String body, Date date, int flags, long confirmationId) {
        this.messageId = messageId;
        this.type = type;
        this.address = address;
        this.body = body;
        this.date = date;
        this.flags = flags;
        this.confirmationId = confirmationId;
    }

    public final long getMessageId() {
        return messageId;
    }

    public final void setMessageId(long id) {
        this.messageId = id;
    }

    public final int getType() {
        return type;
    }

    public final String getAddress() {
        return address;
    }

    public final String getBody() {
        return body;
    }

    public final Date getDate() {
        return date;
    }

    public final void setDate(Date date) {
        this.date = date;
    }

    public final int getFlags() {
        return flags;
    }

    public final boolean isRead() {
        return (flags & 2) != 0;
    }

    public final void markRead() {
        flags |= 2;
    }

    /**
     * Only the exact values 16 and 8 cascade. addFlags(16) recurses into addFlags(8), which adds
     * 4, then falls through to add 4 again, giving 16|8|4 = 28; addFlags(8) gives 12. A combined
     * value such as 24 matches no case and is ORed in alone.
     */
    public final void addFlags(int newFlags) {
        // flag 16 also sets 8, and flag 8 also sets 4
        switch (newFlags) {
            case 16:
                addFlags(8);
            case 8:
                addFlags(4);
                break;
        }
        flags |= newFlags;
    }

    public final boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    /**
     * Returns 1 when bit 1 is set and 0 otherwise; MessageThread.hasUnread only counts messages
     * whose state is 0.
     */
    public final int getSentState() {
        return ((flags & 1) != 0) ? 1 : 0;
    }

    @Override
    public String toString() {
        return String.format("id: %d address: %s body: %s isRead: %b isSent: %b", messageId, address, body, isRead(), hasFlag(4));
    }

    public final long getConfirmationId() {
        return confirmationId;
    }

    public final int getImdnType() {
        return imdnType;
    }

    public final void setImdnType(int imdnType) {
        this.imdnType = imdnType;
    }
}
