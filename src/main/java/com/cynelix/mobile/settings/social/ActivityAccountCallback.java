/*
 * Receives the edit dialog's result when the dialog is opened from the activity. It passes a
 * complete account to the accounts manager, adding or updating it, and turns failures into a
 * toast.
 */
package com.cynelix.mobile.settings.social;

import com.cynelix.mobile.service.xmpp.XmppAccount;

final class ActivityAccountCallback implements AccountActionListener {

    private final AccountsActivity activity;

    ActivityAccountCallback(AccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccountAdded(XmppAccount account) {
        // A null account, or one that isAccountComplete rejects, is dropped without any message.
        if (account != null && AccountsActivity.isAccountComplete(account))
            activity.accountsManager.addAccount(account);
    }

    @Override
    public void onAccountEdited(XmppAccount account) {
        if (account != null && AccountsActivity.isAccountComplete(account))
            activity.accountsManager.updateAccount(account);
    }

    @Override
    public void onAccountError(Exception e) {
        activity.showToast("Adding account failed! " + e.getMessage());
    }
}
