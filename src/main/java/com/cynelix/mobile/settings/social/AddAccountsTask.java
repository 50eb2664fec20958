/*
 * Fills the accounts list on the UI thread from the loaded accounts. For each account it also asks
 * the manager to load its state, so that later state events can find and update the row.
 */
package com.cynelix.mobile.settings.social;

import com.cynelix.mobile.service.xmpp.XmppAccount;

import java.util.List;

final class AddAccountsTask implements Runnable {

    private final AccountsEventListener owner;
    final List accounts;

    AddAccountsTask(AccountsEventListener owner, List accounts) {
        this.owner = owner;
        this.accounts = accounts;
    }

    @Override
    public void run() {
        if (owner.activity.accountsAdapter != null) {
            // The raw List is cast element by element, so any element that is not an XmppAccount
            // throws ClassCastException here.
            for (XmppAccount account : (List<XmppAccount>) accounts) {
                owner.activity.accountsAdapter.add(new AccountItem(account));
                this.owner.activity.accountsManager.loadAccountState(account);
            }
            // One refresh for the whole batch rather than one per added row.
            owner.activity.accountsAdapter.notifyDataSetChanged();
        }
    }

}
