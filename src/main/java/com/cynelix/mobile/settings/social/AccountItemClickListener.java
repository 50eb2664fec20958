/*
 * Meant to receive taps on rows of the accounts screen, but onItemClick runs no code, so a tap
 * changes nothing.
 */
package com.cynelix.mobile.settings.social;

import android.view.View;
import android.widget.AdapterView;

final class AccountItemClickListener implements AdapterView.OnItemClickListener {

    private final AccountsActivity activity;

    AccountItemClickListener(AccountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    }

}
