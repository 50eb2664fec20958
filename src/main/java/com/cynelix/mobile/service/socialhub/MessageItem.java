/*
 * Builds one message-list row from the current cursor row. It pairs a LocalMessage made from the
 * Message* columns with a ChatThread that ContactCursorMapper.fromCursor reads from the same row.
 * The TimeSeparator column is kept as given. The cursor is neither moved nor closed here.
 */
package com.cynelix.mobile.service.socialhub;

import android.database.Cursor;

import com.cynelix.mobile.messages.LocalMessage;
import com.cynelix.mobile.service.storage.query.ContactCursorMapper;
import com.jalvatra.messages.StoredMessage;
import com.jalvatra.util.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class MessageItem {

    /**
     * Same pattern as in ConversationSummary; MessageDate text in any other layout fails to parse.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private StoredMessage chatMessage;
    private ChatThread thread;

    private String timeSeparator;

    private MessageItem(StoredMessage chatMessage, ChatThread thread, String timeSeparator) {
        this.chatMessage = chatMessage;
        this.thread = thread;
        this.timeSeparator = timeSeparator;
    }

    public final StoredMessage getMessage() {
        return chatMessage;
    }

    public final ChatThread getThread() {
        return thread;
    }

    /**
     * Because the message and its thread come from one row, the query behind the cursor must
     * supply both the message columns and the columns ContactCursorMapper reads.
     */
    public static MessageItem fromCursor(Cursor cursor) {

        long messageId = cursor.getLong(cursor.getColumnIndex("MessageId"));
        String address = cursor.getString(cursor.getColumnIndex("MessageAddress"));
        String body = cursor.getString(cursor.getColumnIndex("MessageBody"));
        int status = cursor.getInt(cursor.getColumnIndex("MessageStatus"));
        Date date = parseDate(cursor);
        cursor.getString(cursor.getColumnIndex("MessageFolder"));

        // The date may be null when MessageDate failed to parse.
        LocalMessage chatMessage = new LocalMessage(messageId, 1, address, body, date, status, -1L);
        ChatThread thread = ContactCursorMapper.fromCursor(cursor);
        String timeSeparator = cursor.getString(cursor.getColumnIndex("TimeSeparator"));

        return new MessageItem(chatMessage, thread, timeSeparator);
    }

    /**
     * Parse failures are logged and give null instead of an exception, so one malformed row does
     * not stop the list from being built.
     */
    private static Date parseDate(Cursor cursor) {
        Date date = null;
        try {
            date = DATE_FORMAT.parse(cursor.getString(cursor.getColumnIndex("MessageDate")));
        } catch (ParseException e) {
            Logger.info(e);
        }
        return date;
    }

    public final int getStatus() {
        return chatMessage.getSentState();
    }

    /**
     * Taken verbatim from the row; it can be null when the query leaves the column empty.
     */
    public final String getTimeSeparator() {
        return timeSeparator;
    }
}
