/*
 * Receives MessageListProvider results: the cursor for the opened thread and presence updates for
 * that thread's contact.
 */
package com.cynelix.mobile.service.socialhub;

import android.database.Cursor;

import com.cynelix.mobile.service.xmpp.XmppPresence;

public interface ConversationListener {
    void onConversationLoaded(ChatThread thread, Cursor cursor);

    void onPresenceChanged(XmppPresence xmppPresence);
}
