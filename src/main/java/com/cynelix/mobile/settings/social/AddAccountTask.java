/*
 * Runs on the UI thread to add one row for a newly added account and refresh the list.
 */
package com.cynelix.mobile.settings.social;

import com.cynelix.mobile.service.xmpp.XmppAccount;

final class AddAccountTask implements Runnable {

    private final AccountsEventListener owner;
    final XmppAccount account;

    AddAccountTask(AccountsEventListener owner, XmppAccount account) {
        this.owner = owner;
        this.account = account;
    }

    @Override
    public void run() {
        // When the adapter has not been created yet, the event leaves the list unchanged.
        if (owner.activity.accountsAdapter != null) {
            owner.activity.accountsAdapter.add(new AccountItem(account));
            owner.activity.accountsAdapter.notifyDataSetChanged();
        }
    }
}
