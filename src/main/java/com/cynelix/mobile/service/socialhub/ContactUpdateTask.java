package com.cynelix.mobile.service.socialhub;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppError;
import com.cynelix.mobile.service.xmpp.core.ConnectionState;

final class ContactUpdateTask implements Runnable {
    final SocialHubProvider provider;
    final XmppAccount entity;

    ContactUpdateTask(SocialHubProvider provider, XmppAccount entity) {
        this.provider = provider;
        this.entity = entity;
    }

    @Override
    public final void run() {
        // Both values are fetched on the worker just before the callback, not at the moment
        // notifyContactUpdated was called.
        ConnectionState state = provider.xmpp.getSession(entity);
        XmppError error = provider.xmpp.getLastError(entity);

        if (provider.listener != null) {
            provider.listener.onContactUpdated(entity, state, error);
        }

    }
}
