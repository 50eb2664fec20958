/*
 * Registered by SocialHubProvider with the XMPP service. It passes contact, account-presence,
 * vCard and account-state events to the provider's SocialHubCallback on the thread that raised
 * them. Each forward copies provider.listener into a local first, so the null check and the call
 * use the same reference even if setListener runs concurrently. Refresh events reach no callback,
 * and neither do per-contact presence events, because SocialHubCallback has no method for them.
 */
package com.cynelix.mobile.service.socialhub;

import com.cynelix.mobile.service.xmpp.XmppAccount;
import com.cynelix.mobile.service.xmpp.XmppError;
import com.cynelix.mobile.service.xmpp.XmppPresence;
import com.cynelix.mobile.service.xmpp.XmppVCard;
import com.cynelix.mobile.service.xmpp.core.ConnectionState;

final class SocialHubEventForwarder extends SocialHubEventListener {
    final SocialHubProvider provider;

    SocialHubEventForwarder(SocialHubProvider provider) {
        this.provider = provider;
    }

    /**
     * Empty. The callback's onAccountUpdated is reached only through AccountUpdateTask.
     */
    @Override
    public final void onStateChanged() {
    }

    /**
     * Empty, so refresh events are dropped for SocialHubProvider clients.
     */
    @Override
    public final void onRefresh() {
    }

    @Override
    public final void onContactsChanged() {
        SocialHubCallback callback = provider.listener;
        if (callback != null) {
            callback.onContactsChanged();
        }
    }

    @Override
    public final void onAccountPresenceChanged(XmppAccount account, int presence, String status) {
        SocialHubCallback callback = provider.listener;
        if (callback != null) {
            callback.onAccountPresenceChanged(account, presence, status);
        }
    }

    /**
     * SocialHubCallback only carries account-level presence through onAccountPresenceChanged.
     */
    @Override
    public final void onPresenceChanged(XmppPresence xmppPresence) {
        if (provider.listener != null) {
            SocialHubCallback callback = provider.listener;
        }
    }

    @Override
    public final void onVCardReceived(XmppAccount xmppAccount, XmppVCard xmppVCard) {
        SocialHubCallback callback = provider.listener;
        if (callback != null) {
            callback.onVCardReceived(xmppAccount, xmppVCard);
        }
    }

    /**
     * Also reached from AccountStateTask, so a client can receive the same account's state from
     * both the event stream and an explicit load.
     */
    @Override
    public final void onAccountStateChanged(XmppAccount xmppAccount, ConnectionState state, XmppError error) {
        SocialHubCallback callback = provider.listener;
        if (callback != null) {
            callback.onAccountStateChanged(xmppAccount, state, error);
        }
    }
}
