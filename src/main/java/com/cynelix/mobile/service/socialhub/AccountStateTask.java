package com.cynelix.mobile.service.socialhub;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppError;
import com.cynelix.mobile.service.xmpp.core.ConnectionState;

final class AccountStateTask implements Runnable {
    final SocialHubProvider provider;
    final XmppAccount entity;

    AccountStateTask(SocialHubProvider provider, XmppAccount entity) {
        this.provider = provider;
        this.entity = entity;
    }

    @Override
    public final void run() {
        // Both values are fetched on the worker just before the callback, not at the moment
        // loadAccountState was called.
        ConnectionState state = provider.xmpp.getSession(entity);
        XmppError error = provider.xmpp.getLastError(entity);

        if (provider.listener != null) {
            provider.listener.onAccountStateChanged(entity, state, error);
        }

    }
}
