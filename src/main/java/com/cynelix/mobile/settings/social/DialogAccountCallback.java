package com.cynelix.mobile.settings.social;

import com.cynelix.mobile.service.xmpp.XmppAccount;

/**
 * Callback for the edit dialog opened from the add-account chooser; only added accounts and errors
 * are acted on.
 */
final class DialogAccountCallback implements AccountActionListener {

    private final AddAccountClickListener addAccountClickListener;

    DialogAccountCallback(AddAccountClickListener addAccountClickListener) {
        this.addAccountClickListener = addAccountClickListener;
    }

    @Override
    public void onAccountAdded(XmppAccount account) {
        if (account != null && AccountsActivity.isAccountComplete(account))
            this.addAccountClickListener.activity.accountsManager.addAccount(account);
    }

    @Override
    public void onAccountEdited(XmppAccount account) {
    }

    @Override
    public void onAccountError(Exception e) {
        // Shows the exception message; if there is none, the text ends in "null".
        this.addAccountClickListener.activity.showToast("Adding account failed! " + e.getMessage());
    }

}
