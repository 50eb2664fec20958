/*
 * Applies loader and UI messages to the activity on the handler's thread. Code 1 installs a
 * freshly loaded item array. Codes 2 and 3 show and hide the progress indicator, 4 refreshes the
 * list, and 5 refreshes after applying an XMPP contact matcher.
 */
package com.cynelix.mobile.contacts;

import android.os.Handler;
import android.os.Message;

import com.cynelix.mobile.service.xmpp.XmppContact;

final class ContactsHandler extends Handler {
    final ContactsActivity activity;

    ContactsHandler(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.activity.contactList.clear();
                ContactItem[] contacts = (ContactItem[]) msg.obj;
                // The old array goes back to rowFactory before it is replaced; on the first load
                // there is none.
                if (this.activity.items != null) {
                    this.activity.rowFactory.release(this.activity.items);
                }
                this.activity.items = contacts;
                this.activity.contactList.setItems(contacts);
                // The current search text is reapplied so that a reload keeps the user's filter.
                this.activity.contactList.setFilter(this.activity.filter);
                break;
            case 2:
                ContactsActivity.setProgressVisible(this.activity, true);
                break;
            case 3:
                ContactsActivity.setProgressVisible(this.activity, false);
                break;
            case 4:
                this.activity.contactList.refresh();
                break;
            case 5:
                // The matcher updates the equal XMPP row with msg.obj before the refresh redraws
                // the list.
                this.activity.contactList.applyMatcher(new XmppContactMatcher((XmppContact) msg.obj));
                this.activity.contactList.refresh();
                break;
            // Unknown codes are ignored.
            default:
                break;
        }
    }
}
