package com.cynelix.mobile.service.socialhub;

import java.io.Serializable;

/**
 * Serializable holder for one conversation. The avatar array is stored and returned by reference,
 * so callers share it.
 */
public final class ChatThread implements Serializable {

    private long threadId;
    private long lastMessageId;
    private String title;
    private String jid;
    private int unreadCount;
    private String lastMessage;
    private String subtitle;
    private byte[] avatar;
    /**
     * Null until setType is called. Values come from ConversationType.fromCode when read from
     * storage.
     */
    private ConversationType type;
    private String nickname;
    private int participantCount;

    public final void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public final long getLastMessageId() {
        return lastMessageId;
    }

    public final void setLastMessageId(long lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getJid() {
        return jid;
    }

    public final void setJid(String jid) {
        this.jid = jid;
    }

    public final int getUnreadCount() {
        return unreadCount;
    }

    public final void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public final String getLastMessage() {
        return lastMessage;
    }

    public final void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final byte[] getAvatar() {
        return avatar;
    }

    public final void setAvatar(byte[] avatar) {
        this.avatar = avatar;
    }

    public final ConversationType getType() {
        return type;
    }

    public final void setType(ConversationType type) {
        this.type = type;
    }

    public final String getNickname() {
        return nickname;
    }

    public final void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public final int getParticipantCount() {
        return participantCount;
    }

    public final void setParticipantCount(int participantCount) {
        this.participantCount = participantCount;
    }

    /**
     * Returns jid, which is what the "Requesting conversation" log in ConversationReloadTask
     * prints. String.format prints "null" when no jid is set.
     */
    @Override
    public final String toString() {
        return jid;
    }

}
