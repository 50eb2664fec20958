/*
 * Reads one summary row of conversation statistics from the SQLite database and wraps it in a
 * ConversationSummary. The query filters messages by status bits, joins them to hub contacts by
 * jid, and aggregates unread counts and contacts into a single row. A null database, an empty
 * result or any exception yields null rather than a thrown error.
 */
package com.cynelix.mobile.service.storage.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynelix.mobile.service.socialhub.ConversationSummary;
import com.jalvatra.util.Logger;

public final class ConversationQuery {
    
    public static ConversationSummary loadSummary(SQLiteDatabase db) {
        ConversationSummary combinedSummaryStatistics = null;
        if (db != null) {
            Cursor cursor = null;
            try {
                // The inner select keeps messages whose status has neither mask bit set and groups
                // them by address, body and date; the outer select joins those groups to contacts
                // whose jid equals the address and sums their counts.
                String request = " SELECT " +
                     "     c.name        AS Name, " +
                     "     c.jid         AS Jid, " +
                     "     c.avatar      AS Avatar, " +
                     "     t.Body        AS LastMessage, " +
                     "     t.Date        AS Date, " +
                     "     sum(t.Unread) AS UnreadCount, " +
                     "     count(DISTINCT c.jid)  AS ContactsCount" +
                     " FROM hub_contact c " +
                     " JOIN (" +
                     "   SELECT m.address, count(status) AS UnRead , m.body AS Body, m.date AS Date" +
                     "    FROM xmpp_messages m" +
                     "    WHERE (m.status & ? = 0) AND (m.status & ? = 0)" +
                     "    GROUP BY m.address, m.body, m.date" +
                     "    ORDER BY m.date" +
                     "  ) t ON t.address = c.jid ";
                    // The two placeholders receive the masks 1 and 2, in the order they appear in
                    // the WHERE clause.
                    cursor = db.rawQuery(request, new String[] { String.valueOf(1), String.valueOf(2) });
                if (cursor != null && cursor.moveToFirst()) {                    
                    combinedSummaryStatistics = ConversationSummary.fromCursor(cursor);
                }                
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            Logger.e("getNotification failed! db handle is null");
        }

        return combinedSummaryStatistics;
    }
}
