/*
 * Builds and changes one conversation over xmpp_messages. loadConversation returns rows that use
 * the same hub column names as ContactCursorMapper's queries, so the same row mapping can read
 * them. The delete and mark methods notify no one.
 */
package com.cynelix.mobile.service.socialhub.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynelix.mobile.service.socialhub.ChatThread;
import com.jalvatra.messages.StoredMessage;

/**
 * One hub conversation over xmpp_messages: its messages with a separator row before each day, each
 * row also carrying the contact's hub columns.
 */
public final class ThreadStore {

    /**
     * Parameters in order: account, jid, jid three more times, then account. Each day gets one
     * separator row whose _id is minus its year-month-day number, with MessageId -1 and
     * MessageDate at that day's midnight. Sorting by TimeSeparator IS NULL (0 for separators) then
     * puts the separator before that day's messages. The contact join has no ON clause and at most
     * one row, so a missing contact leaves its columns NULL.
     */
    private static final String CONVERSATION = "SELECT t.*, ? AS account_id, c.name AS name, ? AS jid,"
            + " c.presence AS presence, c.presence_text AS presence_text, c.avatar AS avatar, 1 AS type,"
            + " NULL AS nickname, 0 AS unread FROM ("
            + " SELECT id AS _id, id AS MessageId, address AS MessageAddress, body AS MessageBody, status AS MessageStatus,"
            + " date AS MessageDate, folder AS MessageFolder, NULL AS TimeSeparator FROM xmpp_messages WHERE address = ?"
            + " UNION SELECT DISTINCT -CAST(strftime('%Y%m%d', date) AS INTEGER), -1, address, NULL, 0,"
            + " date(date) || ' 00:00:00', NULL, date(date) FROM xmpp_messages WHERE address = ?) t"
            + " LEFT JOIN (SELECT * FROM hub_contact WHERE jid = ? AND account_id = ? LIMIT 1) c"
            + " ORDER BY t.MessageDate, t.TimeSeparator IS NULL, t._id";

    public static Cursor loadConversation(SQLiteDatabase db, ChatThread thread) {
        String jid = thread.getJid();
        String account = String.valueOf(thread.getAccountId());
        Cursor cursor = db.rawQuery(CONVERSATION, new String[] { account, jid, jid, jid, jid, account });
        // getCount runs the query here, on the calling thread, instead of at the first read.
        cursor.getCount();
        return cursor;
    }

    public static int deleteMessage(SQLiteDatabase db, StoredMessage message) {
        return db.delete("xmpp_messages", "id = ?", new String[] { String.valueOf(message.getMessageId()) });
    }

    public static int deleteThread(SQLiteDatabase db, ChatThread thread) {
        return db.delete("xmpp_messages", "address = ?", new String[] { thread.getJid() });
    }

    /** Marks the incoming messages read; listeners are not told, or a reload would mark again. */
    public static void updateThread(SQLiteDatabase db, ChatThread thread) {
        // Sets bit value 2 only where bit value 1 is clear. The hub's unread count needs both bits
        // clear, so that count drops to 0.
        db.execSQL("UPDATE xmpp_messages SET status = status | 2 WHERE address = ? AND (status & 1) = 0",
                new Object[] { thread.getJid() });
    }
}
