/*
 * Immutable snapshot of one conversation-list row, built only through fromCursor because the
 * constructor is private. fromCursor reads the cursor's current row by column name: Name, Jid,
 * LastMessage, UnreadCount, ContactsCount, Avatar and Date. It does not move the cursor, so the
 * caller positions it first.
 */
package com.cynelix.mobile.service.socialhub;

import android.database.Cursor;

import com.jalvatra.util.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ConversationSummary {

    /**
     * The pattern is a four-digit year, then month and day joined by dashes, then a space and
     * 24-hour time with seconds. Text in any other layout fails to parse.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private String name;
    private String jid;

    private String lastMessage;
    private int unreadCount;
    private int contactsCount;
    private byte[] avatar;

    private Date date;

    /**
     * Each value is read from the current row only. Iterating rows and closing the cursor stay
     * with the caller.
     */
    public static ConversationSummary fromCursor(Cursor cursor) {

        String name = cursor.getString(cursor.getColumnIndex("Name"));
        String jid = cursor.getString(cursor.getColumnIndex("Jid"));

        String lastMessage = cursor.getString(cursor.getColumnIndex("LastMessage"));
        int unreadCount = cursor.getInt(cursor.getColumnIndex("UnreadCount"));
        int contactsCount = cursor.getInt(cursor.getColumnIndex("ContactsCount"));

        byte[] image = cursor.getBlob(cursor.getColumnIndex("Avatar"));
        Date date = parseDate(cursor);

        return new ConversationSummary(name, jid, lastMessage, unreadCount, contactsCount, image, date);
    }

    /**
     * Text that does not parse is logged and yields null, so getDate may return null for a row
     * whose Date column has an unexpected layout.
     */
    private static Date parseDate(Cursor cursor) {
        Date date = null;
        try {
            date = DATE_FORMAT.parse(cursor.getString(cursor.getColumnIndex("Date")));
        } catch (ParseException e) {
            Logger.info(e);
        }
        return date;
    }

    private ConversationSummary(String name, String jid, String lastMessage, int unreadCount, int contactsCount, byte[] avatar, Date date) {
        this.name = name;
        this.jid = jid;
        this.lastMessage = lastMessage;
        this.unreadCount = unreadCount;
        this.contactsCount = contactsCount;
        this.avatar = avatar;
        this.date = date;
    }

    public final String getName() {
        return name;
    }

    public final String getJid() {
        return jid;
    }

    public final String getLastMessage() {
        return lastMessage;
    }

    public final int getUnreadCount() {
        return unreadCount;
    }

    public final int getContactsCount() {
        return contactsCount;
    }

    /**
     * Returns the blob array read from the cursor without copying it.
     */
    public final byte[] getAvatar() {
        return avatar;
    }

    public final Date getDate() {
        return date;
    }
}
