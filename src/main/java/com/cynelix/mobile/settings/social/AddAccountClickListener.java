/*
 * Handles the pick in the add-account type list. The clicked position selects an AccountType, and
 * a new account of that type is created. Facebook accounts go through the Facebook login flow;
 * every other type opens the edit dialog, whose DialogAccountCallback adds the result.
 */
package com.cynelix.mobile.settings.social;

import android.content.DialogInterface;

import com.cynelix.mobile.service.xmpp.AccountType;
import com.cynelix.mobile.service.xmpp.XmppAccount;

final class AddAccountClickListener implements DialogInterface.OnClickListener {

    final AccountsActivity activity;

    AddAccountClickListener(AccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // which is the index of the clicked list item, and fromPosition maps it to the account
        // type.
        XmppAccount account = XmppAccount.createForAccountType(AccountType.fromPosition(which));
        if (account.getAccountType() == AccountType.FACEBOOK)
            new FacebookLogin(account, this.activity.accountsManager).loginWithPermissions(this.activity, AccountsActivity.permissions);
        else
            new AccountEditDialog(this.activity, account, new DialogAccountCallback(this)).show();
    }

}
