/*
 * Adds one account through the provider's XMPP manager on the worker thread. Only when addAccount
 * returns true does the listener get onAccountAdded; a false result produces no callback.
 */
package com.cynelix.mobile.service.socialhub;

import com.cynelix.mobile.service.xmpp.XmppAccount;

final class AccountAddTask implements Runnable {
    final SocialHubProvider provider;

    final XmppAccount entity;

    AccountAddTask(SocialHubProvider provider, XmppAccount entity) {
        this.provider = provider;
        this.entity = entity;
    }

    @Override
    public final void run() {
        if (provider.xmpp.addAccount(entity)) {
            if (provider.listener != null) {
                provider.listener.onAccountAdded(entity);
            }
        }
    }
}
