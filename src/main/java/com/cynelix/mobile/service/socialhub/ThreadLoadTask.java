/*
 * Re-queries one conversation by the key fixed at construction and delivers the cursor through
 * onCursorRefreshed. It closes the cursor itself when the owner has no listener.
 */
package com.cynelix.mobile.service.socialhub;

import android.database.Cursor;

import com.cynelix.mobile.DatabaseHelper;
import com.cynelix.mobile.service.storage.query.ContactCursorMapper;

final class ThreadLoadTask implements Runnable {
    final PresenceStateProvider owner;
    final String threadKey;

    ThreadLoadTask(PresenceStateProvider owner, String threadKey) {
        this.owner = owner;
        this.threadKey = threadKey;
    }

    @Override
    public final void run() {
        Cursor items = ContactCursorMapper.queryByKey(DatabaseHelper.getDatabase(), threadKey);
        if (owner.listener != null) {
            // Unlike ConversationQueryTask, this reads owner.listener at run time.
            owner.listener.onCursorRefreshed(items);
        } else {
            items.close();
        }

    }
}
