/*
 * Forwards each account state string to the dialer's UI handler as a what-5 message, which the
 * handler prefixes with a label for the status bar.
 */
package com.cynelix.mobile.dialer;

import com.cynelix.mobile.service.registration.AccountListener;

final class AccountStateListener implements AccountListener {

    private final DialerActivity activity;

    AccountStateListener(DialerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAccountState(String in) {
        activity.uiHandler.sendMessage(activity.uiHandler
                .obtainMessage(5, in));
    }
}
