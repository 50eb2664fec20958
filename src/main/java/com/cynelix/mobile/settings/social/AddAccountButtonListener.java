/*
 * Click handler that passes every click to AccountsActivity.showXmppServerDialog for the activity
 * given at construction. The clicked view is not used.
 */
package com.cynelix.mobile.settings.social;

import android.view.View;

final class AddAccountButtonListener implements View.OnClickListener {

    private final AccountsActivity activity;

    AddAccountButtonListener(AccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The add button: offers the account types.
        AccountsActivity.showXmppServerDialog(this.activity);
    }

}
