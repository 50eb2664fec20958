/*
 * Saves changes to one account through the XMPP manager on the worker thread. On a true result the
 * listener gets onAccountUpdated, which carries no account argument.
 */
package com.cynelix.mobile.service.socialhub;

import com.cynelix.mobile.service.xmpp.XmppAccount;

final class AccountUpdateTask implements Runnable {
    final SocialHubProvider provider;
    final XmppAccount entity;

    AccountUpdateTask(SocialHubProvider provider, XmppAccount entity) {
        this.provider = provider;
        this.entity = entity;
    }

    @Override
    public final void run() {
        if (provider.xmpp.updateAccount(entity)) {
            if (provider.listener != null) {
                provider.listener.onAccountUpdated();
            }
        }
    }
}
