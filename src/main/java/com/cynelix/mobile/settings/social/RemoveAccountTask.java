/*
 * Removes an account's row on the UI thread. It builds a new AccountItem for the account, and
 * because AccountItem equality compares only the wrapped account, that new item equals the
 * existing row.
 */
package com.cynelix.mobile.settings.social;

import com.cynelix.mobile.service.xmpp.XmppAccount;

final class RemoveAccountTask implements Runnable {

    private final AccountsEventListener owner;
    final XmppAccount account;

    RemoveAccountTask(AccountsEventListener owner, XmppAccount account) {
        this.owner = owner;
        this.account = account;
    }

    @Override
    public void run() {
        if (owner.activity.accountsAdapter != null) {
            owner.activity.accountsAdapter.remove(new AccountItem(account));
            owner.activity.accountsAdapter.notifyDataSetChanged();
        }
    }
}
