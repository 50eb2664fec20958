/*
 * On the UI thread, finds the listed account equal to the one in the presence event, stores the
 * error type as its presence and the message as its presence text, and refreshes the list. The
 * object changed is the one the row holds, not the event's copy, so the row shows the new values.
 * An account with no row is ignored and no refresh happens.
 */
package com.cynelix.mobile.settings.social;

import com.cynelix.mobile.service.xmpp.XmppAccount;

final class SetAccountErrorTask implements Runnable {

    private final AccountsEventListener owner;
    final XmppAccount account;
    final int errorCode;
    final String errorMessage;

    SetAccountErrorTask(AccountsEventListener owner, XmppAccount account, int errorCode, String errorMessage) {
        this.owner = owner;
        this.account = account;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        XmppAccount contact = null;
        // The scan stops at the first match, so if two rows hold equal accounts only the earlier
        // one is updated.
        for (int i = 0; i < owner.activity.accountsAdapter.getCount(); i++) {
            XmppAccount acc = ((AccountItem) owner.activity.accountsAdapter.getItem(i)).getAccount();
            if (acc.equals(account)) {
                contact = acc;
                break;
            }
        }
        if (contact != null) {
            contact.setPresence(this.errorCode);
            contact.setPresenceText(errorMessage);
            owner.activity.accountsAdapter.notifyDataSetChanged();
        }
    }

}
