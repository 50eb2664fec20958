/*
 * On the UI thread, finds the row whose account equals the event's account, stores the new
 * connection state and error info on it, and refreshes the list. A null state later reads back as
 * DISCONNECTED through getState.
 */
package com.cynelix.mobile.settings.social;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppError;
import com.cynelix.mobile.service.xmpp.core.ConnectionState;

final class UpdateAccountStateTask implements Runnable {

    private final AccountsEventListener owner;
    final XmppAccount account;
    final ConnectionState state;
    final XmppError info;

    UpdateAccountStateTask(AccountsEventListener owner, XmppAccount account, ConnectionState state, XmppError info) {
        this.owner = owner;
        this.account = account;
        this.state = state;
        this.info = info;
    }

    @Override
    public void run() {
        boolean updated = false;
        for (int i = 0; i < owner.activity.accountsAdapter.getCount(); i++) {
            AccountItem item = (AccountItem) owner.activity.accountsAdapter.getItem(i);
            if (item.getAccount().equals(account)) {
                item.setState(state);
                item.setInfo(info);
                updated = true;
                break;
            }
        }
        // Without a matching row nothing was stored, so no refresh is requested.
        if (updated)
            owner.activity.accountsAdapter.notifyDataSetChanged();
    }

}
