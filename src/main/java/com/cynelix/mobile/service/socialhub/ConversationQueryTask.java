/*
 * Runs a conversation query against the shared database on the PresenceStateProvider worker and
 * hands the cursor to a CursorListener. The query key is read from the owner when the task runs,
 * not when it is queued.
 */
package com.cynelix.mobile.service.socialhub;

import android.database.Cursor;

import com.cynelix.mobile.DatabaseHelper;
import com.cynelix.mobile.service.storage.query.ContactCursorMapper;

final class ConversationQueryTask implements Runnable {

    final PresenceStateProvider owner;
    /**
     * Captured when the task is built, so a listener change after queuing does not affect this
     * run.
     */
    private CursorListener listener;

    public ConversationQueryTask(PresenceStateProvider owner, CursorListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // An empty key selects every conversation.
        Cursor items = owner.threadKey.equals("")
                ? ContactCursorMapper.queryAll(DatabaseHelper.getDatabase())
                : ContactCursorMapper.queryByKey(DatabaseHelper.getDatabase(), owner.threadKey);

        // A non-null listener takes ownership of the cursor and must close it.
        if (listener != null) {
            listener.onCursorLoaded(items);
        } else {
            // Without a listener nobody else holds the cursor, so it is closed here to release it.
            items.close();
        }
    }

}
