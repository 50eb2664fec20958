package com.cynelix.mobile.service.socialhub;

import com.cynelix.mobile.service.xmpp.XmppAccount;

final class ContactOfflineTask implements Runnable {
    final SocialHubProvider provider;
    final XmppAccount entity;

    ContactOfflineTask(SocialHubProvider provider, XmppAccount entity) {
        this.provider = provider;
        this.entity = entity;
    }

    @Override
    public final void run() {
        // The offline callback fires only while the account is still authenticated at run time.
        if (provider.xmpp.isAuthenticated(entity)) {
            if (provider.listener != null) {
                provider.listener.onContactOffline(entity);
            }
        }
    }
}
