/*
 * Serializable holder for the display data of one conversation: ids, title, jid, presence value
 * and text, subtitle, avatar bytes, type, nickname and unread count. Instances are filled through
 * setters, for example by ContactCursorMapper.fromCursor when MessageItem reads a row. A
 * ChatThread is passed to ThreadStore and compared by jid in PresenceChangeListener.
 */
package com.cynelix.mobile.service.socialhub;

import java.io.Serializable;

public final class ChatThread implements Serializable {

    private long threadId;
    private long accountId;
    private String title;
    private String jid;
    private int presence;
    private String presenceText;
    private String subtitle;
    /**
     * The array is stored and returned by reference, so a caller that changes it changes this
     * object too.
     */
    private byte[] avatar;
    private ConversationType type;
    private String nickname;
    /**
     * Set by callers and stored as given; nothing here checks for negative values.
     */
    private int unreadCount;

    public final void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public final long getAccountId() {
        return accountId;
    }

    public final void setAccountId(long accountId) {
        this.accountId = accountId;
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

    public final int getPresence() {
        return presence;
    }

    public final void setPresence(int presence) {
        this.presence = presence;
    }

    public final String getPresenceText() {
        return presenceText;
    }

    public final void setPresenceText(String presenceText) {
        this.presenceText = presenceText;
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

    public final int getUnreadCount() {
        return unreadCount;
    }

    public final void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Returns the jid alone, so log lines such as the one in ConversationReloadTask show the jid,
     * or "null" when no jid was set.
     */
    @Override
    public final String toString() {
        return jid;
    }

}
