/*
 * onCursorLoaded receives ConversationQueryTask results and onCursorRefreshed receives
 * ThreadLoadTask results. The receiver owns each cursor.
 */
package com.cynelix.mobile.service.socialhub;

import android.database.Cursor;

public interface CursorListener {
    void onCursorLoaded(Cursor cursor);

    void onCursorRefreshed(Cursor cursor);
}
