/*
 * Applies dialer updates on the handler's thread by message code: 2 replaces the contact list with
 * a loaded array, 8 shows a status resource from arg1, 3 reloads contacts, 4 refreshes the list,
 * and 5 shows the account state text after a label.
 */
package com.cynelix.mobile.dialer;

import android.os.Handler;
import android.os.Message;

import com.cynelix.mobile.R;
import com.cynelix.mobile.contacts.ContactItem;

final class DialerHandler extends Handler {

    private final DialerActivity activity;

    DialerHandler(DialerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                activity.contactsList.clear();
                ContactItem[] data = (ContactItem[]) msg.obj;
                activity.contactsList.setItems(data);
                // Reapplying the dialpad number as the filter narrows the new items by the digits
                // already typed.
                activity.contactsList.setFilter(activity.dialpad.getNumber());
                break;
            case 8:
                activity.statusBar.setStatus(msg.arg1);
                break;
            case 3:
                activity.loadContacts();
                break;
            case 4:
                activity.contactsList.refresh();
                break;
            case 5:
                String sipStatus = (String) msg.obj;
                activity.statusBar.setStatus(activity.getString(R.string
                        .msg_account_state) + ": " + sipStatus);
                break;
        }
    }
}
