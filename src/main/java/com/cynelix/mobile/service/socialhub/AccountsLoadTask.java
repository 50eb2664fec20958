/*
 * Fetches the account list from the XMPP manager on the worker thread and passes it to the
 * listener as a raw List, with no success check.
 */
package com.cynelix.mobile.service.socialhub;

import java.util.List;

final class AccountsLoadTask implements Runnable {
    final SocialHubProvider provider;

    AccountsLoadTask(SocialHubProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void run() {
        // The list is fetched even when no listener is set, and is then discarded.
        List accounts = provider.xmpp.getAccounts();
        if (provider.listener != null) {
            provider.listener.onAccountsLoaded(accounts);
        }
    }
}
