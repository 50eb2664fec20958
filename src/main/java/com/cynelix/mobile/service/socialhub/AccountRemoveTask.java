/*
 * Removes one account through the provider's XMPP manager on the worker thread. The listener gets
 * onAccountRemoved only when removeAccount returns true; a false result is silent.
 */
package com.cynelix.mobile.service.socialhub;

import com.cynelix.mobile.service.xmpp.XmppAccount;

final class AccountRemoveTask implements Runnable {
    final SocialHubProvider provider;
    final XmppAccount entity;

    AccountRemoveTask(SocialHubProvider provider, XmppAccount entity) {
        this.provider = provider;
        this.entity = entity;
    }

    @Override
    public final void run() {
        if (provider.xmpp.removeAccount(entity)) {
            if (provider.listener != null) {
                provider.listener.onAccountRemoved(entity);
            }
        }
    }
}
